/*
 * A TextureView that acts as a render surface. Each constructor chains a DrawableWrapper, a
 * MyGLRenderer that draws it, and a RenderSurfaceListener, then registers the listener and checks
 * the license. invalidateElement only raises the listener's needsRedraw flag, which
 * RenderThread.requestRender reads and clears. Drawing reaches the IRenderSurfaceRenderer only
 * through DrawableWrapper, which skips it unless a renderer is set and the license check passed.
 * setRenderer swaps renderers with detach and attach callbacks, and exportToBitmap draws the same
 * wrapper into a bitmap.
 */
package com.ixvevio.drawing.opengl;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;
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

public class GLTextureView extends TextureView implements IRenderSurface {
    private final MyGLRenderer glRenderer;
    private final RenderSurfaceListener surfaceListener;
    private final IDrawable drawable;

    /**
     * Volatile so that DrawableWrapper.onDraw sees the renderer most recently passed to
     * setRenderer.
     */
    private volatile IRenderSurfaceRenderer renderer;
    /**
     * Set once by LicenseValidator during construction; while it is false, nothing is drawn.
     */
    private boolean licensed;

    public GLTextureView(Context context) {
        super(context);

        drawable = new DrawableWrapper(this);
        glRenderer = new MyGLRenderer(drawable, context);
        surfaceListener = new RenderSurfaceListener(glRenderer);

        initView();
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        drawable = new DrawableWrapper(this);
        glRenderer = new MyGLRenderer(drawable, context);
        surfaceListener = new RenderSurfaceListener(glRenderer);

        initView();
    }

    @SuppressWarnings("unused")
    public GLTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        drawable = new DrawableWrapper(this);
        glRenderer = new MyGLRenderer(drawable, context);
        surfaceListener = new RenderSurfaceListener(glRenderer);

        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("unused")
    public GLTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        drawable = new DrawableWrapper(this);
        glRenderer = new MyGLRenderer(drawable, context);
        surfaceListener = new RenderSurfaceListener(glRenderer);

        initView();
    }

    private void initView() {
        // Not opaque, so the view's transparent pixels show what lies beneath it, matching
        // supportsTransparency.
        setOpaque(false);
        setSurfaceTextureListener(surfaceListener);
        new LicenseValidator().validate(this);
    }

    @Override
    public void invalidateElement() {
        // Only marks the frame dirty; the next requestRender posts the draw and clears the flag.
        surfaceListener.needsRedraw = true;
    }

    public final boolean isPointWithinBounds(float x, float y) {
        return ViewUtil.isPointWithinBounds(this, x, y);
    }

    public final boolean isPointWithinBounds(float x, float y, IHitTestable hitTestable) {
        return ViewUtil.isPointWithinBounds(this, x, y, hitTestable);
    }

    public final boolean getBoundsRelativeTo(Rect bounds, IHitTestable hitTestable) {
        return ViewUtil.getBoundsRelativeTo(this, hitTestable, bounds);
    }

    public final boolean getBoundsRelativeTo(RectF bounds, IHitTestable hitTestable) {
        return ViewUtil.getBoundsRelativeTo(this, hitTestable, bounds);
    }

    public final boolean translatePoint(PointF result, IHitTestable hitTestable) {
        return ViewUtil.translatePoint(this, result, hitTestable);
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        IRenderSurfaceRenderer r;
        // Reads the volatile field once so the null check and the call use the same renderer.
        if ((r = renderer) != null) {
            r.onSurfaceSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public void setRenderer(IRenderSurfaceRenderer r) {
        // Setting the current renderer again does nothing. Otherwise the old renderer is told it
        // is detached before the new one is attached, and passing null only detaches.
        IRenderSurfaceRenderer oldSurfaceRenderer = renderer;
        if(oldSurfaceRenderer == r) {
            return;
        }

        if (oldSurfaceRenderer != null) {
            oldSurfaceRenderer.onSurfaceDetached(this);
        }

        renderer = r;

        if (renderer != null) {
            renderer.onSurfaceAttached(this);
        }
    }

    @Override
    public final boolean supportsTransparency() {
        return true;
    }

    @Override
    public void exportToBitmap(Bitmap out) {
        // Uses the same guarded DrawableWrapper as on-screen drawing, so the license and null
        // checks apply here too.
        BitmapExporter.exportToBitmap(out, getContext(), drawable);
    }

    private static final class LicenseValidator extends Credentials implements ILicenseProvider {
        @Override
        public void validate(Object identifier) {
            if (identifier instanceof GLTextureView) {
                GLTextureView view = (GLTextureView) identifier;
                // Both a valid license and the 2D feature are required; identifiers of other types
                // are ignored.
                view.licensed = isLicenseValid() && hasFeature(Credentials.FEATURE_2D);
            }
        }
    }

    /**
     * Adapter handed to MyGLRenderer in place of the view, so every draw goes through the checks
     * in onDraw.
     */
    private static final class DrawableWrapper implements IDrawable {

        private final GLTextureView owner;

        private DrawableWrapper(GLTextureView owner) {
            this.owner = owner;
        }

        @Override
        public final void onDraw(IRenderContext2D renderContext, IAssetManager2D assetManager) {
            IDrawable r;

            // An exception thrown by the renderer is passed to the debug logger instead of
            // propagating into the GL code that called onDraw.
            if ((r = owner.renderer) != null && owner.licensed) {
                try {
                    r.onDraw(renderContext, assetManager);
                } catch (Exception exception) {
                    IxveVioDebugLogger.instance().handleException(exception);
                }
            }
        }
    }
}
