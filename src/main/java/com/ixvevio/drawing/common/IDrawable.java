package com.ixvevio.drawing.common;

/**
 * Draws itself with the given context and assets.
 */
public interface IDrawable {
    void onDraw(IRenderContext2D renderContext, IAssetManager2D assetManager);
}
