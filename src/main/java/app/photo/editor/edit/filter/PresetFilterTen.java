/*
 * Wraps the library's sepia filter at a fixed intensity of 0.8, with no slider to change it.
 */
package app.photo.editor.edit.filter;

import android.content.Context;

import app.photo.editor.edit.filter.gpu.GpuFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

/**
 * Old-photo look (sepia).
 */
public class PresetFilterTen extends GpuFilter {

    public PresetFilterTen(Context context) {
        super(new GPUImageSepiaToneFilter(0.8f), -1);
    }
}
