/*
 * Wraps a RecyclerView with a GridLayoutManager and adds drag-to-select across items. The layout
 * intercepts the gesture once the finger moves sideways, then reports the hovered positions. It
 * also scrolls the list automatically while the finger stays near the top or bottom edge.
 * Selection changes reach the listener as incremental ranges computed against the previous range.
 * An OverScroller serves as a frame clock that reposts a runnable until it is aborted. Nothing
 * happens until setOnSlidingCheckListener enables sliding.
 */
package photo.view.hd.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SlidingSelectLayout extends FrameLayout {

	/**
	 * Upper bound, in pixels per frame, on how far auto-scroll moves the list.
	 */
	private static final int SCROLL_SPEED = 24;

	private SlidingCheckListener slidingListener;

	private RecyclerView recyclerView;
	private RecyclerView.OnScrollListener scrollListener;
	private OverScroller scroller;

	/**
	 * Positions of the pressed item and the currently hovered item; -1 means none.
	 */
	private int startPosition;
	private int endPosition;
	/**
	 * The min and max of the range last reported to the listener; -1 until the first report.
	 */
	private int previousStart;
	private int previousEnd;

	private float horizontalThreshold;
	private float edgeSize;
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private float scrollSpeed;
	private boolean autoScrollUp;
	private boolean autoScrollDown;
	private boolean selecting;
	private boolean slidingEnabled;

	public interface SlidingCheckListener {
		void onSelectRange(int startPosition, int endPosition);

		void onItemHovered(int position);

		void onDragEnd();

		void onItemPressed(int position);
	}

	public SlidingSelectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Uses the first direct child that is a RecyclerView and caches it, so the scroll listener is
	 * attached only once.
	 */
	private void findRecyclerView() {
		if (recyclerView != null) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof RecyclerView) {
				recyclerView = (RecyclerView) child;
				addScrollListener();
				return;
			}
		}
	}

	/**
	 * Recomputed on every intercepted event. With a 1080 px wide screen and 4 columns, the item
	 * width is 270, so edgeSize and horizontalThreshold are both 54 px. Any other layout manager
	 * throws.
	 */
	private void updateThresholds() {
		if (recyclerView == null) {
			return;
		}

		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager == null) {
			return;
		}

		if (manager instanceof GridLayoutManager) {
			int gridLayoutSpanCount = ((GridLayoutManager) manager).getSpanCount();
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			float averageItemWidth = screenWidth / gridLayoutSpanCount;

			edgeSize = averageItemWidth * 0.2f;
			horizontalThreshold = edgeSize;
		} else {
			throw new IllegalStateException("only support GridLayoutManager");
		}
	}

	private void notifyDragEnd() {
		if (slidingListener != null) {
			slidingListener.onDragEnd();
		}
	}

	// Forwards scroll events to scrollListener when one is set.
	private void addScrollListener() {
		RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if(scrollListener != null) {
					scrollListener.onScrollStateChanged(recyclerView, newState);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if(scrollListener != null) {
					scrollListener.onScrolled(recyclerView, dx, dy);
				}
			}
		};

		recyclerView.addOnScrollListener(listener);

	}

	private boolean hasAdapter() {
		return recyclerView != null && recyclerView.getAdapter() != null;
	}

	/**
	 * Reports only the change from the previous range. For example, going from 3..7 to 3..9
	 * reports 8..9, and going from 3..7 to 3..5 reports 6..7. The listener therefore receives
	 * positions that both enter and leave the range, and must toggle them.
	 */
	private void updateSelection() {
		if (slidingListener == null) {
			return;
		}

		if (startPosition == -1 || endPosition == -1) {
			return;
		}

		int minPosition = Math.min(startPosition, endPosition);
		int maxPosition = Math.max(startPosition, endPosition);

		if (previousStart == -1 || previousEnd == -1) {
			slidingListener.onSelectRange(minPosition, maxPosition);
		} else {
			if (minPosition > previousStart) {
				slidingListener.onSelectRange(previousStart, minPosition - 1);
			} else if (minPosition < previousStart) {
				slidingListener.onSelectRange(minPosition, previousStart - 1);
			}
			if (maxPosition > previousEnd) {
				slidingListener.onSelectRange(previousEnd + 1, maxPosition);
			} else if (maxPosition < previousEnd) {
				slidingListener.onSelectRange(maxPosition + 1, previousEnd);
			}
		}

		previousStart = minPosition;
		previousEnd = maxPosition;
	}

	/**
	 * The top and bottom bands are twice edgeSize tall. Speed grows with depth into the band; with
	 * edgeSize 54, y = 48 gives -(108 - 48) / 3 = -20. The last finger position is stored so
	 * selection can continue while the list scrolls.
	 */
	private void handleEdgeScroll(MotionEvent event) {
		int height = recyclerView.getHeight();
		float topEdgeSize = edgeSize * 2f;
		float bottomEdgeSize = height - edgeSize * 2f;

		float y = (int) event.getY();

		if (y < topEdgeSize) {
			lastX = event.getX();
			lastY = event.getY();

			scrollSpeed = -(topEdgeSize - y) / 3;

			if (!autoScrollUp) {
				autoScrollUp = true;
				startAutoScroll();
			}
		} else if (y > bottomEdgeSize) {
			lastX = event.getX();
			lastY = event.getY();

			scrollSpeed = (y - bottomEdgeSize) / 3;

			if (!autoScrollDown) {
				autoScrollDown = true;
				startAutoScroll();
			}
		} else {
			// Leaving both bands clears the stored point, so autoScrollBy stops selecting.
			autoScrollUp = autoScrollDown = false;
			lastX = lastY = Float.MIN_VALUE;

			stopAutoScroll();
		}

	}

	private void resetSelection() {
		startPosition = endPosition = previousStart = previousEnd = -1;
		autoScrollUp = autoScrollDown = false;
		lastX = lastY = Float.MIN_VALUE;

		stopAutoScroll();
	}

	private void resetTouchState() {
		lastX = lastY = Float.MIN_VALUE;
		selecting = autoScrollUp = autoScrollDown = false;
	}

	/**
	 * The scroll has an unbounded distance and duration, so the scroller keeps reporting progress
	 * until stopAutoScroll aborts it. Only its timing is used; the actual movement comes from
	 * scrollSpeed.
	 */
	private void startAutoScroll() {
		if (recyclerView == null) {
			return;
		}

		if (scroller == null) {
			scroller = new OverScroller(recyclerView.getContext(), new LinearInterpolator());
		}

		if (scroller.isFinished()) {
			recyclerView.removeCallbacks(scrollRunnable);
			scroller.startScroll(0, scroller.getCurrY(), 0, Integer.MAX_VALUE,
					Integer.MAX_VALUE);
			ViewCompat.postOnAnimation(recyclerView, scrollRunnable);
		}
	}

	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller != null && scroller.computeScrollOffset()) {
				autoScrollBy((int) scrollSpeed);
				ViewCompat.postOnAnimation(recyclerView, scrollRunnable);
			}
		}
	};

	/**
	 * Clamps the step to ±SCROLL_SPEED, then reselects under the stored finger point, because the
	 * content has moved beneath a finger that has not.
	 */
	private void autoScrollBy(int delta) {
		if (delta > 0) {
			delta = Math.min(delta, SCROLL_SPEED);
		} else {
			delta = Math.max(delta, -SCROLL_SPEED);
		}

		recyclerView.scrollBy(0, delta);

		if (lastX != Float.MIN_VALUE && lastY != Float.MIN_VALUE) {
			selectItemAt(recyclerView, lastX, lastY);
		}
	}

	private void stopAutoScroll() {
		if (scroller != null && !scroller.isFinished()) {
			recyclerView.removeCallbacks(scrollRunnable);
			scroller.abortAnimation();
		}
	}

	/**
	 * Skips positions equal to endPosition, so the listener is not notified again while the finger
	 * stays on one item.
	 */
	private void selectItemAt(RecyclerView recyclerView, float x, float y) {
		View child = recyclerView.findChildViewUnder(x, y);
		if (child != null) {
			int position = recyclerView.getChildAdapterPosition(child);
			if (position != RecyclerView.NO_POSITION && endPosition != position) {
				endPosition = position;
				if (slidingListener != null) {
					slidingListener.onItemHovered(position);
				}
				updateSelection();
			}
		}
	}

	private void selectItemAtEvent(RecyclerView recyclerView, android.view.MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		selectItemAt(recyclerView, x, y);
	}

	// Starts sliding selection once the finger moves mostly horizontally.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!slidingEnabled) {
			return super.onInterceptTouchEvent(event);
		}
		findRecyclerView();
		updateThresholds();

		if (!hasAdapter()) {
			return super.onInterceptTouchEvent(event);
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each new press clears the previous selection state and records the pressed item
				// as the start of the range.
				resetSelection();
				View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
				if (child != null) {
					int position = recyclerView.getChildAdapterPosition(child);
					if (position != RecyclerView.NO_POSITION && startPosition != position) {
						startPosition = position;
						if (slidingListener != null) {
							slidingListener.onItemPressed(position);
						}
					}
				}

				downX = event.getX();
				downY = event.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(event.getX() - downX);
				// The sideways move must exceed the threshold while the vertical drift stays under
				// edgeSize. Once selecting is true, this layout takes the rest of the gesture from
				// the RecyclerView.
				if (Math.abs(event.getY() - downY) < edgeSize && dx > horizontalThreshold) {
					selecting = true;
				}
				break;
		}

		return selecting;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// While auto-scrolling, autoScrollBy updates the selection, so the direct update
				// is skipped.
				if (!autoScrollDown && !autoScrollUp) {
					selectItemAtEvent(recyclerView, event);
				}
				handleEdgeScroll(event);
				break;
			// Both cancel and release end the drag and stop scrolling. Only a release counts as a
			// click.
			case MotionEvent.ACTION_CANCEL:
				notifyDragEnd();
				resetTouchState();
				stopAutoScroll();
				return false;
			case MotionEvent.ACTION_UP:
				notifyDragEnd();
				resetTouchState();
				stopAutoScroll();
				performClick();
				return false;
			default:
		}
		return selecting;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * Registering a listener is what enables sliding; until then touches pass through as in a
	 * plain FrameLayout.
	 */
	public void setOnSlidingCheckListener(SlidingCheckListener slidingListener) {
		this.slidingEnabled = true;
		this.slidingListener = slidingListener;
	}
}
