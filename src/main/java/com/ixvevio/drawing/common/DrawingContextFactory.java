package com.ixvevio.drawing.common;

/**
 * The drawing contexts that path drawing ends with: a lines strip stroked with the pen, or a
 * triangles strip filled with the brush.
 */
public final class DrawingContextFactory {
    public static final IDrawingContext LINES_STRIP_DRAWING_CONTEXT = new IDrawingContext() {
        @Override
        public void draw(IRenderContext2D renderContext, IPathColor pathColor, float[] points, int start, int count) {
            renderContext.drawLinesStrip(points, start, count, (IPen2D) pathColor);
        }
    };

    public static final IDrawingContext TRIANGLES_STRIP_DRAWING_CONTEXT = new IDrawingContext() {
        @Override
        public void draw(IRenderContext2D renderContext, IPathColor pathColor, float[] points, int start, int count) {
            renderContext.drawTrianglesStrip(points, start, count, (IBrush2D) pathColor);
        }
    };
}
