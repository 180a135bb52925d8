package com.ixvevio.drawing.common;

/**
 * A path color that fills shapes.
 */
public interface IBrush2D extends IPathColor {
}
