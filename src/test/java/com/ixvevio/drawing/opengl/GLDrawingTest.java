/*
 * Runs each drawing call of GLRenderContext2D inside a MyGLRenderer frame and compares the floats
 * left in the renderer's vertex buffers with hand-worked positions and second coordinates. Each
 * test passes draw a lambda. The renderer's drawable forwards to whatever frame holds at that
 * moment, so one renderer serves several frames per test and each assertion reads what the last
 * frame wrote. Positions are read from index 0 of the shared float view, and per-vertex texture,
 * fill, width or dash coordinates from SLICE1. Some anti-aliased and dashed texture-pen paths
 * write into slice3 and slice4 instead. Other cases check that batches too large for one pass are
 * split into chunks.
 */
package com.ixvevio.drawing.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static com.ixvevio.drawing.opengl.GLTestSupport.field;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixvevio.drawing.common.FontStyle;
import com.ixvevio.drawing.common.IAssetManager2D;
import com.ixvevio.drawing.common.IBrush2D;
import com.ixvevio.drawing.common.IDrawable;
import com.ixvevio.drawing.common.IPen2D;
import com.ixvevio.drawing.common.IPixelTexture2D;
import com.ixvevio.drawing.common.LinearGradientBrushStyle;
import com.ixvevio.drawing.common.LinearGradientPenStyle;
import com.ixvevio.drawing.common.SolidBrushStyle;
import com.ixvevio.drawing.common.SolidPenStyle;
import com.ixvevio.drawing.common.TextureBrushStyle;
import com.ixvevio.drawing.common.TextureMappingMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * Drives GLRenderContext2D as MyGLRenderer.draw hands it to a drawable, and reads back the
 * geometry the native library wrote into the renderer's vertex buffers. The viewport is 200x100.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GLDrawingTest {
    /** slice1 starts half way into the 4 MiB buffer */
    private static final int SLICE1 = 524288;
    /**
     * These are the texture coordinates of one quad in quad()'s vertex order, the same as quad(0,
     * 0, 1, 1): the triangles (0,0),(1,0),(0,1) and (0,1),(1,0),(1,1).
     */
    private static final float[] UNIT = {0, 0, 1, 0, 0, 1, 0, 1, 1, 0, 1, 1};

    private MyGLRenderer renderer;
    private IDrawable frame;

    @Before
    public void setUp() {
        // The lambda reads frame when the frame runs, so assigning frame just before draw picks
        // what that frame draws.
        renderer = new MyGLRenderer((c, a) -> frame.onDraw(c, a), RuntimeEnvironment.getApplication());
        // initialize must come before setViewport and draw. The 200x100 viewport is what
        // per-screen coordinates below are divided by.
        renderer.initialize();
        renderer.setViewport(200, 100);
    }

    private void draw(IDrawable drawable) {
        frame = drawable;
        // The buffers keep their contents after the frame, so the assertions that follow read what
        // this draw wrote.
        renderer.draw();
    }

    private VertexBufferSet buffers() {
        // The field is private, so it is fetched by reflection through GLTestSupport.field.
        return field(renderer, "vertexBuffers");
    }

    /** Floats of the native-order floatView, which slice0, slice1 and slice2 share. */
    private float[] floats(int first, int count) {
        float[] values = new float[count];
        FloatBuffer view = buffers().floatView;
        for (int i = 0; i < count; i++) {
            // The absolute get reads by index and leaves the view's position alone, so repeated
            // reads start from the same place.
            values[i] = view.get(first + i);
        }
        return values;
    }

    /** Floats of an unaligned slice, read through its own view, which is in native order too. */
    private static float[] nativeFloats(FloatBuffer slice, int count) {
        float[] values = new float[count];
        // The absolute bulk get copies from index 0 without moving the slice's position.
        slice.get(0, values);
        return values;
    }

    private static IPen2D pen(IAssetManager2D assets, boolean antiAliasing, float thickness, float[] dashes) {
        return assets.createPen(new SolidPenStyle(Color.RED, antiAliasing, thickness, dashes));
    }

    private static IPen2D gradientPen(IAssetManager2D assets, boolean antiAliasing, float[] dashes) {
        return assets.createPen(new LinearGradientPenStyle(
                new LinearGradientBrushStyle(0, 0, 1, 0, Color.RED, Color.BLUE), antiAliasing, 2, dashes));
    }

    private static IBrush2D textureBrush(IAssetManager2D assets, TextureMappingMode mode) {
        return assets.createBrush(new TextureBrushStyle(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), mode);
    }

    private static float[] quad(float l, float t, float r, float b) {
        // The quad is two triangles, (l,t),(r,t),(l,b) and then (l,b),(r,t),(r,b); UNIT follows
        // the same corner order.
        return new float[] {l, t, r, t, l, b, l, b, r, t, r, b};
    }

    // ---- lines with a solid pen

    @Test
    public void solidPenLinesAreCopiedOrBuiltAsQuadsWithGradientAndDashCoordinates() {
        // A thin, aliased solid line is copied unchanged: these 8 floats are two segments of two
        // points each.
        draw((c, a) -> c.drawLines(new float[] {1, 2, 3, 4, 5, 6, 7, 8}, 0, 8, pen(a, false, 1, null)));
        assertArrayEquals(new float[] {1, 2, 3, 4, 5, 6, 7, 8}, floats(0, 8), 0f);

        draw((c, a) -> c.drawLine(10, 10, 110, 10, pen(a, true, 4, null)));
        // With anti-aliasing and thickness 4, the line along y = 10 becomes a quad offset by half
        // the thickness, 2, to each side, so y runs from 8 to 12.
        assertArrayEquals(new float[] {10, 8, 10, 12, 110, 8, 110, 8, 10, 12, 110, 12}, floats(0, 12), 1e-4f);
        // The first coordinate of each pair is 0 on the y = 8 side and 1 on the y = 12 side. The
        // second stays 0 because there are no dashes.
        assertArrayEquals(new float[] {0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 1, 0}, floats(SLICE1, 12), 0f);

        draw((c, a) -> c.drawLine(0, 50, 100, 50, pen(a, false, 2, new float[] {10, 10})));
        // The dash coordinate is distance over the pattern length: the line is 100 long and the
        // pattern 10 + 10 = 20, so it ends at 100 / 20 = 5.
        assertArrayEquals(new float[] {0, 0, 1, 0, 0, 5, 0, 5, 1, 0, 1, 5}, floats(SLICE1, 12), 1e-4f);
    }

    @Test
    public void solidPenStripsJoinTheirSegmentsWithABevel() {
        // Half the thickness of 2 offsets each side by 1. The first segment spans y −1..1, the
        // second x 99..101, and the bevel fills the corner at (100, 0).
        draw((c, a) -> c.drawLinesStrip(new float[] {0, 0, 100, 0, 100, 100}, 0, 6, pen(a, true, 2, null)));
        // quad, bevel triangle on the outer side of the turn, quad
        assertArrayEquals(new float[] {0, -1, 0, 1, 100, -1, 100, -1, 0, 1, 100, 1,
                100, 0, 100, -1, 101, 0,
                101, 0, 99, 0, 101, 100, 101, 100, 99, 0, 99, 100}, floats(0, 30), 1e-4f);
        // Vertices 6 to 8 form the bevel. The joint vertex (100, 0) lies mid-width and gets 0.5,
        // while the outer corners sit on the 0 edge, like the quads' y = −1 side.
        assertArrayEquals(new float[] {0.5f, 0, 0, 0, 0, 0}, floats(SLICE1 + 12, 6), 0f);

        // dashed and anti-aliased: the dash coordinate runs on along the strip
        draw((c, a) -> c.drawLinesStrip(new float[] {0, 0, 100, 0, 100, 100}, 0, 6, pen(a, true, 2, new float[] {25, 25})));
        // With a 25 + 25 = 50 pattern, vertex 14, at (99, 100), ends the strip 200 along it: 200 /
        // 50 = 4.
        assertEquals(4f, floats(SLICE1 + 2 * 14, 2)[1], 1e-4f);
        // Vertex 13, at (99, 0), starts the second segment 100 along the strip: 100 / 50 = 2.
        assertEquals(2f, floats(SLICE1 + 2 * 13, 2)[1], 1e-4f);
    }

    // ---- lines with a texture pen

    @Test
    public void texturePenLinesCarryPerScreenFillCoordinates() {
        draw((c, a) -> c.drawLine(20, 50, 120, 50, gradientPen(a, false, null)));
        // Thickness 2 without anti-aliasing gives a quad from y 49 to 51 around the line at y =
        // 50.
        assertArrayEquals(new float[] {20, 49, 20, 51, 120, 49}, floats(0, 6), 1e-4f);
        // Per-screen fill coordinates are position over viewport: 20 / 200 = 0.1, 49 / 100 = 0.49,
        // 120 / 200 = 0.6.
        assertArrayEquals(new float[] {0.1f, 0.49f, 0.1f, 0.51f, 0.6f, 0.49f}, floats(SLICE1, 6), 1e-4f);

        draw((c, a) -> c.drawLinesStrip(new float[] {20, 50, 120, 50, 120, 90}, 0, 6, gradientPen(a, true, null)));
        VertexBufferSet buffers = buffers();
        assertArrayEquals(new float[] {20, 49, 20, 51, 120, 49}, floats(0, 6), 1e-4f);
        // With anti-aliasing, width coordinates go to slice3 and fill coordinates to slice4, both
        // read through their own views.
        assertArrayEquals(new float[] {0, 0, 1, 0, 0, 0}, nativeFloats(buffers.slice3, 6), 0f);
        assertArrayEquals(new float[] {0.1f, 0.49f, 0.1f, 0.51f, 0.6f, 0.49f}, nativeFloats(buffers.slice4, 6), 1e-4f);
        // Floats 12 to 17 are the bevel triangle at the turn (120, 50), whose outer corners lie at
        // y 49 and x 121.
        assertArrayEquals(new float[] {120, 50, 120, 49, 121, 50}, floats(12, 6), 1e-4f);

        draw((c, a) -> c.drawLine(20, 50, 120, 50, gradientPen(a, true, new float[] {10, 10})));
        // The dash coordinate in slice3 again ends at 100 / (10 + 10) = 5.
        assertArrayEquals(new float[] {0, 0, 1, 0, 0, 5, 0, 5, 1, 0, 1, 5}, nativeFloats(buffers().slice3, 12), 1e-4f);
    }

    @Test
    public void dashedTexturePenStripsAreDrawnAsStrips() {
        draw((c, a) -> c.drawLinesStrip(new float[] {20, 50, 120, 50, 120, 90}, 0, 6, gradientPen(a, false, new float[] {10, 10})));
        // the second segment continues the first, after the bevel at (120, 50)
        assertArrayEquals(new float[] {120, 50, 120, 49, 121, 50, 121, 50, 119, 50, 121, 90}, floats(12, 12), 1e-4f);
        // The second segment, 40 long, adds 40 / 20 = 2 to the 5 reached by the first 100, so its
        // dash coordinate runs from 5 to 7.
        float[] dash = nativeFloats(buffers().slice3, 30);
        assertArrayEquals(new float[] {0, 5, 1, 5, 0, 7, 0, 7, 1, 5, 1, 7}, Arrays.copyOfRange(dash, 18, 30), 1e-4f);
    }

    @Test
    public void longTexturePenLinesAreChunkedOnWholeSegments() {
        // 10000 vertical segments: one chunk and part of a second
        float[] segments = new float[40000];
        for (int i = 0; i < 10000; i++) {
            // Entries 4i + 1 stay 0 from array creation, so segment i runs from (i, 0) to (i, 10).
            segments[4 * i] = i;
            segments[4 * i + 2] = i;
            segments[4 * i + 3] = 10;
        }
        draw((c, a) -> c.drawLines(segments, 0, segments.length, gradientPen(a, true, null)));
        // the last chunk starts with segment 9708
        assertArrayEquals(new float[] {9709, 0, 9707, 0, 9709, 10}, floats(0, 6), 1e-4f);
    }

    @Test
    public void longTexturePenStripsAreChunkedLikeTheOtherStrips() {
        // a zigzag of 30000 points: a bevel at every point
        float[] points = new float[60000];
        for (int i = 0; i < 30000; i++) {
            points[2 * i] = i;
            // Even points sit at y = 0 and odd points at y = 10, so the strip turns at every
            // point.
            points[2 * i + 1] = (i % 2) * 10;
        }
        draw((c, a) -> c.drawLinesStrip(points, 0, points.length, gradientPen(a, false, null)));
        // the last chunk starts on point 29125, which the chunk before it ends on
        float length = (float) Math.sqrt(101);
        float nx = 10 / length, ny = 1 / length;
        assertArrayEquals(new float[] {29125 - nx, 10 - ny, 29125 + nx, 10 + ny}, floats(0, 4), 1e-3f);
    }

    // ---- rects

    @Test
    public void rectsBecomeOutlinesAndCornerQuads() {
        draw((c, a) -> c.drawRect(10, 20, 50, 60, pen(a, false, 2, null)));
        // Thickness 2 draws the rect as four lines. The horizontal edges are extended by half the
        // thickness at each end, top from x 9 to 51, to cover the corners. The vertical edges stay
        // between y 20 and 60.
        assertArrayEquals(new float[] {9, 20, 51, 20, 50, 20, 50, 60, 51, 60, 9, 60, 10, 60, 10, 20}, floats(0, 16), 0f);

        draw((c, a) -> c.fillRect(10, 20, 50, 60, a.createBrush(new SolidBrushStyle(Color.GREEN))));
        assertArrayEquals(quad(10, 20, 50, 60), floats(0, 12), 0f);

        draw((c, a) -> c.fillRect(10, 20, 50, 60, textureBrush(a, TextureMappingMode.PerPrimitive)));
        assertArrayEquals(quad(10, 20, 50, 60), floats(0, 12), 0f);
        // A per-primitive texture spans 0 to 1 across the filled rect.
        assertArrayEquals(UNIT, floats(SLICE1, 12), 0f);

        // reversed corners mirror the texture
        draw((c, a) -> c.drawTexture(a.createTexture(4, 4), 50, 20, 10, 60));
        // Corners are kept in the order given, not sorted, so u = 0 lands on x = 50 and u = 1 on x
        // = 10.
        assertArrayEquals(quad(50, 20, 10, 60), floats(0, 12), 0f);
        assertArrayEquals(UNIT, floats(SLICE1, 12), 0f);
    }

    @Test
    public void manyRectsAreChunkedSoTheLastRectIsWritten() {
        // rect i spans x from i to i + 1: 100000 fills are more than one chunk of 87381
        float[] rects = new float[400000];
        for (int i = 0; i < 100000; i++) {
            // Entries 4i + 1 stay 0, so rect i spans y 0 to 10.
            rects[4 * i] = i;
            rects[4 * i + 2] = i + 1;
            rects[4 * i + 3] = 10;
        }
        draw((c, a) -> c.fillRects(rects, 0, rects.length, a.createBrush(new SolidBrushStyle(Color.GREEN))));
        // Rect 99999 is quad 99999 − 87381 = 12618 of the second chunk. That chunk starts again at
        // index 0 with 12 floats per quad.
        assertArrayEquals(quad(99999, 0, 100000, 10), floats((99999 - 87381) * 12, 12), 0f);

        // 70000 outlines are more than one chunk of 65536
        draw((c, a) -> c.drawRects(rects, 0, 280000, pen(a, false, 2, null)));
        // Rect 69999 spans x 69999 to 70000, so its top edge is extended by 1 to run from 69998 to
        // 70001. Its vertical edges sit at 70000 and 69999, 16 floats per outline.
        assertArrayEquals(new float[] {69998, 0, 70001, 0, 70000, 0, 70000, 10, 70001, 10, 69998, 10, 69999, 10, 69999, 0},
                floats((69999 - 65536) * 16, 16), 0f);
    }

    // ---- ellipses

    @Test
    public void ellipsesAreMaskedQuadsAroundTheirCentres() {
        draw((c, a) -> c.drawEllipse(50, 50, 20, 10, a.createBrush(new SolidBrushStyle(Color.GREEN))));
        // The 20x10 ellipse at (50, 50) becomes a quad from 50 − 10 to 50 + 10 by 50 − 5 to 50 +
        // 5, and its mask coordinates run 0 to 1 across it.
        assertArrayEquals(quad(40, 45, 60, 55), floats(0, 12), 0f);
        assertArrayEquals(UNIT, floats(SLICE1, 12), 0f);

        // Offset 2 and count 2 take only the point (50, 50), so a single quad is written.
        draw((c, a) -> c.drawEllipses(new float[] {0, 0, 50, 50}, 2, 2, 20, 10, textureBrush(a, TextureMappingMode.PerScreen)));
        assertArrayEquals(quad(40, 45, 60, 55), floats(0, 12), 0f);
        // Per-screen texture coordinates are 40 / 200, 45 / 100, 60 / 200 and 55 / 100.
        assertArrayEquals(quad(0.2f, 0.45f, 0.3f, 0.55f), floats(SLICE1, 12), 1e-6f);

        draw((c, a) -> c.drawEllipse(50, 50, 20, 10, pen(a, false, 2, null), textureBrush(a, TextureMappingMode.PerPrimitive)));
        // the pen's ring is drawn first, the fill last, shrunk by the pen
        assertArrayEquals(quad(41, 46, 59, 54), floats(0, 12), 0f);
        assertArrayEquals(UNIT, floats(SLICE1, 12), 0f);

        draw((c, a) -> c.drawEllipse(50, 50, 20, 10, pen(a, false, 1, null)));
        float[] outline = floats(0, 40);
        // The outline starts at angle 0, the rightmost point (50 + 10, 50).
        assertArrayEquals(new float[] {60, 50}, new float[] {outline[0], outline[1]}, 0f);
        // 23 steps of 4 / (30π) × 360° stay below 360°: the 25th point closes the outline
        assertArrayEquals(new float[] {60, 50}, floats(48, 2), 0f);
        for (int i = 0; i < outline.length; i += 2) {
            // Each point is normalised by the radii 10 and 5, so it must satisfy x² + y² = 1
            // within 1e-3.
            float dx = (outline[i] - 50) / 10, dy = (outline[i + 1] - 50) / 5;
            assertEquals(1f, dx * dx + dy * dy, 1e-3f);
        }
    }

    // ---- triangle strips and paths

    @Test
    public void triangleStripsAndPathsKeepTheirPoints() {
        float[] strip = {10, 10, 60, 10, 10, 60, 60, 60};
        draw((c, a) -> c.drawTrianglesStrip(strip, 0, 8, a.createBrush(new SolidBrushStyle(Color.GREEN))));
        // A solid-brush strip is copied unchanged.
        assertArrayEquals(strip, floats(0, 8), 0f);

        draw((c, a) -> c.drawTrianglesStrip(strip, 0, 8, textureBrush(a, TextureMappingMode.PerPrimitive)));
        assertArrayEquals(strip, floats(0, 8), 0f);
        // These coordinates equal position over the 200x100 viewport, as 10 / 200 = 0.05 and 60 /
        // 100 = 0.6 show.
        assertArrayEquals(new float[] {0.05f, 0.1f, 0.3f, 0.1f, 0.05f, 0.6f, 0.3f, 0.6f}, floats(SLICE1, 8), 1e-6f);

        draw((c, a) -> c.beginTrianglesStrip(a.createBrush(new SolidBrushStyle(Color.GREEN)), 10, 10)
                .moveTo(60, 10).moveToPoints(strip, 4, 4).end());
        assertArrayEquals(strip, floats(0, 8), 0f);

        draw((c, a) -> c.beginLine(pen(a, false, 1, null), 1, 2).moveTo(3, 4).moveTo(5, 6).end());
        // The three points of the line builder are copied as they come, like drawLines with a
        // thin, aliased pen.
        assertArrayEquals(new float[] {1, 2, 3, 4, 5, 6}, floats(0, 6), 0f);
    }

    // ---- sprites and texture pixels

    @Test
    public void spritesTakeTheirTexturesSizeAndPixelsAreUploaded() {
        draw((c, a) -> c.drawSprite(a.createTexture(8, 4), 10, 20));
        // The sprite takes its texture's 8x4 size: x 10 to 18 and y 20 to 24.
        assertArrayEquals(quad(10, 20, 18, 24), floats(0, 12), 0f);
        assertArrayEquals(UNIT, floats(SLICE1, 12), 0f);

        draw((c, a) -> c.drawSprites(a.createCanvasTexture(6, 3), new float[] {10, 20, 30, 40}, 0, 4));
        // The second sprite, at (30, 40), is quad 1, so it starts at float 12 and spans the
        // texture's 6x3.
        assertArrayEquals(quad(30, 40, 36, 43), floats(12, 12), 0f);

        int[] pixels = {1, 2, 3, 4, 5, 6};
        draw((c, a) -> {
            IPixelTexture2D texture = a.createTexture(3, 2);
            c.setTexturePixels(texture, pixels, 0);
        });
        // The six pixels of a 3x2 texture are written in order into intView, so index 5 holds the
        // last, 6.
        assertEquals(6, buffers().intView.get(5));
        draw((c, a) -> c.setTexturePixels(a.createTexture(3, 2), 1, 0, 2, 1, new int[] {7, 8, 9}, 1));
        // Two values are copied starting at index 1 of the source, so 8 and 9 are written at the
        // start of intView.
        assertArrayEquals(new int[] {8, 9}, new int[] {buffers().intView.get(0), buffers().intView.get(1)});
    }

    // ---- text

    @Test
    public void textIsAQuadPerGlyphFromTheLabelsTopLeft() {
        // A one-element array carries the font out of the lambda, which can only capture
        // effectively final locals.
        OpenGLFont[] font = new OpenGLFont[1];
        draw((c, a) -> {
            font[0] = (OpenGLFont) a.createFont(new FontStyle(20, Color.BLACK));
            c.drawText(font[0], 10, 20, Color.BLACK, "AB");
        });
        GlyphAtlas atlas = font[0].atlas;
        int glyphA = atlas.characters.indexOf('A');
        float[] uv = atlas.glyphUvs;
        // The atlas keeps four floats per glyph (u, v, du, dv), indexed by the glyph's place in
        // characters. The extent times 1024, over the font's scale, gives the glyph's size in
        // pixels.
        float width = uv[4 * glyphA + 2] * 1024 / font[0].scale;
        float height = uv[4 * glyphA + 3] * 1024 / font[0].scale;
        assertArrayEquals(quad(10, 20, 10 + width, 20 + height), floats(0, 12), 1e-3f);
        float u = uv[4 * glyphA], v = uv[4 * glyphA + 1], du = uv[4 * glyphA + 2], dv = uv[4 * glyphA + 3];
        assertArrayEquals(quad(u, v, u + du, v + dv), floats(SLICE1, 12), 1e-6f);
        // The second glyph starts where the first quad ends, 10 plus A's width.
        assertEquals(10 + width, floats(12, 1)[0], 1e-3f);

        draw((c, a) -> c.beginTextDrawing(font[0], Color.RED).drawText(10, 20, "A").drawText(50, 70, "A").end());
        // Both labels go into one batch, so the second A is quad 1, placed from its own top-left
        // corner at (50, 70).
        assertArrayEquals(quad(50, 70, 50 + width, 70 + height), floats(12, 12), 1e-3f);
    }
}
