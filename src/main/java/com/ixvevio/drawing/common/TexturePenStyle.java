/*
 * Strokes with a texture: thickness, anti-aliasing and dashes come from PenStyle, while
 * visibility, color, equality and hashing also defer to the wrapped TextureBrushStyle.
 */
package com.ixvevio.drawing.common;

public class TexturePenStyle extends PenStyle
{
    public final TextureBrushStyle textureBrushStyle;

    public TexturePenStyle(TextureBrushStyle textureBrushStyle, boolean antiAliasing, float thickness, float[] strokeDashArray)
    {
        super(antiAliasing, thickness, strokeDashArray);

        this.textureBrushStyle = textureBrushStyle;
    }

    @Override
    public boolean isVisible()
    {
        // TextureBrushStyle.isVisible always returns true, so this reduces to the base pen's
        // visibility.
        return super.isVisible() && textureBrushStyle.isVisible();
    }

    @Override
    public int getColor()
    {
        // The texture's top-left pixel, as TextureBrushStyle reports it.
        return textureBrushStyle.getColor();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        if (!super.equals(o))
            return false;

        TexturePenStyle that = (TexturePenStyle) o;

        return textureBrushStyle.equals(that.textureBrushStyle);
    }

    @Override
    public int hashCode()
    {
        // Combines the base and texture hashes the way SolidPenStyle combines its color, so pens
        // that are equal hash alike.
        return 31 * super.hashCode() + textureBrushStyle.hashCode();
    }
}
