/*
 * Hosts OpenGL ES 2 drawing in a GLSurfaceView that renders only on request: MyGLRenderer calls
 * SurfaceDrawable, which forwards each frame to the attached IRenderSurfaceRenderer when the
 * license flag is set. invalidateElement requests a render, the GL thread is resumed on window
 * attach and paused on detach, and losing the surface queues a release of glRenderer on that
 * thread. Size changes and renderer swaps go to the attached renderer, hit testing goes to
 * ViewUtil, and transparency is reported as unsupported.
 */
package com.ixvevio.drawing.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import com.ixvevio.core.framework.IHitTestable;
import com.ixvevio.core.licensing.Credentials;
import com.ixvevio.core.licensing.ILicenseProvider;
import com.ixvevio.core.utility.IxveVioDebugLogger;
import com.ixvevio.core.utility.ViewUtil;
import com.ixvevio.drawing.common.IAssetManager2D;
import com.ixvevio.drawing.common.IDrawable;
import com.ixvevio.drawing.common.IRenderContext2D;
import com.ixvevio.drawing.common.IRenderSurface;
import com.ixvevio.drawing.common.IRenderSurfaceRenderer;

public class RenderSurfaceGL extends GLSurfaceView implements IRenderSurface
{
    private final IDrawable drawable = new SurfaceDrawable(this);
    private final MyGLRenderer glRenderer = new MyGLRenderer(drawable);

    private IRenderSurfaceRenderer renderer;
    private boolean licensed;

    public RenderSurfaceGL(Context context)
    {
        super(context);
        init();
    }

    public RenderSurfaceGL(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        // GLSurfaceView needs the client version and config chooser set before its setRenderer,
        // and setRenderMode after it, so these steps must stay in this order.
        setEGLContextClientVersion(2);
        // Asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil; the holder
        // format is then set to the matching RGBA_8888.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        // This is GLSurfaceView's setRenderer(Renderer), not the IRenderSurfaceRenderer overload
        // below; it starts the GL thread with glRenderer.
        setRenderer(glRenderer);

        // Frames are drawn only when requestRender is called, which invalidateElement does.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Sets licensed once; while it stays false, SurfaceDrawable draws nothing.
        new SurfaceLicenseValidator().validate(this);
    }

    public void invalidateElement()
    {
        requestRender();
    }

    public final boolean isPointWithinBounds(float x, float y)
    {
        return ViewUtil.isPointWithinBounds(this, x, y);
    }

    public final boolean isPointWithinBounds(float x, float y, IHitTestable ancestor)
    {
        return ViewUtil.isPointWithinBounds(this, x, y, ancestor);
    }

    public final boolean getBoundsRelativeTo(Rect dstRect, IHitTestable ancestor)
    {
        return ViewUtil.getBoundsRelativeTo(this, ancestor, dstRect);
    }

    public final boolean getBoundsRelativeTo(RectF dstRect, IHitTestable ancestor)
    {
        return ViewUtil.getBoundsRelativeTo(this, ancestor, dstRect);
    }

    public final boolean translatePoint(PointF point, IHitTestable ancestor)
    {
        return ViewUtil.translatePoint(this, point, ancestor);
    }

    @NonNull
    public final View getView()
    {
        return this;
    }

    @Override
    public void setRenderer(IRenderSurfaceRenderer r)
    {
        // The same renderer again is a no-op; otherwise the old one is detached before the new one
        // is attached, and null only detaches.
        if (renderer == r)
            return;

        if (renderer != null)
            renderer.onSurfaceDetached(this);

        renderer = r;

        if (renderer != null)
            renderer.onSurfaceAttached(this);
    }

    @Override
    public final boolean supportsTransparency()
    {
        return false;
    }

    @Override
    public void exportToBitmap(Bitmap bitmap)
    {
        // Uses the same drawable as on-screen frames, so export follows the same renderer and
        // license checks.
        BitmapExporter.exportToBitmap(bitmap, drawable);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if (renderer != null)
            renderer.onSurfaceSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Ties the GL thread's resume and pause to window attach and detach instead of an outside
        // lifecycle.
        onResume();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Paused before the base detach runs, the mirror image of the attach order.
        onPause();
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Queued before the base handling so release runs on the GL thread rather than on the
        // thread delivering this callback.
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                glRenderer.release();
            }
        });

        super.surfaceDestroyed(holder);
    }

    private static final class SurfaceDrawable implements IDrawable
    {
        private final RenderSurfaceGL surface;

        private SurfaceDrawable(RenderSurfaceGL surface)
        {
            this.surface = surface;
        }

        @Override
        public final void onDraw(IRenderContext2D renderContext2D, IAssetManager2D assetManager)
        {
            // Read once so the null check and the call see the same renderer if setRenderer runs
            // meanwhile.
            final IRenderSurfaceRenderer renderer = this.surface.renderer;

            if (renderer != null && this.surface.licensed)
            {
                try
                {
                    renderer.onDraw(renderContext2D, assetManager);
                }
                catch (Exception e)
                {
                    // A failing renderer is logged and swallowed rather than thrown out of the GL
                    // frame.
                    IxveVioDebugLogger.instance().handleException(e);
                }
            }
        }
    }

    private static final class SurfaceLicenseValidator extends Credentials implements ILicenseProvider
    {
        public void validate(Object target)
        {
            if (target instanceof RenderSurfaceGL)
            {
                ((RenderSurfaceGL) target).licensed = isLicenseValid();
            }
        }
    }
}
