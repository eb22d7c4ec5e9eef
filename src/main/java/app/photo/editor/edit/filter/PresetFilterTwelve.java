/*
 * Wraps the library's colour-matrix filter at intensity 1, so the fixed matrix is applied at full
 * strength.
 */
package app.photo.editor.edit.filter;

import android.content.Context;

import app.photo.editor.edit.filter.gpu.GpuFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/**
 * Cool, faded look: blues lifted, reds lowered.
 */
public class PresetFilterTwelve extends GpuFilter {

    public PresetFilterTwelve(Context context) {
        // The fourth row and the fourth column are 0, 0, 0, 1, so alpha passes through unchanged.
        super(new GPUImageColorMatrixFilter(1f, new float[]{
                0.9f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f,
                0.1f, 0.1f, 1.1f, 0f,
                0f, 0f, 0f, 1f}), -1);
    }
}
