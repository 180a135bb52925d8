/*
 * Fills with a bitmap stretched over each target rectangle: initPaint builds a clamped
 * BitmapShader whose local matrix maps the whole bitmap onto that rectangle, while visibility,
 * color, equality and hashing follow the bitmap.
 */
package com.ixvevio.drawing.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public class TextureBrushStyle extends BrushStyle
{
    public final Bitmap texture;

    private final Matrix matrix = new Matrix();

    public TextureBrushStyle(Bitmap texture)
    {
        this.texture = texture;
    }

    @Override
    public boolean isVisible()
    {
        return true;
    }

    @Override
    public int getColor()
    {
        return texture.getPixel(0, 0);
    }

    @Override
    public void initPaint(Paint paint, int x, int y, int width, int height)
    {
        final BitmapShader shader = new BitmapShader(texture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        final float w = texture.getWidth();
        final float h = texture.getHeight();

        // stretch the texture over the target rect placed at (x, y)
        matrix.setTranslate(x, y);
        // Translate then preScale means bitmap pixels are scaled first and shifted after: a 100×50
        // bitmap drawn into a 200×200 rect at (10, 20) gets factors 2 and 4, so its far corner
        // (100, 50) lands at (210, 220); w and h are floats, so the ratios are not cut by integer
        // division.
        matrix.preScale(width / w, height / h);

        shader.setLocalMatrix(matrix);

        paint.setShader(shader);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TextureBrushStyle that = (TextureBrushStyle) o;

        return texture.equals(that.texture);
    }

    @Override
    public int hashCode()
    {
        return texture.hashCode();
    }
}
