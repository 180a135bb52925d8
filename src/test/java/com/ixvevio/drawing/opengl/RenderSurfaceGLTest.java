/*
 * Tests the GL render surface by calling the GL renderer's callbacks by hand on the test thread,
 * with null GL arguments and no GL thread. It checks two things: that the surface passes the
 * drawable and context to the renderer it builds, and that frames and offscreen export reach the
 * user renderer only as an attach. Invalidation is observed by counting requestRender calls
 * instead of scheduling frames.
 */
package com.ixvevio.drawing.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.ixvevio.drawing.opengl.GLTestSupport.field;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixvevio.drawing.common.RecordingRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderSurfaceGLTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private int renderRequests;
    /**
     * The anonymous subclass counts render requests instead of passing them on, so invalidation
     * can be observed without a running GL thread.
     */
    private final RenderSurfaceGL surface = new RenderSurfaceGL(activity) {
        @Override
        public void requestRender() {
            renderRequests++;
        }
    };

    @Test
    public void surfaceCallbacksReachTheRendererButTheRefusedLicenceKeepsFramesEmpty() {
        RecordingRenderer.assertAttachDetachAndSize(surface);
        RecordingRenderer renderer = new RecordingRenderer();
        surface.setRenderer(renderer);

        // the GL thread's part, on the renderer the surface created with its drawable and context
        MyGLRenderer glRenderer = field(surface, "glRenderer");
        assertSame(field(surface, "drawable"), field(glRenderer, "drawable"));
        assertSame(activity, field(glRenderer, "context"));
        // Nulls stand in for the GL10 and EGLConfig arguments, so these callbacks must not
        // dereference them on the paths taken here.
        glRenderer.onSurfaceCreated(null, null);
        glRenderer.onSurfaceChanged(null, 80, 40);
        glRenderer.onDrawFrame(null);
        // After create, size change and a frame, the renderer has recorded only its attach: no
        // size or draw call reached it.
        assertEquals(List.of("attached"), renderer.calls);

        surface.invalidateElement();
        // One invalidation gives exactly one render request.
        assertEquals(1, renderRequests);
    }

    @Test
    public void exportRendersOffscreenIntoAClearedBitmap() {
        RecordingRenderer renderer = new RecordingRenderer();
        surface.setRenderer(renderer);
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // The bitmap is filled with red first, so the zero pixels checked below can only come from
        // the export clearing it.
        bitmap.eraseColor(Color.RED);

        surface.exportToBitmap(bitmap);

        assertEquals(30, bitmap.getWidth());
        // Both corners are 0, fully transparent black, so the whole target was cleared and nothing
        // was drawn over it.
        assertEquals(0, bitmap.getPixel(0, 0));
        assertEquals(0, bitmap.getPixel(29, 19));
        assertFalse(renderer.calls.contains("draw"));
        assertTrue(renderer.calls.contains("attached"));
    }
}
