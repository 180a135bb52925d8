package com.ixvevio.drawing.common;

/**
 * Draws the points a path collected, count floats from start, with the path's pen or brush.
 */
public interface IDrawingContext {
    void draw(IRenderContext2D renderContext, IPathColor pathColor, float[] points, int start, int count);
}
