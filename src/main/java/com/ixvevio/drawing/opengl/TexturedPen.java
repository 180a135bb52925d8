/*
 * Pen whose stroke paints with a TextureBrush. Transparency and disposal come from the brush, and
 * getColorCode throws just as the brush's does.
 */
package com.ixvevio.drawing.opengl;

import com.ixvevio.drawing.common.PenStyle;

final class TexturedPen extends AbstractPen {
    final TextureBrush brush;

    TexturedPen(PenStyle style, TextureBrush brush) {
        super(style);
        this.brush = brush;
    }

    @Override
    public int getColorCode() {
        return this.brush.getColorCode();
    }

    @Override
    public boolean isTransparent() {
        return brush.transparent;
    }

    @Override
    public void dispose() {
        brush.dispose();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, equal base-pen state and an equal brush. hashCode mixes
        // the same two parts with 31, so equal pens hash alike.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TexturedPen that = (TexturedPen) o;

        return brush.equals(that.brush);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + brush.hashCode();
        return result;
    }
}
