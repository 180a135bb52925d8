/*
 * Tests RenderSurface placed in a real activity layout. It covers renderer attach, detach and size
 * callbacks, invalidation, and that a refused licence keeps the renderer from drawing both on
 * screen and into an exported bitmap. It also checks that edit mode draws from the view's own
 * top-left corner, and that hit tests and point translation use the laid-out bounds. setUp puts a
 * 300x300 sibling at the root's origin and the 100x50 surface at margin (30, 20). It then idles
 * the main looper so layout has run before any test reads geometry.
 */
package com.ixvevio.drawing.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ixvevio.drawing.common.IDrawable;
import com.ixvevio.drawing.common.RecordingRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderSurfaceTest {
    private Activity activity;
    private RenderSurface surface;
    private RenderSurface other;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume so the content views get
        // attached and laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        other = new RenderSurface(activity);
        surface = new RenderSurface(activity);
        // With these margins the surface occupies (30, 20) to (130, 70) in the root, which the
        // hit-test case relies on.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 50);
        params.leftMargin = 30;
        params.topMargin = 20;
        root.addView(other, new FrameLayout.LayoutParams(300, 300));
        root.addView(surface, params);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void attachesAndDetachesRenderersAndReportsSizes() {
        // A fresh surface outside the layout is used, since the helper lays it out itself and must
        // see the first size change.
        RecordingRenderer.assertAttachDetachAndSize(new RenderSurface(activity));
    }

    @Test
    public void invalidateElementAsksForARedraw() {
        // Clearing the flag first means only the invalidateElement call below can set it.
        shadowOf(surface).clearWasInvalidated();
        surface.invalidateElement();
        // Idling lets any invalidation posted to the main looper run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(surface).wasInvalidated());
    }

    @Test
    public void refusedLicenceKeepsTheRendererFromDrawing() {
        RecordingRenderer renderer = new RecordingRenderer();
        surface.setRenderer(renderer);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The bitmap starts fully transparent, so a pixel of 0 afterwards means nothing was
        // painted into it.
        bitmap.eraseColor(Color.TRANSPARENT);

        surface.exportToBitmap(bitmap);
        // Forcing a layout-driven draw as well covers the on-screen path, not just export.
        surface.invalidate();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(renderer.calls.contains("draw"));
        assertEquals(0, bitmap.getPixel(20, 15));
    }

    @Test
    public void editModeDrawsFromTheViewsOwnCornerWhereverItIsPlaced() throws Exception {
        // The anonymous subclass forces edit mode, which a test environment would not report
        // otherwise.
        RenderSurface editing = new RenderSurface(activity) {
            @Override
            public boolean isInEditMode() {
                return true;
            }
        };
        // The view sits at the same (30, 20) offset as the laid-out surface, yet the drawing is
        // expected at the bitmap's own corner.
        editing.layout(30, 20, 130, 70);
        editing.setRenderer(new DrawingExample.ExampleRenderer());
        // the surface's own drawable, driven as onDraw does once licensed
        Field field = RenderSurface.class.getDeclaredField("drawable");
        // Reflection reaches the private field, so renaming it makes getDeclaredField throw
        // NoSuchFieldException.
        field.setAccessible(true);
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        CanvasRenderContext context = new CanvasRenderContext();
        // The target is sized 100x50, exactly the view's own size.
        context.setTarget(new Canvas(bitmap), 100, 50);
        ((IDrawable) field.get(editing)).onDraw(context, new CanvasAssetManager());
        context.release();

        // Full alpha at (0, 0) shows the example renderer painted from the view's top-left, not
        // from its (30, 20) place in the parent.
        assertEquals(255, Color.alpha(bitmap.getPixel(0, 0)));
    }

    @Test
    public void hitTestsUseTheViewsRealGeometry() {
        Rect bounds = new Rect();
        // Because the sibling sits at the root origin, the surface's bounds relative to it equal
        // its layout rectangle.
        assertTrue(surface.getBoundsRelativeTo(bounds, other));
        assertEquals(new Rect(30, 20, 130, 70), bounds);
        assertTrue(surface.isPointWithinBounds(50, 25));
        // x = 150 lies past both the 100-pixel width and the right edge at 130, so the point is
        // outside either way.
        assertFalse(surface.isPointWithinBounds(150, 25));
        // Measured in the sibling's coordinates: (40, 30) falls inside 30..130 by 20..70, and (10,
        // 10) falls before the left and top edges.
        assertTrue(surface.isPointWithinBounds(40, 30, other));
        assertFalse(surface.isPointWithinBounds(10, 10, other));

        PointF point = new PointF(5, 5);
        // The point is moved into the sibling's coordinates by the surface's offset: (5, 5) plus
        // (30, 20) gives (35, 25).
        assertTrue(surface.translatePoint(point, other));
        assertEquals(new PointF(35, 25), point);
    }
}
