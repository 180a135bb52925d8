/*
 * A chained path builder that begin starts with a color and a point, and that end finishes.
 */
package com.ixvevio.drawing.common;

public interface IPathDrawingContext {
    IPathDrawingContext begin(IPathColor pathColor, float x, float y);

    IPathDrawingContext moveTo(float x, float y);

    IPathDrawingContext moveToPoints(float[] points, int start, int count);

    void end();
}
