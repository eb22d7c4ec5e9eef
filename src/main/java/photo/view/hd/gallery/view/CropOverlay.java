/*
 * Keeps a crop rectangle in image coordinates, maps it through a matrix into view coordinates, and
 * draws it over a view as a dimmed mask with a rectangular or circular border, plus resize handles
 * while in Grow mode. A touch is first classified by getHandleAt. moveHandle then turns a drag in
 * view pixels into image units and either shifts the crop with moveBy or resizes it with
 * applyResize. Both keep the crop inside limitRect, refresh cropRect and invalidate the view.
 * setup must run before any other method, since it sets the matrix, the rectangles, the aspect
 * ratio, the paints and the drawables.
 */
package photo.view.hd.gallery.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import photo.view.hd.gallery.R;

public class CropOverlay {
	// Hit-test results of getHandleAt; edge values are combined as bit flags
	private static final int MOVE_HANDLE_NONE = 1;
	/**
	 * Edge results are ORed onto NONE's bit, so only an exact MOVE_HANDLE_NONE means nothing was
	 * hit.
	 */
	private static final int MOVE_HANDLE_LEFT = 2;
	private static final int MOVE_HANDLE_RIGHT = 4;
	private static final int MOVE_HANDLE_TOP = 8;
	private static final int MOVE_HANDLE_BOTTOM = 16;
	private static final int MOVE_HANDLE_CENTER = 32;

	/**
	 * Bounds in image coordinates that moves and resizes keep the crop inside; built from setup's
	 * imageRect.
	 */
	private RectF limitRect;
	/**
	 * Crop in image coordinates; this is the RectF passed to setup, so moveBy and applyResize
	 * change the caller's object too.
	 */
	RectF imageCropRect;
	/**
	 * Private copy of setup's matrix, mapping image coordinates to view coordinates.
	 */
	Matrix matrix;
	/**
	 * View-space crop, reassigned from mapCropRect after every move or resize; draw and the
	 * circular hit radius read it.
	 */
	Rect cropRect;
	View view;
	/**
	 * When false, draw only strokes the outline of cropRect, with no mask or handles.
	 */
	boolean enabled;

	boolean hidden;
	/**
	 * Width over height of the crop at setup time, e.g. 400x300 gives 1.333; fixed-aspect resizes
	 * derive one delta from the other with it.
	 */
	private float aspectRatio;
	private DragMode mode = DragMode.None;
    /**
     * Forced to true by setup whenever the crop is circular.
     */
    private boolean fixedAspect = false;
	private boolean circular = false;

	private final Paint insidePaint = new Paint();
	private final Paint outsidePaint = new Paint();

	private final Paint borderPaint = new Paint();

	private Drawable widthHandle;
	private Drawable heightHandle;

	private Drawable autoCropIndicator;

	public CropOverlay(View view) {
		this.view = view;
	}

	enum DragMode {
		None, Move, Grow
	}

	/**
	 * Maps a copy of imageCropRect through the matrix and rounds each edge to the nearest pixel,
	 * e.g. with a 2x scale a left of 10.4 becomes 20.8 and then 21; cropRect is not updated here.
	 */
	private Rect mapCropRect() {
		RectF r = new RectF(imageCropRect.left, imageCropRect.top, imageCropRect.right, imageCropRect.bottom);
		matrix.mapRect(r);
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}

	/**
	 * Runs on every setup; the Grow branch of draw needs these drawables.
	 */
	private void loadHandleDrawables() {
		Resources res = view.getResources();
		widthHandle = res.getDrawable(R.drawable.camera_crop_width);
		heightHandle = res.getDrawable(R.drawable.camera_crop_height);
		autoCropIndicator = res.getDrawable(R.drawable.indicator_autocrop);
	}

	protected void draw(Canvas canvas) {

		if (hidden) {
			return;
		}
		canvas.save();
		Path path = new Path();
		if (!isEnabled()) {
			borderPaint.setColor(0xff000000);
			canvas.drawRect(cropRect, borderPaint);
		} else {
			Rect viewDrawingRect = new Rect();
			view.getDrawingRect(viewDrawingRect);
			if (circular) {
				float width = cropRect.width();
				float height = cropRect.height();
				// The circle's diameter is the crop width and its centre is the crop centre, e.g.
				// a 200x200 crop at left 100, top 50 gives centre (200, 150) and radius 100.
				path.addCircle(cropRect.left + (width / 2), cropRect.top + (height / 2), width / 2, Path.Direction.CW);
				borderPaint.setColor(0xffef04d6);
			} else {
				RectF r = new RectF(cropRect);
				path.addRect(r, Path.Direction.CW);
				borderPaint.setColor(0xffff8a00);
			}
			// DIFFERENCE clipping leaves only the area outside the crop shape paintable, so the
			// translucent fill dims everything but the crop; restoring before drawPath keeps the
			// border itself unclipped.
			canvas.clipPath(path, Region.Op.DIFFERENCE);
			canvas.drawRect(viewDrawingRect, isEnabled() ? insidePaint : outsidePaint);
			canvas.restore();
			canvas.drawPath(path, borderPaint);
			if (mode == DragMode.Grow) {
				if (circular) {
					int width = autoCropIndicator.getIntrinsicWidth();
					int height = autoCropIndicator.getIntrinsicHeight();
					// Places the indicator on the circle at 45 degrees up and to the right: radius
					// 100 gives dist 71, so the indicator is centred 71 pixels right of and above
					// the centre.
					double r = cropRect.width() / 2.0 * Math.cos(Math.PI / 4.0D);
					int dist = (int) Math.round(r);
					int x = cropRect.left + cropRect.width() / 2 + dist - width / 2;
					int y = cropRect.top + cropRect.height() / 2 - dist - height / 2;
					autoCropIndicator.setBounds(x, y, x + autoCropIndicator.getIntrinsicWidth(),
							y + autoCropIndicator.getIntrinsicHeight());
					autoCropIndicator.draw(canvas);
				} else {
					// Each handle is centred on the midpoint of one edge, nudged by these fixed
					// offsets; e.g. a 20x30 width handle with left edge 100 spans x 91..111 and
					// yMiddle plus or minus 15.
					int left = cropRect.left + 1;
					int right = cropRect.right + 1;
					int top = cropRect.top + 4;
					int bottom = cropRect.bottom + 3;
					int widthWidth = widthHandle.getIntrinsicWidth() / 2;
					int widthHeight = widthHandle.getIntrinsicHeight() / 2;
					int heightHeight = heightHandle.getIntrinsicHeight() / 2;
					int heightWidth = heightHandle.getIntrinsicWidth() / 2;
					int xMiddle = cropRect.left + (cropRect.right - cropRect.left) / 2;
					int yMiddle = cropRect.top + (cropRect.bottom - cropRect.top) / 2;
					widthHandle.setBounds(left - widthWidth, yMiddle - widthHeight, left + widthWidth, yMiddle
							+ widthHeight);
					widthHandle.draw(canvas);
					widthHandle.setBounds(right - widthWidth, yMiddle - widthHeight, right + widthWidth, yMiddle
							+ widthHeight);
					widthHandle.draw(canvas);
					heightHandle.setBounds(xMiddle - heightWidth, top - heightHeight, xMiddle + heightWidth, top
							+ heightHeight);
					heightHandle.draw(canvas);
					heightHandle.setBounds(xMiddle - heightWidth, bottom - heightHeight, xMiddle + heightWidth, bottom
							+ heightHeight);
					heightHandle.draw(canvas);
				}
			}
		}

	}

	/**
	 * Truncates toward zero rather than rounding, so 10.9 becomes 10.
	 */
	public Rect getImageCropRect() {
		return new Rect((int) imageCropRect.left, (int) imageCropRect.top, (int) imageCropRect.right, (int) imageCropRect.bottom);
	}

	/**
	 * Takes view coordinates; fudge is the pixel tolerance around each edge.
	 */
	public int getHandleAt(float x, float y) {

		Rect r = mapCropRect();

		int fudge = 20;
		float xDistance;
		float yDistance;
		int value;
		int at_left, at_top;
		// Circular crops report a single edge chosen by the dominant axis: with radius 100, a
		// touch 110 pixels left of centre is within 20 of the rim and gives LEFT, one 70 away
		// gives CENTER and one 130 away gives NONE.
		if (circular) {
			xDistance = x - r.centerX();
			yDistance = y - r.centerY();
			value = (int) Math.sqrt(xDistance * xDistance + yDistance * yDistance);
			int radius = cropRect.width() / 2;
			if (Math.abs(value - radius) <= fudge) {
				if (Math.abs(yDistance) > Math.abs(xDistance)) {
					return yDistance < 0 ? MOVE_HANDLE_TOP : MOVE_HANDLE_BOTTOM;
				} else {
					return xDistance < 0 ? MOVE_HANDLE_LEFT : MOVE_HANDLE_RIGHT;
				}
			} else if (value >= radius) {
				return MOVE_HANDLE_NONE;
			} else {
				return MOVE_HANDLE_CENTER;
			}
		}

		// at_top is 1 when y lies in the rect's vertical span widened by fudge on both sides, and
		// at_left is the same for x, so an edge only counts near its own length.
		at_top = (y < (r.top - fudge) || y >= (r.bottom + fudge)) ? 0 : 1;
		at_left = (x < (r.left - fudge) || x >= (r.right + fudge)) ? 0 : 1;
 
		// A touch near the left and top corner yields 1|2|8 = 11; CENTER replaces the value only
		// when no edge matched and the point is inside, with Rect.contains excluding the right and
		// bottom edges.
		value = MOVE_HANDLE_NONE;
		if ((Math.abs(r.left - x) < fudge) && at_top != 0) {
			value |= MOVE_HANDLE_LEFT;
		}
		if ((Math.abs(r.right - x) < fudge) && at_top != 0) {
			value |= MOVE_HANDLE_RIGHT;
		}
		if ((Math.abs(r.top - y) < fudge) && at_left != 0) {
			value |= MOVE_HANDLE_TOP;
		}
		if ((Math.abs(r.bottom - y) < fudge) && at_left != 0) {
			value |= MOVE_HANDLE_BOTTOM;
		}
		if (value == MOVE_HANDLE_NONE && r.contains((int) x, (int) y)) {
			value = MOVE_HANDLE_CENTER;
		}
		return value;
	}

	/**
	 * Deltas are in image units and applied to both opposite sides, so width changes by 2*xDelta.
	 * With fixedAspect a nonzero xDelta decides yDelta, e.g. ratio 2 and xDelta 10 give yDelta 5.
	 */
	void applyResize(float xDelta, float yDelta) {
		if (fixedAspect) {
			if (xDelta != 0) {
				yDelta = xDelta / aspectRatio;
			} else if (yDelta != 0) {
				xDelta = yDelta * aspectRatio;
			}
		}
		RectF r = new RectF(imageCropRect);
		// Growth is capped at the limit's size: with limit width 1000, crop width 900 and xDelta
		// 80 the crop would reach 1060, so xDelta drops to 50. Shrinking is not capped here.
		if (xDelta > 0 && r.width() + 2 * xDelta > limitRect.width()) {
			xDelta = (limitRect.width() - r.width()) / 2F;
			if (fixedAspect)
				yDelta = xDelta / aspectRatio;
		}
		if (yDelta > 0 && r.height() + 2 * yDelta > limitRect.height()) {
			yDelta = (limitRect.height() - r.height()) / 2F;
			if (fixedAspect)
				xDelta = yDelta * aspectRatio;
		}
		r.inset(-xDelta, -yDelta);
		// A minimum of 25 units wide, and 25/aspectRatio tall when the aspect is fixed, is
		// enforced by growing symmetrically.
		float widthCap = 25F;
		if (r.width() < widthCap) {
			r.inset(-(widthCap - r.width()) / 2F, 0F);
		}
		float heightCap = fixedAspect ? (widthCap / aspectRatio) : widthCap;
		if (r.height() < heightCap) {
			r.inset(0F, -(heightCap - r.height()) / 2F);
		}
		// Overflow is fixed by shifting the rect back inside the limit, not by shrinking it.
		if (r.left < limitRect.left) {
			r.offset(limitRect.left - r.left, 0F);
		} else if (r.right > limitRect.right) {
			r.offset(-(r.right - limitRect.right), 0F);
		}
		if (r.top < limitRect.top) {
			r.offset(0F, limitRect.top - r.top);
		} else if (r.bottom > limitRect.bottom) {
			r.offset(0F, -(r.bottom - limitRect.bottom));
		}
		imageCropRect.set(r);
		cropRect = mapCropRect();
		view.invalidate();
	}

	/**
	 * dx and dy are view pixels; the ratio of image width to mapped width converts them, e.g. a
	 * 400-unit crop shown 200 pixels wide turns a 10 pixel drag into 20 units.
	 */
	void moveHandle(int handle, float dx, float dy) {
		Rect r = mapCropRect();
		if (handle == MOVE_HANDLE_NONE) {
			return;
		}
		if (handle == MOVE_HANDLE_CENTER) {
			float x_pixel_per_unit = imageCropRect.width() / r.width();
			float y_pixel_per_unit = imageCropRect.height() / r.height();
			moveBy(dx * x_pixel_per_unit, dy * y_pixel_per_unit);
		} else {
			// Left and top handles invert the sign so that dragging them outward grows the crop,
			// and a delta on an axis the handle does not touch is zeroed; applyResize then moves
			// both opposite edges by the same amount.
			int x = ((handle & MOVE_HANDLE_LEFT) != 0) ? -1 : 1;
			int y = ((handle & MOVE_HANDLE_TOP) != 0) ? -1 : 1;
			dx = ((handle & (MOVE_HANDLE_LEFT | MOVE_HANDLE_RIGHT)) != 0) ? dx : 0;
			dy = ((handle & (MOVE_HANDLE_TOP | MOVE_HANDLE_BOTTOM)) != 0) ? dy : 0;
			float x_pixel_per_unit = imageCropRect.width() / r.width();
			float y_pixel_per_unit = imageCropRect.height() / r.height();
			applyResize(x * dx * x_pixel_per_unit, y * dy * y_pixel_per_unit);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Recomputes the view rect, for instance after the caller changes the shared RectF.
	 */
	public void refreshCropRect() {
		cropRect = mapCropRect();
	}

	/**
	 * Shifts imageCropRect in place, then pushes it back inside limitRect: with limit 0..1000 and
	 * a rect moved to 950..1050, the second offset moves it by -50 to 900..1000. A rect wider than
	 * the limit ends aligned to the limit's right or bottom.
	 */
	void moveBy(float dx, float dy) {
		Rect invalRect = new Rect(cropRect);
		RectF r = imageCropRect;
		r.offset(dx, dy);
		r.offset(Math.max(0F, limitRect.left - r.left), Math.max(0F, limitRect.top - r.top));
		r.offset(Math.min(0F, limitRect.right - r.right), Math.min(0F, limitRect.bottom - r.bottom));
		cropRect = mapCropRect();
		// Only the union of the old and new view rects, grown by 10 pixels on every side, is
		// repainted.
		invalRect.union(cropRect);
		invalRect.inset(-10, -10);
		view.invalidate(invalRect);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Invalidates only when the mode actually changes; Grow makes draw show the handles.
	 */
	public void setMode(DragMode mode) {
		if (mode != this.mode) {
			this.mode = mode;
			view.invalidate();
		}
	}

	/**
	 * circle forces fixedAspect. The matrix is copied while rectF is kept by reference, and mode
	 * resets to None.
	 */
	public void setup(Matrix m, Rect imageRect, RectF rectF, boolean circle, boolean fixedAspect) {
		if (circle)
			fixedAspect = true;
		this.matrix = new Matrix(m);
		this.imageCropRect = rectF;
		this.limitRect = new RectF(imageRect);
		this.fixedAspect = fixedAspect;
		this.circular = circle;
		aspectRatio = imageCropRect.width() / imageCropRect.height();
		this.cropRect = mapCropRect();
		insidePaint.setARGB(125, 50, 50, 50);
		outsidePaint.setARGB(125, 50, 50, 50);
		borderPaint.setStrokeWidth(3.0F);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		mode = DragMode.None;
		loadHandleDrawables();
	}
}
