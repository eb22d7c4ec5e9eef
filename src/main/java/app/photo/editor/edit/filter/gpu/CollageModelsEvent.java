package app.photo.editor.edit.filter.gpu;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * A group of filters applied one after the other, in list order.
 */
public class CollageModelsEvent extends GpuFilter {
    private final List<GpuFilter> filters;

    public CollageModelsEvent(List<GpuFilter> filters) {
        super(new GPUImageFilterGroup(new ArrayList<GPUImageFilter>(filters)), -1);
        this.filters = filters;
    }

    public List<GpuFilter> getFilters() {
        return filters;
    }
}
