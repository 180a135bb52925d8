/*
 * Brush style that fills with a bitmap stretched to the target rectangle, clamping edge pixels
 * rather than repeating them; two styles are equal when their bitmaps are equal by Bitmap.equals.
 */
package com.ixvevio.drawing.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public class TextureBrushStyle extends BrushStyle {
    public final Bitmap texture;
    /**
     * Reset by setScale on every initPaint call, so scales from earlier calls don't accumulate.
     */
    private final Matrix shaderMatrix = new Matrix();

    public TextureBrushStyle(Bitmap texture) {
        this.texture = texture;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getColor() {
        // Samples the top-left pixel, so the bitmap must be at least one pixel in each direction.
        return texture.getPixel(0, 0);
    }

    @Override
    public void initPaint(Paint paint, int x, int y, int width, int height) {
        BitmapShader shader = new BitmapShader(texture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        final float textureWidth = texture.getWidth();
        final float textureHeight = texture.getHeight();
        // For example, a 64 by 32 texture filling a 128 by 128 rectangle gives a scale of 2 by 4.
        final float scaleX = width / textureWidth;
        final float scaleY = height / textureHeight;

        // scale the texture to the target size, then move it to the target position
        shaderMatrix.setScale(scaleX, scaleY);
        shaderMatrix.postTranslate(x, y);

        shader.setLocalMatrix(shaderMatrix);

        paint.setShader(shader);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TextureBrushStyle that = (TextureBrushStyle) o;

        return texture.equals(that.texture);
    }

    @Override
    public int hashCode() {
        return texture.hashCode();
    }
}
