package com.prisario.photoeditor.myview.paint;

/**
 * What a stroke draws: the finger's path, or a shape from where it went down to where it is.
 */
public enum ShapeType {
    HAND_WRITE, LINE, HOLLOW_ROUND_RECT, HOLLOW_OVAL, ARROW
}
