/*
 * A path color that also reports stroke thickness, anti-aliasing and whether it has dashes.
 */
package com.ixvevio.drawing.common;

public interface IPen2D extends IPathColor {
    float getThickness();

    boolean getAntialised();

    boolean hasDashes();
}
