package com.ixvevio.drawing.canvas;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.ixvevio.drawing.common.FontStyle;
import com.ixvevio.drawing.common.IAssetManager2D;
import com.ixvevio.drawing.common.IRenderContext2D;
import com.ixvevio.drawing.common.IRenderSurface;
import com.ixvevio.drawing.common.IRenderSurfaceRenderer;
import com.ixvevio.drawing.common.LinearGradientBrushStyle;
import com.ixvevio.drawing.common.SolidBrushStyle;
import com.ixvevio.drawing.common.SolidPenStyle;
import com.ixvevio.drawing.utility.RenderedMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's example, runnable: mvn -B test -Dtest=DrawingExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingExample {
    /** A caller's renderer: a few shapes and a text. */
    static final class ExampleRenderer implements IRenderSurfaceRenderer {
        int frames;

        @Override
        public void onDraw(IRenderContext2D context, IAssetManager2D assets) {
            frames++;
            context.fillRect(0, 0, context.getViewportWidth(), context.getViewportHeight(),
                    assets.createBrush(new LinearGradientBrushStyle(0, 0, 1, 1, Color.WHITE, Color.LTGRAY)));
            context.drawEllipse(80, 100, 100, 100,
                    assets.createPen(new SolidPenStyle(Color.BLACK, true, 3, null)),
                    assets.createBrush(new SolidBrushStyle(Color.RED)));
            context.drawLinesStrip(new float[] {150, 150, 200, 50, 250, 150}, 0, 6,
                    assets.createPen(new SolidPenStyle(Color.BLUE, true, 4, new float[] {12, 6})));
            context.drawText(assets.createFont(new FontStyle(24, Color.BLACK)), 150, 160, Color.BLACK, "Hello");
        }

        @Override
        public void onSurfaceAttached(IRenderSurface surface) {
        }

        @Override
        public void onSurfaceDetached(IRenderSurface surface) {
        }

        @Override
        public void onSurfaceSizeChanged(int w, int h, int oldW, int oldH) {
        }

        @Override
        public void onFrameDrawEnd(RenderedMessage message) {
        }
    }

    @Test
    public void run() throws Exception {
        ExampleRenderer renderer = new ExampleRenderer();

        // The host's part: the real surface in an Activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RenderSurface surface = new RenderSurface(activity);
        activity.setContentView(surface);
        surface.setRenderer(renderer);
        surface.exportToBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        System.out.println("RenderSurface drew " + renderer.frames + " frames: the licence stand-in refuses.");

        // Behind the check: the same renderer drawn as RenderSurface.onDraw does once licensed.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        CanvasRenderContext context = new CanvasRenderContext();
        CanvasAssetManager assets = new CanvasAssetManager();
        context.setTarget(new Canvas(bitmap), 300, 200);
        renderer.onDraw(context, assets);
        context.release();
        assets.dispose();

        File file = new File("target/drawing-example.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn behind the check into " + file.getPath());
    }
}
