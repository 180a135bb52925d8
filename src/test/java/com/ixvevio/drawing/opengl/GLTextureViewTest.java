/*
 * Tests GLTextureView's surface texture listener. A render thread starts when the texture becomes
 * available, draws a requested frame at the view's size, and follows size changes. When the
 * texture is destroyed, it ends and releases the renderer's buffers. Other cases cover an exit
 * requested before the thread runs, the shared attach, detach and size check, and exporting into a
 * bitmap. Frames are advanced by stepping the paused Choreographer from the test thread while the
 * render thread works. The checks therefore poll until the render thread's state catches up.
 */
package com.ixvevio.drawing.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ixvevio.drawing.opengl.GLTestSupport.field;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;


import com.ixvevio.drawing.common.RecordingRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GLTextureViewTest {
    private GLTextureView view;
    private MyGLRenderer glRenderer;

    @Before
    public void setUp() {
        // paused, the listener's self-posting frame callback runs once per 16 ms step
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new GLTextureView(activity);
        // The private renderer is read by reflection so the tests can inspect its viewport and
        // matrix.
        glRenderer = field(view, "glRenderer");
    }

    @After
    public void tearDown() {
        // The paused flag is static in ShadowChoreographer, so it is reset to keep later tests
        // from running with a paused Choreographer.
        ShadowChoreographer.setPaused(false);
    }

    /** Steps the main looper frame by frame until the condition holds on the render thread. */
    private static void frameUntil(BooleanSupplier condition) throws InterruptedException {
        // This tries up to 500 steps. Each advances the main looper 16 ms so the posted frame
        // callback fires, then sleeps 10 ms to give the render thread time. If the condition never
        // holds, the assertion after the loop fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private float[] matrix() {
        return field(glRenderer, "mvpMatrix");
    }

    @Test
    public void renderThreadDrawsRequestedFramesAtTheViewsSizeAndEndsWithTheSurface() throws Exception {
        RecordingRenderer renderer = new RecordingRenderer();
        view.setRenderer(renderer);
        TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
        // A SurfaceTexture with texture name 0 is enough to hand the listener a surface.
        SurfaceTexture texture = new SurfaceTexture(0);

        // Calling the listener by hand, as TextureView would, is what starts the render thread.
        listener.onSurfaceTextureAvailable(texture, 80, 40);
        RenderThread thread = field(listener, "renderThread");
        assertTrue(thread.isAlive());
        view.invalidateElement();
        // the frame is drawn with the pixel-to-clip scale of the view's size
        frameUntil(() -> glRenderer.viewportWidth == 80 && matrix()[0] == 2f / 80);
        assertEquals(40f, glRenderer.viewportHeight, 0f);

        listener.onSurfaceTextureSizeChanged(texture, 60, 30);
        frameUntil(() -> glRenderer.viewportWidth == 60 && matrix()[0] == 2f / 60);
        // Once the frame for 60x30 is drawn, needsRedraw is cleared, so the request was consumed.
        assertFalse(((RenderSurfaceListener) listener).needsRedraw);

        // Returning false tells TextureView not to release the SurfaceTexture itself. The thread
        // must still end within 5 s, and vertexBuffers must be null afterwards.
        assertFalse(listener.onSurfaceTextureDestroyed(texture));
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertNull(field(glRenderer, "vertexBuffers"));
        // the licence stand-in refuses: the caller's renderer never drew
        assertEquals(List.of("attached"), renderer.calls);
    }

    @Test
    public void exitRequestedBeforeTheRenderThreadRunsStillEndsIt() throws Exception {
        RenderThread thread = new RenderThread((RenderSurfaceListener) view.getSurfaceTextureListener(), new SurfaceTexture(0));
        // The exit is requested before start, so the thread's loop must notice it on its first
        // check and end within the 5 s join.
        thread.requestExit();
        thread.start();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void surfaceCallbacksReachTheRendererAndExportGivesAClearedBitmap() {
        // The helper lays the view out at 80x40 and clears its renderer, so a fresh renderer is
        // set for the export check.
        RecordingRenderer.assertAttachDetachAndSize(view);
        RecordingRenderer renderer = new RecordingRenderer();
        view.setRenderer(renderer);

        Bitmap bitmap = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
        // The bitmap is filled blue first, so 0 at both corners shows export cleared it rather
        // than leaving it as it was.
        bitmap.eraseColor(Color.BLUE);
        view.exportToBitmap(bitmap);

        // The renderer only saw the attach: exporting called neither draw nor frameEnd.
        assertEquals(List.of("attached"), renderer.calls);
        assertEquals(24, bitmap.getWidth());
        assertEquals(0, bitmap.getPixel(0, 0));
        assertEquals(0, bitmap.getPixel(23, 11));
    }
}
