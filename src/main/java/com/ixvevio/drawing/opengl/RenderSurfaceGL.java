/*
 * An Android view that renders through OpenGL ES 2.0 on demand. invalidateElement requests a
 * frame, the GL renderer draws the RenderSurfaceDrawable, and that drawable forwards to the
 * IRenderSurfaceRenderer currently set, but only when the license check made at construction
 * passed. Renderers are told when they are attached, detached and resized, and rendering pauses
 * and resumes as the view leaves and joins a window. Bitmap export draws the same drawable, so it
 * follows the same renderer and license gate.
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

public class RenderSurfaceGL extends GLSurfaceView implements IRenderSurface {
    
    private final IDrawable drawable;
    private final MyGLRenderer glRenderer;
    private IRenderSurfaceRenderer renderer;

    /**
     * Set once by LicenseValidator during configure; while it is false, nothing is drawn.
     */
    private boolean licensed;
    
    ///////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////////////////
    
    public RenderSurfaceGL(Context context) {
        super(context);
        drawable = new RenderSurfaceDrawable(this);
        glRenderer = new MyGLRenderer(drawable, getContext());
        configure();
    }

    public RenderSurfaceGL(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        drawable = new RenderSurfaceDrawable(this);
        glRenderer = new MyGLRenderer(drawable, getContext());
        configure();
    }
    
    private void configure()
    {
        // GLSurfaceView accepts the client version and config chooser only before its renderer is
        // set, and the render mode only after, so this order matters.
        setEGLContextClientVersion(2);
        // 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no stencil.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setRenderer(glRenderer);
        // Frames are drawn only on requestRender, which invalidateElement calls, rather than
        // continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        new LicenseValidator().validate(this);
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////
    // IRenderSurface
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void setRenderer(IRenderSurfaceRenderer renderer) {
        // Setting the same renderer again does nothing, so it is not detached and reattached.
        if (this.renderer == renderer) {
            return;
        }

        // The old renderer is detached before the field changes; passing null just detaches it.
        if (this.renderer != null) {
            this.renderer.onSurfaceDetached(this);
        }

        this.renderer = renderer;

        if (this.renderer != null) {
            this.renderer.onSurfaceAttached(this);
        }
    }

    @Override
    public void invalidateElement() {
        requestRender();
    }

    @Override
    public final boolean isPointWithinBounds(float x, float y) {
        return ViewUtil.isPointWithinBounds(this, x, y);
    }

    @Override
    public final boolean isPointWithinBounds(float x, float y, IHitTestable relativeTo) {
        return ViewUtil.isPointWithinBounds(this, x, y, relativeTo);
    }

    @Override
    public final boolean getBoundsRelativeTo(Rect rect, IHitTestable relativeTo) {
        return ViewUtil.getBoundsRelativeTo(this, relativeTo, rect);
    }

    @Override
    public final boolean getBoundsRelativeTo(RectF rect, IHitTestable relativeTo) {
        return ViewUtil.getBoundsRelativeTo(this, relativeTo, rect);
    }

    @Override
    public final boolean translatePoint(PointF point, IHitTestable relativeTo) {
        return ViewUtil.translatePoint(this, point, relativeTo);
    }

    @Override
    public final boolean supportsTransparency() {
        return false;
    }

    @Override
    public void exportToBitmap(Bitmap bitmap) {
        BitmapExporter.exportToBitmap(bitmap, getContext(), this.drawable);
    }

    @NonNull
    @Override
    public final View getView() {
        return this;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the current renderer hears of resizes; a renderer set later gets no catch-up call
        // here.
        if (renderer != null) {
            renderer.onSurfaceSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes GLSurfaceView's rendering whenever the view joins a window.
        onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Rendering is paused before the base class handles the detach.
        onPause();
        super.onDetachedFromWindow();
    }


    ///////////////////////////////////////////////////////////////////////////////////////
    // Private Classes
    ///////////////////////////////////////////////////////////////////////////////////////

    private static final class RenderSurfaceDrawable implements IDrawable {

        private final RenderSurfaceGL owner;

        private RenderSurfaceDrawable(RenderSurfaceGL owner) {
            this.owner = owner;
        }

        @Override
        public final void onDraw(IRenderContext2D renderContext2D, IAssetManager2D assetManager2D) {
            // Read once, so the null check and the call use the same renderer even if setRenderer
            // runs meanwhile.
            final IRenderSurfaceRenderer renderer = this.owner.renderer;
            if (renderer != null && this.owner.licensed) {
                try {
                    renderer.onDraw(renderContext2D, assetManager2D);
                } catch (Exception e) {
                    IxveVioDebugLogger.instance().handleException(e);
                }
            }
        }
    }

    private static final class LicenseValidator extends Credentials implements ILicenseProvider {

        @Override
        public void validate(Object object) {
            // Ignores objects of any other type; for a RenderSurfaceGL, stores the Credentials
            // license result in licensed.
            if (object instanceof RenderSurfaceGL) {
                final RenderSurfaceGL instance = (RenderSurfaceGL) object;
                instance.licensed = this.isLicenseValid();
            }
        }
    }
}
