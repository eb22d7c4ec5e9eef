package com.prisario.photoeditor.entity;

import android.content.Context;

import app.photo.editor.edit.filter.gpu.GpuFilter;

/**
 * A photo placed in a collage cell. The path can change (crop and mosaic give a new file) while
 * the original path stays the one picked. The cell's look is kept here too: its filter, its
 * adjustments (a filter group) and its rotation and flips, so they survive a change of template.
 */
public class CollagePhoto extends Photo {
    private String originalPath;
    private GpuFilter filter;
    private GpuFilter adjustFilter;
    private int rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;

    public CollagePhoto(Context context, Photo photo) {
        super(photo.path, photo.dateTaken, photo.title, photo.uri);
        this.originalPath = photo.path;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The filter chosen from the filter list, or null for none.
     */
    public GpuFilter getFilter() {
        return filter;
    }

    public void setFilter(GpuFilter filter) {
        this.filter = filter;
    }

    /**
     * The adjustments as one filter group (CollageModelsEvent), or null while none was made.
     */
    public GpuFilter getAdjustFilter() {
        return adjustFilter;
    }

    public void setAdjustFilter(GpuFilter adjustFilter) {
        this.adjustFilter = adjustFilter;
    }

    /**
     * Clockwise, in steps of 90 degrees: 0, 90, 180 or 270.
     */
    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }
}
