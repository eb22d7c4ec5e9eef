package app.photo.editor.edit.filter.gpu;

import android.graphics.BitmapFactory;

import com.prisario.photoeditor.model.download.DownloadManager2;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/**
 * A colour look whose lookup table is downloaded on demand. It can be drawn once
 * DownloadManager2.getState(key) reports 3 (the table is on disk).
 */
public class DownloadFilter extends GpuFilter {
    private final String downloadKey;

    public DownloadFilter(String downloadKey, int nameRes) {
        super(new GPUImageLookupFilter(), nameRes);
        this.downloadKey = downloadKey;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    @Override
    public void onInit() {
        GPUImageLookupFilter lookup = (GPUImageLookupFilter) getDelegate();
        if (lookup.getBitmap() == null || lookup.getBitmap().isRecycled()) {
            lookup.setBitmap(BitmapFactory.decodeFile(DownloadManager2.getFilterPath(downloadKey)));
        }
        super.onInit();
    }
}
