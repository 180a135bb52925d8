/*
 * Hosts 2D drawing in a GLSurfaceView: the GL renderer draws through a SafeDrawable, which
 * forwards each frame to the attached IRenderSurfaceRenderer only when the license check run
 * during construction has set licensed2D. Frames are drawn only on request, so invalidateElement
 * is how a redraw is triggered. Attaching to and detaching from a window resume and pause the GL
 * thread, and a destroyed surface queues renderer.destroy on that thread. Hit testing and bounds
 * conversion are delegated to ViewUtil.
 */
package com.ixvevio.drawing.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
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

public class RenderSurfaceGL extends GLSurfaceView implements IRenderSurface {
   /**
    * Built around the same SafeDrawable held in drawable, so the renderer and exportToBitmap are
    * handed the same gated drawable.
    */
   private final MyGLRenderer renderer;
   private final IDrawable drawable;

   private IRenderSurfaceRenderer surfaceRenderer;
   /**
    * Stays false until LicenseChecker.validate runs at the end of initGl; SafeDrawable reads it on
    * every draw, so without a valid license that has the 2D feature nothing is drawn.
    */
   private boolean licensed2D;

   public RenderSurfaceGL(Context context) {
      super(context);
      SafeDrawable safeDrawable = new SafeDrawable(this);
      drawable = safeDrawable;
      renderer = new MyGLRenderer(safeDrawable);
      initGl();
   }

   public RenderSurfaceGL(Context context, AttributeSet attrs) {
      super(context, attrs);
      SafeDrawable safeDrawable = new SafeDrawable(this);
      drawable = safeDrawable;
      renderer = new MyGLRenderer(safeDrawable);
      initGl();
   }

   public final boolean isPointWithinBounds(float x, float y) {
      return ViewUtil.isPointWithinBounds(this, x, y);
   }

   public final boolean isPointWithinBounds(float x, float y, IHitTestable container) {
      return ViewUtil.isPointWithinBounds(this, x, y, container);
   }

   public final boolean getBoundsRelativeTo(Rect rect, IHitTestable container) {
      return ViewUtil.getBoundsRelativeTo(this, container, rect);
   }

   public final boolean getBoundsRelativeTo(RectF rect, IHitTestable container) {
      return ViewUtil.getBoundsRelativeTo(this, container, rect);
   }

   public final boolean translatePoint(PointF pt, IHitTestable container) {
      return ViewUtil.translatePoint(this, pt, container);
   }

   private void initGl() {
      // The config asks for 8 bits per red, green, blue and alpha channel, a 16-bit depth buffer
      // and no stencil. Context version and config chooser are set before setRenderer and the
      // render mode after it, as GLSurfaceView requires.
      setEGLContextClientVersion(2);
      setEGLConfigChooser(8, 8, 8, 8, 16, 0);
      getHolder().setFormat(PixelFormat.RGBA_8888);
      setRenderer(renderer);
      setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
      new LicenseChecker().validate(this);
   }

   public void invalidateElement() {
      // Needed because RENDERMODE_WHEN_DIRTY draws a frame only after requestRender.
      requestRender();
   }

   public final View getView() {
      return this;
   }

   @Override
   public void setRenderer(IRenderSurfaceRenderer value) {
      // Setting the current renderer again is a no-op, so it gets no detach/attach pair; otherwise
      // the old one is detached before the new one is attached, and null only detaches.
      if (surfaceRenderer == value) return;
      if (surfaceRenderer != null) {
         surfaceRenderer.onSurfaceDetached(this);
      }

      surfaceRenderer = value;
      if (surfaceRenderer != null) {
         surfaceRenderer.onSurfaceAttached(this);
      }
   }

   @Override
   public final boolean supportsTransparency() {
      return false;
   }

   @Override
   public void exportToBitmap(Bitmap bitmap) {
      GLBitmapExporter.export(bitmap, drawable);
   }

   @Override
   protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      if (surfaceRenderer != null) {
         surfaceRenderer.onSurfaceSizeChanged(width, height, oldWidth, oldHeight);
      }
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Resuming here and pausing before the superclass detach keeps the GL thread running only
      // while the view is in a window.
      onResume();
   }

   @Override
   protected void onDetachedFromWindow() {
      onPause();
      super.onDetachedFromWindow();
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder) {
      // renderer.destroy runs on the GL thread, not the calling thread, and is queued before the
      // superclass handles the lost surface.
      queueEvent(new Runnable() {
         @Override
         public void run() {
            renderer.destroy();
         }
      });

      super.surfaceDestroyed(holder);
   }

   // Forwards drawing to the attached renderer only when a valid 2D license is present
   private static final class SafeDrawable implements IDrawable {
      private final RenderSurfaceGL owner;

      private SafeDrawable(RenderSurfaceGL owner) {
         super();
         this.owner = owner;
      }

      @Override
      public final void onDraw(IRenderContext2D renderContext2D, IAssetManager2D assetManager) {
         // Reads the field once, so the null check and the call use the same renderer even if
         // setRenderer replaces it meanwhile.
         final IRenderSurfaceRenderer currentRenderer = owner.surfaceRenderer;
         if (currentRenderer != null && owner.licensed2D) {
            // A renderer exception is logged and not propagated out of the frame.
            try {
               currentRenderer.onDraw(renderContext2D, assetManager);
            } catch (Exception e) {
               IxveVioDebugLogger.instance().handleException(e);
            }
         }
      }
   }

   private static final class LicenseChecker extends Credentials implements ILicenseProvider {
      @Override
      public void validate(Object receiver) {
         // Only a RenderSurfaceGL receiver is updated; it becomes licensed only when the license
         // is valid and includes FEATURE_2D.
         if (receiver instanceof RenderSurfaceGL) {
            RenderSurfaceGL surface = (RenderSurfaceGL) receiver;
            surface.licensed2D = this.isLicenseValid() && this.hasFeature(FEATURE_2D);
         }
      }
   }
}
