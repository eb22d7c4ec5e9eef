/*
 * Base RecyclerView adapter that puts an optional header view in front of content supplied by
 * subclasses. When headerView is set, every content row shifts down one place: view type 0 marks
 * the header at position 0 and type 1 marks content. getContentPosition removes that shift before
 * bindContent is called. For grid and staggered grid layouts, the header is made to span the full
 * row.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

public abstract class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapter.HeaderHolder> {
    private View headerView;

    protected abstract int getContentCount();

    public abstract void bindContent(HeaderHolder holder, int position, List<Object> payloads);

    public abstract HeaderHolder createContentHolder(ViewGroup parent, int viewType);

    @Override
    public int getItemCount() {
        // The header adds one row to the count only when it exists.
        return this.headerView == null ? getContentCount() : getContentCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        View view = this.headerView;
        if (view != null) {
            // Only position 0 with a header is type 0; every other row is type 1, so
            // createContentHolder always receives viewType 1.
            return position == 0 ? 0 : 1;
        }
        return 1;
    }

    /**
     * Uses the holder's layout position; with a header, layout position 3 maps to content index 2,
     * and without one it maps to 3.
     */
    public int getContentPosition(HeaderHolder holder) {
        int position = holder.getLayoutPosition();
        return this.headerView != null ? position - 1 : position;
    }

    @Override
    public void onBindViewHolder(HeaderHolder holder, int position, List<Object> payloads) {
        // The header row has nothing to bind, so subclasses never see it.
        if (getItemViewType(position) == 0) {
            return;
        }
        int pos = getContentPosition(holder);
        bindContent(holder, pos, payloads);
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public HeaderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.headerView;
        // The header holder wraps the headerView instance itself rather than inflating a new view.
        if (view != null && viewType == 0) {
            return new HeaderHolder(view);
        }
        return createContentHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(HeaderHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            return;
        }
        int pos = getContentPosition(holder);
        bindContent(holder, pos, null);
    }

    @Override
    public void onViewAttachedToWindow(HeaderHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Full span is set again on every attach because holders are reused; content rows are set
        // back to false.
        if (lp != null && (lp instanceof StaggeredGridLayoutManager.LayoutParams)) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(getItemViewType(holder.getLayoutPosition()) == 0);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is installed only if a GridLayoutManager is already set when the adapter
        // is attached. With a span count of 3, for example, the header takes 3 spans and each
        // content row takes 1.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The header spans the whole row.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return HeaderAdapter.this.getItemViewType(position) == 0 ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }
}
