package com.ixvevio.drawing.common;

import com.ixvevio.core.framework.IDisposable;

/**
 * AssetManagerBase disposes every cached sprite when the manager itself is disposed.
 */
public interface ISprite2D extends IDisposable {
    int getWidth();
    int getHeight();
}
