/*
 * Shows saved search keys as text rows by name and forwards a tapped key to the
 * HistoryClickListener given at construction; setHistory swaps the list and rebinds all rows.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.entity.NamedKey;

public class SearchHistoryAdapter extends HeaderAdapter {

    private BaseActivity activity;

    private List<NamedKey> items;

    private HistoryClickListener listener;

    public SearchHistoryAdapter(BaseActivity activity, HistoryClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected int getContentCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void bindContent(HeaderHolder holder1, int position, List<Object> payloads) {
        // Payloads are ignored, so every bind, partial or full, rewrites the text.
        HistoryViewHolder holder = (HistoryViewHolder) holder1;
        NamedKey key = items.get(position);
        holder.textView.setText(key.getName());
    }

    @Override
    public HeaderHolder createContentHolder(ViewGroup parent, int type) {
        // The inflater is fetched from the activity on each holder creation instead of being
        // cached.
        LayoutInflater inflater = activity.getLayoutInflater();
        View itemView = inflater.inflate(R.layout.item_search_history, null);
        return new HistoryViewHolder(itemView);
    }


    public void setHistory(List<NamedKey> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class HistoryViewHolder extends HeaderHolder implements View.OnClickListener {

        TextView textView;

        HistoryViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.history_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A null listener is allowed, in which case taps are ignored.
            if (listener != null) {
                // The adapter position at tap time is used as the index into the current list.
                listener.onHistoryClick(items.get(getAdapterPosition()));
            }
        }
    }

    /**
     * Callback for a tapped history entry, receiving the NamedKey of that row.
     */
    public interface HistoryClickListener {
        void onHistoryClick(NamedKey key);
    }
}
