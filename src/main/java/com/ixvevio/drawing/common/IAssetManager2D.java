/*
 * A factory for pens, brushes, fonts and textures, plus a store of disposable resources keyed by
 * ResourceId. It is itself IDisposable, so it is disposed as a whole.
 */
package com.ixvevio.drawing.common;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.ixvevio.core.framework.IDisposable;

public interface IAssetManager2D extends IDisposable {
    IPen2D createPen(PenStyle penStyle);

    IPen2D createPen(PenStyle penStyle, float opacity);

    IBrush2D createBrush(BrushStyle brushStyle);

    IBrush2D createBrush(BrushStyle brushStyle, TextureMappingMode textureMappingMode);

    IBrush2D createBrush(BrushStyle brushStyle, TextureMappingMode textureMappingMode, float opacity);

    IFont createFont(FontStyle fontStyle);

    /**
     * AssetManagerBase implements this by calling the two-argument form with the rectangle
     * (0,0)-(1,1).
     */
    IPixelTexture2D createTexture(Bitmap bitmap);

    IPixelTexture2D createTexture(Bitmap bitmap, RectF rect);

    IPixelTexture2D createTexture(int width, int height);

    ICanvasTexture2D createCanvasTexture(int width, int height);

    IDisposable getResource(ResourceId resourceId);

    boolean hasResource(ResourceId resourceId);

    /**
     * In AssetManagerBase, a value already stored under the same id is handed to tryDispose.
     */
    void storeResource(ResourceId resourceId, IDisposable resource);

    void disposeResource(ResourceId resourceId);
}
