/*
 * Offers 13 filters in a horizontal list with small previews, applies the chosen one to a
 * full-size GPUImageView and returns the result to the activity on save. onCreateView makes a
 * reduced square centre crop for the previews, builds the filter list with createFilter and
 * attaches the adapter. Each view holder owns a FilterRenderer that draws its preview on a CPU
 * executor, and a bind counter discards results that arrive after the holder has been rebound.
 * Clicking an item puts that list entry into the image view; overlay filters first get an overlay
 * bitmap sized to the image's aspect. onDestroyView recycles the overlay bitmaps held by the
 * list's filters.
 */
package app.brush;

import app.photo.editor.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.editor.edit.EditSession;
import app.photo.editor.edit.filter.FilterRenderer;
import app.photo.editor.edit.filter.OverlayFilter;
import app.photo.editor.edit.filter.PresetFilterEleven;
import app.photo.editor.edit.filter.PresetFilterTen;
import app.photo.editor.edit.filter.PresetFilterTwelve;
import app.photo.editor.edit.filter.gpu.GpuFilter;

import app.preview.decor.SpacingItemDecoration;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.GPUImageView;
import com.lb.library.DensityUtil;
import com.lb.library.ScreenUtil;
import d.b.a.a.b.concurrent.ExecutorProvider;

import java.util.ArrayList;

/**
 * filter fragment
 */
public class FilterFragment3 extends Fragment implements View.OnTouchListener, View.OnClickListener {
    private PhotoEditorActivity activity;
    private Bitmap sourceBitmap;
    /**
     * A reduced square centre crop of sourceBitmap, shared by every view holder as its preview
     * source.
     */
    private Bitmap croppedBitmap;
    private GPUImageView imageView;
    private ArrayList<GpuFilter> filters;
    /**
     * Always one of the instances in filters, so the overlay bitmap set on it on click is the one
     * recycled in onDestroyView.
     */
    private GpuFilter currentFilter;
    private FilterAdapter adapter;
    /**
     * Index 0 means no preset, which save treats as "return the source unchanged".
     */
    private int selectedIndex;

    private int bitmapHeight, bitmapWidth;

    /**
     * Index 0 reuses the image view's own filter, indexes 10 to 12 get preset filters, and every
     * other index, including 1 to 9, gets a new OverlayFilter.
     */
    private GpuFilter createFilter(int position) {
        if (position == 0)
            return imageView.getFilter();
        switch(position) {
            case 10:
                return new PresetFilterTen(activity);
            case 11:
                return new PresetFilterEleven(activity);
            case 12:
            	return new PresetFilterTwelve(activity);
        }
        return new OverlayFilter();
    }

    private ArrayList<GpuFilter> createFilters() {
        ArrayList<GpuFilter> filterList = new ArrayList<>();
        // Indexes 0 to 12 fill the list in order, so list position equals adapter position; 13
        // also appears in getItemCount and the margin calculation.
        for (int i = 0; i < 13; i++) {
            filterList.add(i, createFilter(i));
        }
        return filterList;
    }

    /**
     * Indexes 2 to 9 map to their own overlay drawable; any other value, including 1, falls back
     * to filterOverlay1.
     */
    public int getFilterIconRes(int filterNum) {
        int filterIconRes;
        switch(filterNum) {
            case 2:
                filterIconRes = R.drawable.filterOverlay2;
                break;
            case 3:
                filterIconRes = R.drawable.filterOverlay3;
                break;
            case 4:
                filterIconRes = R.drawable.filterOverlay4;
                break;
            case 5:
                filterIconRes = R.drawable.filterOverlay5;
                break;
            case 6:
                filterIconRes = R.drawable.filterOverlay6;
                break;
            case 7:
                filterIconRes = R.drawable.filterOverlay7;
                break;
            case 8:
                filterIconRes = R.drawable.filterOverlay8;
                break;
            case 9:
                filterIconRes = R.drawable.filterOverlay9;
                break;
            default:
                filterIconRes = R.drawable.filterOverlay1;
                break;
        }
        return filterIconRes;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            activity.onBackPressed();
        } else if (id == R.id.save) {
            // With no preset selected, the source bitmap is passed back as is, with no render.
            if (selectedIndex != 0) {
                activity.setBusy(true);
                // The view is hidden while its filtered bitmap is rendered off the UI thread; busy
                // is cleared in the UI-thread callback just before navigating back.
                imageView.setVisibility(View.GONE);
                ExecutorProvider.getCpuExecutor().execute(new Runnable() {
                    public void run() {
                        final Bitmap bitmap = imageView.getGPUImage().getBitmapWithFilterApplied();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                            	activity.setBusy(false);
                            	activity.setEditedBitmap(bitmap);
                                activity.onBackPressed();
                            }
                        });
                    }
                });
            } else {
            	activity.setEditedBitmap(sourceBitmap);
                activity.onBackPressed();
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter_effect, null);
        rootView.setOnTouchListener(this);
        sourceBitmap = EditSession.getInstance().getBitmap();
        bitmapHeight = sourceBitmap.getHeight();
        bitmapWidth = sourceBitmap.getWidth();
        Matrix matrix = new Matrix();
        float viewRatio = (float) bitmapHeight / bitmapWidth;
        // Square center crop for the previews, scaled down when the image is large
        if(bitmapWidth > ScreenUtil.getScreenWidth(activity) / 5 || bitmapHeight > ScreenUtil.getScreenHeight(activity) / 5) matrix.postScale(0.2f, 0.2f);
        // Continuing the example: the ratio is about 1.33, so a 3000x3000 square starting at y =
        // 500 is cut out and scaled to 600x600.
        if(viewRatio > 1) croppedBitmap = Bitmap.createBitmap(sourceBitmap, 0, (bitmapHeight - bitmapWidth) / 2, bitmapWidth, bitmapWidth, matrix, false);
        else if(viewRatio < 1) croppedBitmap = Bitmap.createBitmap(sourceBitmap, (bitmapWidth - bitmapHeight) / 2, 0, bitmapHeight, bitmapHeight, matrix, false);
        else croppedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
        imageView = rootView.findViewById(R.id.gpuImageView);
        int backgroundColor = activity.getResources().getColor(R.color.editorBackground);
        imageView.setBackgroundColor(Color.red(backgroundColor) / 255f, Color.green(backgroundColor) / 255f, Color.blue(backgroundColor) / 255f);
        filters = createFilters();
        selectedIndex = 0;
        currentFilter = filters.get(selectedIndex);
        RecyclerView recyclerView = rootView.findViewById(R.id.filterRecyclerView);
        int space = activity.getResources().getDimensionPixelSize(R.dimen.filterItemSpacing);
        recyclerView.addItemDecoration(new SpacingItemDecoration(space, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter = new FilterAdapter());
        // Total width of 13 items (56dp each plus twice the spacing) minus the screen width; at 1x
        // density with a spacing of 4px this is 832 - 1080 = -248.
        int space2 = space * 2 * 13 + DensityUtil.dp2px(activity, 56) * 13 - ScreenUtil.getScreenWidth(activity);
        // A negative value means the list fits on screen, so half the spare width (124px in that
        // example) goes on each side to centre it.
        if (space2 < 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.leftMargin = -space2 / 2;
            lp.rightMargin = -space2 / 2;
        }
        imageView.setImage(sourceBitmap);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        rootView.findViewById(R.id.save).setOnClickListener(this);
        return rootView;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Only OverlayFilter entries hold bitmaps that this fragment set, so only they are
        // recycled.
        for (int i = 0; i < filters.size(); i++) {
            GpuFilter filter = filters.get(i);
            if(filter instanceof OverlayFilter) {
                 ((OverlayFilter) filter).recycleBitmap();
            }
        }
    }


    /**
     * The drawable is stretched to the exact width and height asked for; on API 21 and above the
     * bitmap uses ARGB_4444, which takes half the memory of ARGB_8888.
     */
    public Bitmap createIconBitmap(int filterNum, int width, int height) {
        int drawableRes = getFilterIconRes(filterNum);
        Drawable drawable = ContextCompat.getDrawable(activity, drawableRes);
        drawable.setBounds(0, 0, width, height);
        Bitmap.Config bitmapConfig;
        if (Build.VERSION.SDK_INT >= 21) {
            bitmapConfig = Bitmap.Config.ARGB_4444;
        } else {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }


    /**
     * The item count is fixed at 13, matching the filters list.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        private Drawable selectedForeground;

        public FilterAdapter() {
        	selectedForeground = ContextCompat.getDrawable(activity, R.drawable.itemSelected);
        }

        public void onBindViewHolder(FilterViewHolder holder, int position) {
            holder.bind(position);
        }

        public FilterViewHolder onCreateViewHolder(ViewGroup group, int i) {
            return new FilterViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_filter_effect, group, false));
        }

        public int getItemCount() {
            return 13;
        }
    }

    private class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView preview;
        private final ImageView iconView;
        /**
         * Each holder has its own renderer, loaded once with croppedBitmap, so preview renders for
         * different holders do not share state.
         */
        private FilterRenderer filterHelper;
        /**
         * Incremented on every bind; only the UI callback whose captured token still matches may
         * set the preview.
         */
        private int bindToken;

        public FilterViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.filterPreview);
            iconView = itemView.findViewById(R.id.filterIcon);
            itemView.setOnClickListener(this);
            filterHelper = new FilterRenderer(activity);
            filterHelper.setImage(croppedBitmap);
        }

        public void bind(int position) {
            final int token = ++bindToken;
            if (selectedIndex == position) {
                ((FrameLayout) itemView).setForeground(adapter.selectedForeground);
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
            // A new instance is made for each bind and used only for this preview, so the filters
            // list entries are not changed by previews.
            GpuFilter filter = createFilter(position);
            // Overlay items and the unfiltered item show the crop as is, with the overlay's
            // drawable as an icon on top, instead of rendering.
            if (position == 0 || filter instanceof OverlayFilter) {
                preview.setImageBitmap(croppedBitmap);
                if (position == 0) {
                    iconView.setImageDrawable(null);
                } else {
                    iconView.setImageResource(getFilterIconRes(position));
                }
            } else {
                iconView.setImageDrawable(null);
                ExecutorProvider.getCpuExecutor().execute(new Runnable() {
                    public void run() {
                        final Bitmap bitmap;
                        // Locks this holder's renderer so that two queued renders for the same
                        // holder cannot change its filter in the middle of each other.
                        synchronized (filterHelper) {
                            filterHelper.setFilter(filter);
                            bitmap = filterHelper.getBitmapWithFilterApplied();
                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // If the holder was rebound while this render was running, the
                                // older bitmap is dropped so it cannot replace the newer preview.
                                if (token == bindToken) {
                                    preview.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                });
            }
        }

        public void onClick(View view) {
            // Clicking the item that is already selected does nothing.
            if (selectedIndex != getAdapterPosition()) {
                currentFilter = filters.get(getAdapterPosition());
                int width, height;
                if (currentFilter instanceof OverlayFilter) {
                    ((OverlayFilter) currentFilter).recycleBitmap();
                    float ratio = (float) bitmapHeight / bitmapWidth;
                    // Landscape case: for 4000x3000 on a 1080-wide screen the ratio is 0.75,
                    // giving an overlay of 1080x810.
                    if(ratio < 1) {
                        width = ScreenUtil.getScreenWidth(activity);
                        height = (int) (width * ratio);
                    } else if(ratio > 1) {
                        // Portrait case: the height comes from the image view's width; for a
                        // 1080-wide view and a 3000x4000 image the overlay is 810 wide and 1080
                        // high.
                        height = imageView.getWidth();
                        width = (int) (height / ratio);
                    } else {
                        height = width = ScreenUtil.getScreenWidth(activity);
                    }
                    ((OverlayFilter) currentFilter).setBitmap(createIconBitmap(getAdapterPosition(), width, height));
                }
                imageView.setFilter(currentFilter);
                imageView.requestRender();
                // The old and new positions are both refreshed so that the selection foreground
                // moves from one item to the other.
                adapter.notifyItemChanged(selectedIndex);
                selectedIndex = getAdapterPosition();
                adapter.notifyItemChanged(selectedIndex);
            }
        }
    }

    /**
     * Returning true consumes every touch on the root view, so touches do not pass through to
     * views behind the fragment.
     */
    public boolean onTouch(View p1, MotionEvent p2) {
    	return true;
    }
}
