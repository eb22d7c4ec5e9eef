package com.prisario.photoeditor.myview.paint.core;

/**
 * The drawing surface as its listener sees it: the stroke size, in picture pixels, and the size
 * of one screen dp in picture pixels.
 */
public interface BrushStroke {
    void setSize(float size);

    float getSize();

    float getUnitSize();
}
