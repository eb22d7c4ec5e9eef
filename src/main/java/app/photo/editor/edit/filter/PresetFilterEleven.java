/*
 * Wraps the library's grayscale filter, which has no parameter, so this look has no strength to
 * drive.
 */
package app.photo.editor.edit.filter;

import android.content.Context;

import app.photo.editor.edit.filter.gpu.GpuFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

/**
 * Black and white look.
 */
public class PresetFilterEleven extends GpuFilter {

    public PresetFilterEleven(Context context) {
        super(new GPUImageGrayscaleFilter(), -1);
    }
}
