package com.ixvevio.drawing.common;

import com.ixvevio.core.framework.IDisposable;

/**
 * What a path is stroked or filled with: a pen or a brush.
 */
public interface IPathColor extends IDisposable {
    int getColorCode();

    boolean isTransparent();
}
