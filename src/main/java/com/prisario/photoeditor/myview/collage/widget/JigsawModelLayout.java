/*
 * Builds a collage by keeping one JigsawModelView per CollagePhoto, in list order. It places the
 * i-th view in the i-th template cell, scaled into the area inside the padding with the space
 * split between neighbouring cells. Changes to photos, template, padding or space run syncViews
 * and then a measure and layout pass, which sizes and places each view through cellBounds. Each
 * view's bitmap is decoded on an IO executor with the photo's filter and adjustments combined, and
 * a per-view token discards stale results. onClick keeps at most one selected view and tells a
 * GridCollageActivity host.
 */
package com.prisario.photoeditor.myview.collage.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.myview.template.entity.TemplateItem;
import com.prisario.photoeditor.myview.template.util.TemplatePicker;
import com.prisario.photoeditor.myview.template.util.TemplateProvider;

import java.util.ArrayList;
import java.util.List;

import app.media.listener.BackgroundListener;
import app.photo.editor.edit.filter.AdjustParams;
import app.photo.editor.edit.filter.FilterRenderer;
import app.photo.editor.edit.filter.gpu.CollageModelsEvent;
import app.photo.editor.edit.filter.gpu.GpuFilter;
import app.photoeditor.util.ImageLoader;
import app.photoeditor.util.transform.FilterTransformation;
import d.b.a.a.b.concurrent.ExecutorProvider;

/**
 * The collage: one cell (JigsawModelView) per photo, in the photos' order, placed by the cells of
 * the template over the layout's size. The view padding is the outer margin, space the gap
 * between cells, radius their corners. Behind the cells it draws its background: an Integer
 * colour (0 is transparent), a Bitmap (cropped to fill) or a Drawable (a texture, tiled).
 * A tap on a cell selects it and opens the activity's tool panel; a tap on it again deselects it.
 */
public class JigsawModelLayout extends FrameLayout implements BackgroundListener, View.OnClickListener {
    private ArrayList<CollagePhoto> photos = new ArrayList<>();
    private final List<JigsawModelView> modelViews = new ArrayList<>();
    private TemplateItem templateEntity;
    /**
     * Cell rectangles as fractions (0..1) of the inner area; cellBounds compares edges with 0 and
     * 1 to decide where the gap applies.
     */
    private List<RectF> cells = new ArrayList<>();
    private int space;
    private int radius;
    /**
     * Read by onDraw only as an Integer, Bitmap or Drawable; any other object draws no background.
     */
    private Object backgroundObj = Color.WHITE;
    private String backgroundImagePath = "";
    private int backgroundBlurProgress;
    private JigsawModelView selectedView;
    /**
     * A single renderer shared by all photo-loading tasks; its filter is set under a lock on it.
     */
    private final FilterRenderer renderer;
    private final Rect cellRect = new Rect();
    private final Rect srcRect = new Rect();

    public JigsawModelLayout(Context context) {
        this(context, null);
    }

    public JigsawModelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; this is needed for the background to be painted.
        setWillNotDraw(false);
        // An 8 dp value serves both as the outer padding and as the initial gap between cells.
        int margin = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(margin, margin, margin, margin);
        space = margin;
        renderer = new FilterRenderer(context);
    }

    /**
     * All existing views are dropped, so syncViews creates and loads a fresh view for every photo
     * in the new list.
     */
    public void setImagePathList(ArrayList<CollagePhoto> photos) {
        this.photos = photos;
        selectedView = null;
        removeAllViews();
        modelViews.clear();
        syncViews();
    }

    /**
     * The live list: a photo added to it gets its cell at the next template or size change.
     */
    public List<CollagePhoto> getImagePaths() {
        return photos;
    }

    public int getItemCount() {
        return photos.size();
    }

    public List<JigsawModelView> getModelViewList() {
        return modelViews;
    }

    public JigsawModelView getCurrentSelectedView() {
        return selectedView;
    }

    public void setTemplateEntity(TemplateItem template) {
        this.templateEntity = template;
        // With a null template there are no cells, and cellBounds gives every view a zero-size
        // rectangle.
        cells = template == null ? new ArrayList<RectF>() : TemplateProvider.parseCells(template.getDetails());
        syncViews();
        requestLayout();
    }

    public TemplateItem getTemplateEntity() {
        return templateEntity;
    }

    /**
     * The first size of the collage (the frame around it has the same size).
     */
    public void setLayoutSize(int width, int height) {
        updateLayoutSize(width, height);
    }

    /**
     * Lays the cells out again; the frame around the layout gives it its new size.
     */
    public void updateLayoutSize(int width, int height) {
        // syncViews runs first so views for newly added photos exist before the layout pass
        // measures them.
        syncViews();
        requestLayout();
        invalidate();
    }

    public void setPaddingSize(int padding, int width, int height) {
        setPadding(padding, padding, padding, padding);
        updateLayoutSize(width, height);
    }

    public void setSpaceSize(int space, int width, int height) {
        this.space = space;
        updateLayoutSize(width, height);
    }

    public int getSpace() {
        return space;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // New views get the same radius in syncViews, so every cell matches.
        for (JigsawModelView view : modelViews) {
            view.setRadius(radius);
        }
    }

    public int getRadius() {
        return radius;
    }

    @Override
    public void setBackgroundObj(Object background) {
        this.backgroundObj = background;
        invalidate();
    }

    public Object getBackgroundObj() {
        return backgroundObj;
    }

    /**
     * A colour for the ground behind the cells; 0 leaves it transparent.
     */
    @Override
    public void setBackgroundColor(int color) {
        setBackgroundObj(color);
    }

    public String getBackgroundImagePath() {
        return backgroundImagePath;
    }

    public void setBackgroundImagePath(String path) {
        this.backgroundImagePath = path;
    }

    public int getBackgroundBlurProgress() {
        return backgroundBlurProgress;
    }

    public void setBackgroundBlurProgress(int progress) {
        this.backgroundBlurProgress = progress;
    }

    /**
     * Gives every photo the filter: the filter list's choice when isFilterSlot, else the
     * adjustments (a filter group).
     */
    public void applyFilter(GpuFilter filter, boolean isFilterSlot) {
        // Only photos that have a view are changed, and each is reloaded with its new combined
        // filter.
        for (JigsawModelView view : modelViews) {
            setFilter(view.getCollagePhoto(), filter, isFilterSlot);
            loadPhoto(view);
        }
    }

    public void setPhotoFilter(CollagePhoto photo, GpuFilter filter, boolean isFilterSlot) {
        setFilter(photo, filter, isFilterSlot);
        JigsawModelView view = viewOf(photo);
        if (view != null) {
            loadPhoto(view);
        }
    }

    private static void setFilter(CollagePhoto photo, GpuFilter filter, boolean isFilterSlot) {
        if (isFilterSlot) {
            photo.setFilter(filter);
        } else {
            photo.setAdjustFilter(filter);
        }
    }

    /**
     * Turns the photo a quarter clockwise. A flip made before keeps its place on the screen.
     */
    public void rotatePhoto(CollagePhoto photo) {
        // The rotation wraps within 0..270, for example 270 + 90 gives 0. The flip flags swap, so
        // h=true, v=false becomes h=false, v=true.
        photo.setRotation((photo.getRotation() + 90) % 360);
        boolean flipHorizontal = photo.isFlipHorizontal();
        photo.setFlipHorizontal(photo.isFlipVertical());
        photo.setFlipVertical(flipHorizontal);
        refreshTransform(photo);
    }

    public void flipPhoto(CollagePhoto photo, boolean horizontal) {
        if (horizontal) {
            photo.setFlipHorizontal(!photo.isFlipHorizontal());
        } else {
            photo.setFlipVertical(!photo.isFlipVertical());
        }
        refreshTransform(photo);
    }

    private void refreshTransform(CollagePhoto photo) {
        JigsawModelView view = viewOf(photo);
        if (view != null) {
            view.refreshTransform();
        }
    }

    /**
     * Takes the photo out; the others get the first template for their new count.
     */
    public void removePhoto(CollagePhoto photo) {
        photos.remove(photo);
        afterRemove();
    }

    public void removePhotos(List<Photo> removed) {
        photos.removeAll(removed);
        afterRemove();
    }

    private void afterRemove() {
        // The selection is cleared only when the selected photo is no longer in the list.
        if (selectedView != null && !photos.contains(selectedView.getCollagePhoto())) {
            selectedView = null;
        }
        // The new template runs syncViews, which removes the views of the photos taken out.
        setTemplateEntity(TemplatePicker.pickTemplate(getContext(), TemplatePicker.photoCountOf(photos.size()), 0));
    }

    /**
     * Puts another photo in the selected cell.
     */
    public void replaceSelectedPhoto(CollagePhoto photo) {
        if (selectedView == null) {
            return;
        }
        // The same view is kept in the same list slot, so the new photo takes over the selected
        // cell's position.
        photos.set(photos.indexOf(selectedView.getCollagePhoto()), photo);
        selectedView.setCollagePhoto(photo);
        // loadPhoto raises the view's token, so a load still running for the old photo is
        // discarded.
        loadPhoto(selectedView);
    }

    /**
     * Shows an edited file (crop, mosaic) in the selected cell; the photo keeps its original path.
     */
    public void replaceSelectedPath(String path) {
        if (selectedView == null) {
            return;
        }
        // The path is changed on the photo object itself, and the reload decodes from it.
        selectedView.getCollagePhoto().setPath(path);
        loadPhoto(selectedView);
    }

    /**
     * false hides the selection border (before the collage is drawn for saving).
     */
    public void setShowSelectedState(boolean show) {
        if (selectedView != null) {
            selectedView.setNeedDrawBoundary(show);
        }
    }

    @Override
    public void onClick(View v) {
        JigsawModelView view = (JigsawModelView) v;
        // When the host is not a GridCollageActivity, selection still changes but no tool panel is
        // shown.
        GridCollageActivity activity = getContext() instanceof GridCollageActivity ? (GridCollageActivity) getContext() : null;
        // The boundary check means a tap on a selected cell whose border was hidden shows the
        // border again instead of deselecting.
        if (view == selectedView && view.isNeedDrawBoundary()) {
            view.setNeedDrawBoundary(false);
            selectedView = null;
            if (activity != null) {
                activity.hideBoundary();
            }
            return;
        }
        if (selectedView != null) {
            selectedView.setNeedDrawBoundary(false);
        }
        selectedView = view;
        view.setNeedDrawBoundary(true);
        if (activity != null) {
            activity.selectBoundaryView(view);
        }
    }

    private JigsawModelView viewOf(CollagePhoto photo) {
        for (JigsawModelView view : modelViews) {
            // Matching is by identity, not equals, so two equal photo objects keep separate views.
            if (view.getCollagePhoto() == photo) {
                return view;
            }
        }
        return null;
    }

    // One cell a photo, in the photos' order: new photos get a cell, cells of removed ones go.
    private void syncViews() {
        // Matched views are taken out of this copy, and whatever is left belongs to removed
        // photos. If the same photo object appears twice, its second entry finds no match and gets
        // a new view.
        List<JigsawModelView> old = new ArrayList<>(modelViews);
        modelViews.clear();
        for (CollagePhoto photo : photos) {
            JigsawModelView view = null;
            for (JigsawModelView candidate : old) {
                if (candidate.getCollagePhoto() == photo) {
                    view = candidate;
                    break;
                }
            }
            if (view == null) {
                view = new JigsawModelView(getContext(), photo);
                view.setRadius(radius);
                view.setOnClickListener(this);
                addView(view);
                // Only new views are loaded here; reused views keep the bitmap they already show.
                loadPhoto(view);
            } else {
                old.remove(view);
            }
            modelViews.add(view);
        }
        for (JigsawModelView view : old) {
            removeView(view);
        }
    }

    // Decodes the photo (at most 720 px) with its filter and adjustments off the UI thread.
    private void loadPhoto(final JigsawModelView view) {
        final CollagePhoto photo = view.getCollagePhoto();
        // The token is raised on the UI thread, and only a result carrying the latest token is
        // applied.
        final int token = ++view.loadToken;
        // The host context must be an Activity, or this cast throws.
        final Activity activity = (Activity) getContext();
        // The filter is combined before the task is queued, so later filter changes do not affect
        // this load.
        final GpuFilter filter = combinedFilter(photo);
        ExecutorProvider.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (filter != null) {
                        Transformation<Bitmap> transformation;
                        synchronized (renderer) {
                            renderer.setFilter(filter);
                            transformation = new FilterTransformation(renderer);
                        }
                        // If the filtered load throws or returns null, the plain FitCenter load
                        // below runs instead. If that also fails, null is still posted to the
                        // view.
                        bitmap = ImageLoader.loadBitmapTransformed(activity, photo.getPath(), transformation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (bitmap == null) {
                        bitmap = ImageLoader.loadBitmapTransformed(activity, photo.getPath(), new FitCenter());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped if a newer load has started or the view now holds
                        // a different photo.
                        if (token == view.loadToken && view.getCollagePhoto() == photo) {
                            view.setSource(result);
                        }
                    }
                });
            }
        });
    }

    // The photo's filter then its adjustments; null when neither changes the picture.
    private static GpuFilter combinedFilter(CollagePhoto photo) {
        List<GpuFilter> filters = new ArrayList<>();
        GpuFilter filter = photo.getFilter();
        // An instance of the base GpuFilter class itself counts as no filter; only subclasses are
        // applied.
        if (filter != null && filter.getClass() != GpuFilter.class) {
            filters.add(filter);
        }
        GpuFilter adjust = photo.getAdjustFilter();
        // The adjustment group is added whole, once, as soon as any member is not an AdjustParams
        // at its default value. If every member is at default, it is skipped.
        if (adjust instanceof CollageModelsEvent) {
            for (GpuFilter item : ((CollageModelsEvent) adjust).getFilters()) {
                if (!(item instanceof AdjustParams) || !((AdjustParams) item).isDefaultValue()) {
                    filters.add(adjust);
                    break;
                }
            }
        } else if (adjust != null) {
            filters.add(adjust);
        }
        if (filters.isEmpty()) {
            return null;
        }
        // With both a filter and adjustments, the result is a CollageModelsEvent holding the
        // filter first and then the adjustments.
        return filters.size() == 1 ? filters.get(0) : new CollageModelsEvent(filters);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The offered sizes are taken as they are, whatever the measure mode, so the surrounding
        // frame decides the collage's size.
        setMeasuredDimension(width, height);
        for (int i = 0; i < modelViews.size(); i++) {
            cellBounds(i, width, height, cellRect);
            // The same cellBounds call is used in onLayout, so each view's measured size matches
            // the rectangle it is given.
            modelViews.get(i).measure(MeasureSpec.makeMeasureSpec(cellRect.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellRect.height(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < modelViews.size(); i++) {
            cellBounds(i, right - left, bottom - top, cellRect);
            modelViews.get(i).layout(cellRect.left, cellRect.top, cellRect.right, cellRect.bottom);
        }
    }

    // The i-th cell inside the padding; half the space is taken off each side that meets another cell.
    private void cellBounds(int i, int width, int height, Rect out) {
        // Views beyond the template's cell count get a zero-size rectangle.
        if (i >= cells.size()) {
            out.set(0, 0, 0, 0);
            return;
        }
        RectF cell = cells.get(i);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        float half = space / 2f;
        // Take width 1000, padding 24 on each side and space 24, so inner = 952. A cell 0.5..1
        // gets l = 24 + 476 + 12 = 512 and r = 976. The neighbour 0..0.5 gets r = 24 + 476 - 12 =
        // 488, leaving a 24 px gap.
        float l = getPaddingLeft() + cell.left * innerWidth + (cell.left > 0 ? half : 0);
        float t = getPaddingTop() + cell.top * innerHeight + (cell.top > 0 ? half : 0);
        float r = getPaddingLeft() + cell.right * innerWidth - (cell.right < 1 ? half : 0);
        float b = getPaddingTop() + cell.bottom * innerHeight - (cell.bottom < 1 ? half : 0);
        // Right and bottom never fall below left and top, so a space larger than a cell yields an
        // empty rectangle rather than an inverted one.
        out.set(Math.round(l), Math.round(t), Math.max(Math.round(l), Math.round(r)), Math.max(Math.round(t), Math.round(b)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Object background = backgroundObj;
        if (background instanceof Integer) {
            canvas.drawColor((Integer) background);
        } else if (background instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) background;
            // crop the picture to the collage's ratio, centred
            float scale = Math.max((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            int w = Math.round(getWidth() / scale);
            int h = Math.round(getHeight() / scale);
            int x = (bitmap.getWidth() - w) / 2;
            int y = (bitmap.getHeight() - h) / 2;
            srcRect.set(x, y, x + w, y + h);
            cellRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, srcRect, cellRect, null);
        } else if (background instanceof Drawable) {
            Drawable drawable = (Drawable) background;
            // The tile mode is set before each draw, so a bitmap texture repeats across the whole
            // view instead of stretching.
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
    }
}
