/*
 * A pen that draws with a TextureBrush. Colour code and transparency come from the brush,
 * disposing the pen disposes the brush too, and equality and hash add the brush to the PenBase
 * values.
 */
package com.ixvevio.drawing.opengl;

import com.ixvevio.drawing.common.PenStyle;

final class PenBrushGL extends PenBase {

    final TextureBrush textureBrush;

    PenBrushGL(PenStyle penStyle, TextureBrush textureBrush) {
        super(penStyle);

        this.textureBrush = textureBrush;
    }

    @Override
    public int getColorCode() {
        // TextureBrush has no colour code and throws UnsupportedOperationException, so this call
        // always throws.
        return this.textureBrush.getColorCode();
    }

    @Override
    public boolean isTransparent() {
        return this.textureBrush.isTransparent();
    }

    @Override
    public void dispose() {
        super.dispose();
        this.textureBrush.dispose();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PenBrushGL penBrushGl = (PenBrushGL) o;

        return textureBrush.equals(penBrushGl.textureBrush);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + textureBrush.hashCode();
        return result;
    }
}
