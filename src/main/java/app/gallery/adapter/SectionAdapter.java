/*
 * RecyclerView adapter that flattens sections into one list, with each section's header row
 * followed by its items. locatePosition maps an adapter position to {section, offset}, using
 * offset -1 for headers. These results and the total count are cached in positionCache until
 * invalidateCache clears it. View type 1 is a header and 2 is an item.
 */
package app.gallery.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    // Key -10 holds the total item count; other keys map an adapter position to {section, offset}.
    private final SparseArray<int[]> positionCache = new SparseArray<>();

    /**
     * Counts items only, without headers, and is computed fresh on each call rather than cached.
     */
    public int countAllItems() {
        int sectionCount = getSectionCount();
        int count = 0;
        for (int i = 0; i < sectionCount; i++) {
            count += getItemCountInSection(i);
        }
        return count;
    }

    @Override
    public int getItemCount() {
        int[] info = this.positionCache.get(-10);
        if (info == null) {
            int count = 0;
            int sectionCount = getSectionCount();
            for (int i = 0; i < sectionCount; i++) {
                count += getItemCountInSection(i);
            }
            info = new int[2];
            // The total adds one header row per section; sections of 2 and 3 items give 5 + 2 = 7.
            info[0] = count + sectionCount;
            this.positionCache.put(-10, info);
        }
        return info[0];
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are type 1 and items type 2; onCreateViewHolder and the bind methods rely on
        // these two values.
        return locatePosition(position)[1] == -1 ? 1 : 2;
    }

    public abstract int getSectionCount();

    public abstract int getItemCountInSection(int section);

    public abstract VH createHeaderHolder(ViewGroup parent);

    public abstract VH createItemHolder(ViewGroup parent);

    public abstract void bindHeader(VH vh, int section, List<Object> list);

    public abstract void bindItem(VH vh, int section, int itemOffset, List<Object> list);

    /**
     * Must be called after section data changes, because notifyDataSetChanged alone keeps the old
     * cached counts and positions.
     */
    public void invalidateCache() {
        this.positionCache.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        int[] info = locatePosition(position);
        // Dispatches on the holder's own view type, which matches locatePosition because both come
        // from the same mapping.
        if (holder.getItemViewType() == 1) {
            bindHeader(holder, info[0], payloads);
        } else {
            bindItem(holder, info[0], info[1], payloads);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 1 ? createHeaderHolder(parent) : createItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int[] info = locatePosition(position);
        if (holder.getItemViewType() == 1) {
            bindHeader(holder, info[0], null);
        } else {
            bindItem(holder, info[0], info[1], null);
        }
    }

    /**
     * Walks the sections, treating each as one header row plus its items. With sections of 2 and
     * 3: position 0 is the header of section 0; position 2 gives 2-0-1=1<2, so {0,1}; position 3
     * gives 2 not below 2, so offset becomes 3, the header of section 1; position 5 gives 5-3-1=1,
     * so {1,1}. A position past the end falls through the loop, leaves {0,0}, and that result is
     * cached too.
     */
    protected int[] locatePosition(int position) {
        int[] info = this.positionCache.get(position);
        if (info == null) {
            info = new int[2];
            int sectionCount = getSectionCount();
            int offset = 0;
            for (int i = 0; i < sectionCount; i++) {
                if (position == offset) {
                    info[0] = i;
                    info[1] = -1;
                    break;
                } else {
                    int sectionItemCount = getItemCountInSection(i);
                    int sectionEnd = offset + sectionItemCount;
                    if (position - offset - 1 < sectionItemCount) {
                        info[0] = i;
                        info[1] = (position - offset) - 1;
                        break;
                    } else {
                        // Moves past this section's items and the next section's header slot.
                        offset = sectionEnd + 1;
                    }
                }
            }
            this.positionCache.put(position, info);
        }
        return info;
    }

    /**
     * True only for header rows, the type 1 rows that locatePosition marks with offset -1.
     */
    public boolean isSectionHeader(int position) {
        return getItemViewType(position) == 1;
    }
}
