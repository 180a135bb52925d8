/*
 * Drives MyGLRenderer through both the GLSurfaceView-style callbacks and the direct calls
 * initialize, setViewport, draw and release, with GL going to Robolectric. The drawable captures
 * the context and asset manager each frame. The renderer's lambda reads that field at call time,
 * so a test can swap it before drawing. The cases cover buffer pool growth and byte order, the
 * resources created for a surface, and pen caching within one initialisation. They also check that
 * save and restore undo translation, clip, scale and rotation on the renderer's own state.
 */
package com.ixvevio.drawing.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.ixvevio.drawing.opengl.GLTestSupport.field;

import com.ixvevio.drawing.common.IAssetManager2D;
import com.ixvevio.drawing.common.IDrawable;
import com.ixvevio.drawing.common.IPen2D;
import com.ixvevio.drawing.common.IRenderContext2D;
import com.ixvevio.drawing.common.SolidPenStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MyGLRenderer driven as the GL thread drives it; GL calls go to Robolectric's no-op GL.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGLRendererTest {
    private IRenderContext2D context;
    private IAssetManager2D assets;
    private IDrawable drawable = (c, a) -> {
        context = c;
        assets = a;
    };
    /**
     * The lambda reads drawable only when a frame runs, so assigning drawable later still takes
     * effect.
     */
    private final MyGLRenderer renderer = new MyGLRenderer((c, a) -> drawable.onDraw(c, a), RuntimeEnvironment.getApplication());

    @Test
    public void bufferPoolHoldsRequestsAboveItsCapAndWritesInNativeOrder() {
        GlBufferPool pool = new GlBufferPool();
        // Reserving 100000 quads must grow the pool's floats to at least 100000 × 18 values, even
        // past the pool's usual cap.
        pool.reserveQuads(100000);
        assertTrue(pool.floats.capacity() >= 100000 * 18);
        pool.slice0.put(0, 1.5f);
        // A value written through slice0 at index 0 is read back from floats at index 0, so the
        // two share storage and byte order.
        assertEquals(1.5f, pool.floats.get(0), 0f);
    }

    @Test
    public void framesHandTheDrawableTheContextAndResourcesAcrossReinitialisation() {
        // The callbacks are called as GLSurfaceView would call them, with null GL and config
        // arguments.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 100, 50);
        assertNotNull(field(renderer, "vertexBuffers"));
        // Texture and program ids above 0 show these resources were created during surface setup.
        assertTrue(((PixelTexture2D) field(renderer, "gradientTexture")).textureId > 0);
        assertTrue(((PixelTexture2D) field(renderer, "circleTexture")).textureId > 0);
        assertTrue(((ShaderProgram) field(renderer, "dashedTextureProgram")).programId > 0);

        renderer.onDrawFrame(null);
        assertTrue(context instanceof GLRenderContext2D);
        assertTrue(assets instanceof OpenGLResourceManager);
        assertEquals(100, context.getViewportWidth());
        assertEquals(50, context.getViewportHeight());
        IPen2D pen = assets.createPen(SolidPenStyle.DEFAULT_PEN_STYLE);
        // The same style yields the same pen instance, so pens are cached while the renderer stays
        // initialised.
        assertSame(pen, assets.createPen(SolidPenStyle.DEFAULT_PEN_STYLE));

        renderer.release();
        assertNull(field(renderer, "vertexBuffers"));
        // A second release after the buffers are gone must not throw.
        renderer.release();

        renderer.initialize();
        renderer.setViewport(80, 40);
        renderer.draw();
        assertEquals(80, context.getViewportWidth());
        // After release and initialize, the cache starts empty, so the same style gives a new pen.
        assertNotSame(pen, assets.createPen(SolidPenStyle.DEFAULT_PEN_STYLE));
    }

    @Test
    public void contextStateIsSavedAndRestoredOnTheRendererStacks() {
        renderer.initialize();
        renderer.setViewport(100, 50);
        // These arrays are read once and watched as the frame runs, which works because the
        // renderer changes them in place.
        int[] scissor = field(renderer, "scissorRect");
        float[] matrix = field(renderer, "mvpMatrix");
        drawable = (c, a) -> {
            // A copy of the matrix is kept from the frame's start, to compare after both restores.
            float[] frameMatrix = matrix.clone();
            assertArrayEquals(new int[] {0, 0, 100, 50}, scissor);

            c.save();
            c.translate(10, 20);
            c.setClipRect(5, 5, 25, 15);
            // x moves with the translation; y is flipped to GL's bottom-left origin
            assertArrayEquals(new int[] {15, 15, 20, 10}, scissor);
            c.save();
            c.scale(2, 2);
            c.rotate(90);
            // rotate takes 90 degrees and the renderer stores π / 2 radians.
            assertEquals((float) Math.PI / 2, (float) field(renderer, "rotation"), 1e-6f);
            c.restore();
            // The inner restore undoes the scale and rotation but keeps the outer (10, 20)
            // translation.
            assertArrayEquals(new float[] {10, 20}, renderer.getTranslation(), 0f);
            assertEquals(0f, (float) field(renderer, "rotation"), 0f);
            c.restore();

            // The outer restore returns the scissor to the full 100x50 viewport, the translation
            // to zero, and the matrix to its value at the frame's start.
            assertArrayEquals(new int[] {0, 0, 100, 50}, scissor);
            assertArrayEquals(new float[] {0, 0}, renderer.getTranslation(), 0f);
            assertArrayEquals(frameMatrix, matrix, 0f);
            // context is assigned only after every check in the lambda has passed, so the
            // assertNotNull below proves the lambda ran to its end.
            context = c;
        };
        renderer.draw();
        assertNotNull(context);
    }
}
