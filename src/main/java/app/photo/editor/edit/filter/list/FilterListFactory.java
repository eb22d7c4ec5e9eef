/*
 * Builds the filter list the editor offers. The caller's own filter comes first, then seven
 * built-in looks, each a library filter wrapped with a display name, then three looks keyed by
 * download name. Position in the list is the only ordering. Every entry after the first is newly
 * made on each call, so settings changed on one list's filters never reach another list.
 */
package app.photo.editor.edit.filter.list;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.photo.editor.R;
import app.photo.editor.edit.filter.gpu.DownloadFilter;
import app.photo.editor.edit.filter.gpu.GpuFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * The filter list: entry 0 is the original picture, then the built-in looks, then the looks
 * whose lookup tables are downloaded on demand.
 */
public class FilterListFactory {

    /**
     * Each call builds new filter objects, except entry 0 which is the given one.
     */
    public static List<GpuFilter> createFilterList(Context context, GpuFilter original) {
        List<GpuFilter> list = new ArrayList<>();
        // Entry 0 is the caller's object itself, so every list built from the same original shares
        // it.
        list.add(original);
        list.add(new NamedFilter(new GPUImageVibranceFilter(0.8f), R.string.filter_vivid));
        // Warm and cool differ only in temperature: 6500 here, 4000 below, with tint 0 in both.
        list.add(new NamedFilter(new GPUImageWhiteBalanceFilter(6500f, 0f), R.string.filter_warm));
        list.add(new NamedFilter(new GPUImageWhiteBalanceFilter(4000f, 0f), R.string.filter_cool));
        list.add(new NamedFilter(new GPUImageSepiaToneFilter(0.8f), R.string.filter_sepia));
        list.add(new NamedFilter(new GPUImageGrayscaleFilter(), R.string.filter_mono));
        list.add(new NamedFilter(new GPUImageSaturationFilter(0.6f), R.string.filter_fade));
        list.add(new NamedFilter(new GPUImageContrastFilter(1.3f), R.string.filter_classic));
        // These keys are what DownloadFilter passes to DownloadManager2 to find its lookup table
        // on disk when the filter initialises.
        list.add(new DownloadFilter("film", R.string.filter_film));
        list.add(new DownloadFilter("retro", R.string.filter_retro));
        list.add(new DownloadFilter("dream", R.string.filter_dream));
        return list;
    }

    /**
     * Exists because GpuFilter's two-argument constructor is protected; this subclass only
     * forwards to it.
     */
    private static class NamedFilter extends GpuFilter {
        NamedFilter(GPUImageFilter delegate, int nameRes) {
            super(delegate, nameRes);
        }
    }
}
