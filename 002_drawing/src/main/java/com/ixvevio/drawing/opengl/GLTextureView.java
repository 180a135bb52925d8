/*
 * Hosts OpenGL drawing in a TextureView by chaining three objects built in field order:
 * ViewDrawable forwards each frame to the current IRenderSurfaceRenderer, MyGLRenderer wraps that
 * drawable, and SurfaceTextureController listens for the texture and drives frames through
 * MyGLRenderer. invalidateElement only sets the controller's dirty flag, size changes and renderer
 * swaps are passed to the attached renderer, and hit testing is handed to ViewUtil. Nothing is
 * drawn unless the license check run once in init set the licensed flag.
 */
package com.ixvevio.drawing.opengl;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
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

public class GLTextureView extends TextureView implements IRenderSurface
{
    /**
     * Field initializers run before init, so the listener exists when init registers it; the order
     * matters because each object takes the one declared before it.
     */
    private final IDrawable drawable = new ViewDrawable(this);
    private final MyGLRenderer glRenderer = new MyGLRenderer(drawable);
    private final SurfaceTextureController textureListener = new SurfaceTextureController(glRenderer);

    private IRenderSurfaceRenderer renderer;
    /**
     * Stays false unless LicenseValidator sets it; while false, ViewDrawable skips every draw
     * call.
     */
    private boolean licensed;

    public GLTextureView(Context context)
    {
        super(context);
        init();
    }

    public GLTextureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public GLTextureView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GLTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init()
    {
        // Non-opaque so content behind the view shows through transparent pixels, matching
        // supportsTransparency returning true.
        setOpaque(false);
        setSurfaceTextureListener(textureListener);

        new LicenseValidator().validate(this);
    }

    public void invalidateElement()
    {
        // Only sets the controller's flag; no drawing happens during this call.
        textureListener.markDirty();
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
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if (renderer != null)
            renderer.onSurfaceSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setRenderer(IRenderSurfaceRenderer r)
    {
        // Setting the same renderer again is a no-op, so it gets no detach and re-attach;
        // otherwise the old one is detached before the new one is attached, and null only
        // detaches.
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
        return true;
    }

    @Override
    public void exportToBitmap(Bitmap bitmap)
    {
        // Exports through the same drawable used for on-screen frames, so the export passes the
        // same renderer and license checks.
        BitmapExporter.exportToBitmap(bitmap, drawable);
    }

    private static final class ViewDrawable implements IDrawable
    {
        private final GLTextureView view;

        private ViewDrawable(GLTextureView view)
        {
            this.view = view;
        }

        @Override
        public final void onDraw(IRenderContext2D renderContext2D, IAssetManager2D assetManager)
        {
            // Reads the field once so the null check and the call use the same renderer even if
            // setRenderer runs in between.
            final IRenderSurfaceRenderer renderer = this.view.renderer;

            if (renderer != null && this.view.licensed)
            {
                try
                {
                    renderer.onDraw(renderContext2D, assetManager);
                }
                catch (Exception e)
                {
                    // An exception from the renderer is logged and swallowed, so it does not
                    // propagate out of the frame's drawing code.
                    IxveVioDebugLogger.instance().handleException(e);
                }
            }
        }
    }

    private static final class LicenseValidator extends Credentials implements ILicenseProvider
    {
        public void validate(Object target)
        {
            if (target instanceof GLTextureView)
            {
                ((GLTextureView) target).licensed = isLicenseValid();
            }
        }
    }
}
