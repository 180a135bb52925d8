package com.ixvevio.drawing.common;

/**
 * Draws many texts of one font and color: begin, drawText for each, then end.
 */
public interface ITextDrawingContext {
    ITextDrawingContext begin(IFont font, int colorCode);

    ITextDrawingContext drawText(float x, float y, String text);

    void end();
}
