/*
 * Wraps an ARGB_8888 Android bitmap as a texture that can be both drawn into and filled with
 * pixels. bounds holds the full bitmap rectangle, which CanvasRenderContext uses as the source
 * when drawing it, and dispose recycles the bitmap.
 */
package com.ixvevio.drawing.canvas;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixvevio.core.framework.DisposableBase;
import com.ixvevio.drawing.common.ICanvasTexture2D;
import com.ixvevio.drawing.common.IPixelTexture2D;

final class CanvasTexture extends DisposableBase implements ICanvasTexture2D, IPixelTexture2D {
    final Bitmap bitmap;
    final Rect bounds;

    public CanvasTexture(int width, int height) {
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.bounds = new Rect(0, 0, width, height);
    }

    public CanvasTexture(Bitmap bitmap, RectF subtexture) {
        final int textureWidth = bitmap.getWidth();
        final int textureHeight = bitmap.getHeight();
        // subtexture is given as fractions of the source size: left 0.5 on a 200-pixel-wide bitmap
        // starts at x=100, and each product is truncated to int.
        this.bitmap = Bitmap.createBitmap(bitmap, (int)(textureWidth * subtexture.left), (int)(textureHeight * subtexture.top), (int)(textureWidth * subtexture.width()), (int)(textureHeight * subtexture.height()));
        this.bounds = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
    }

    @Override
    public final int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public final int getHeight() {
        return bitmap.getHeight();
    }

    public void dispose() {
        // Once recycled the bitmap cannot be drawn or written, so the texture must not be used
        // after dispose.
        bitmap.recycle();
    }
}
