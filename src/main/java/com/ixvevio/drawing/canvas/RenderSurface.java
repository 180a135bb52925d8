/*
 * Provides an Android View that a pluggable renderer draws into through a canvas-backed render
 * context and asset manager. Each constructor picks a drawable once: in the layout editor, a
 * wrapper bounded to the view; otherwise, direct calls to the renderer. Each constructor also runs
 * the license check that sets the licensed flag. onDraw renders only when a renderer is set and
 * that flag is true, binding the canvas to the reused frame and releasing the frame afterwards.
 * setRenderer notifies the old and new renderers of detach and attach, and size changes are
 * forwarded to the current renderer.
 */
package com.ixvevio.drawing.canvas;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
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
import com.ixvevio.drawing.common.RegionRenderContextWrapper;

public class RenderSurface extends View implements IRenderSurface {

	private final IDrawable drawable;

	private IRenderSurfaceRenderer renderer;

	private final CanvasRenderContext frame = new CanvasRenderContext();
	private final CanvasAssetManager assetManager = new CanvasAssetManager();

	public RenderSurface(Context context) {
		super(context);
		this.drawable = isInEditMode() ? new RegionRenderDrawable(this) : new SurfaceRenderDrawable(this);
		checkLicense();
	}

	public RenderSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.drawable = isInEditMode() ? new RegionRenderDrawable(this) : new SurfaceRenderDrawable(this);
		checkLicense();
	}

	public RenderSurface(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.drawable = isInEditMode() ? new RegionRenderDrawable(this) : new SurfaceRenderDrawable(this);
		checkLicense();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RenderSurface(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.drawable = isInEditMode() ? new RegionRenderDrawable(this) : new SurfaceRenderDrawable(this);
		checkLicense();
	}

	private static final class SurfaceLicenseChecker extends Credentials implements ILicenseProvider {
		public void validate(Object id) {
			// Only a RenderSurface argument is updated. licensed needs both a valid license and
			// the 2D feature, and otherwise stays false, its default.
			if (id instanceof RenderSurface) {
				((RenderSurface) id).licensed = this.isLicenseValid() && this.hasFeature(Credentials.FEATURE_2D);
			}
		}
	}

	private void checkLicense() {
		final SurfaceLicenseChecker licenseChecker = new SurfaceLicenseChecker();
		licenseChecker.validate(this);
	}

	@Override
	public void invalidateElement() {
		// postInvalidate rather than invalidate lets this be called from a thread other than the
		// UI thread.
		postInvalidate();
	}

	private boolean licensed;

	@Override
	protected final void onDraw(Canvas canvas) {
		if (this.renderer != null) {
			if (this.licensed) {
				// An exception from the renderer is logged instead of leaving onDraw, and the
				// finally block still releases the frame.
				try {
					this.frame.setTarget(canvas, getWidth(), getHeight());
					this.drawable.onDraw(this.frame, this.assetManager);
				} catch (Exception e) {
					IxveVioDebugLogger.instance().handleException(e);
				} finally {
					this.frame.release();
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Disposes the asset manager when the view leaves its window, while the renderer stays
		// attached.
		this.assetManager.dispose();
		super.onDetachedFromWindow();
	}

	@Override
	public void setRenderer(IRenderSurfaceRenderer renderer) {
		// Setting the same renderer again does nothing, so it is not detached and reattached.
		// Passing null detaches the current renderer and leaves none.
		if (this.renderer == renderer) {
			return;
		}
		if (this.renderer != null) {
			this.renderer.onSurfaceDetached(this);
		}
		this.renderer = renderer;
		if (renderer != null) {
			this.renderer.onSurfaceAttached(this);
		}
	}

	@Override
	public final boolean supportsTransparency() {
		return true;
	}

	@Override
	public void exportToBitmap(Bitmap bitmap) {
		// View.draw runs the full draw pass, background included, into a canvas over the caller's
		// bitmap, so onDraw's renderer and license checks still apply.
		final Canvas canvas = new Canvas(bitmap);
		this.draw(canvas);
	}

	private static class SurfaceRenderDrawable implements IDrawable {

		private final RenderSurface surface;

		SurfaceRenderDrawable(RenderSurface surface) {
			this.surface = surface;
		}

		@Override
		public void onDraw(IRenderContext2D context, IAssetManager2D assets) {
			// The renderer is read at draw time rather than captured, so this follows setRenderer.
			// onDraw calls this only when the renderer is non-null.
			surface.renderer.onDraw(context, assets);
		}
	}

	// Used in edit mode: draws through a wrapper clipped to the view's bounds
	private static class RegionRenderDrawable implements IDrawable {

		private final RenderSurface surface;
		private final RegionRenderContextWrapper regionContext = new RegionRenderContextWrapper();
		private final Rect bounds = new Rect();

		RegionRenderDrawable(RenderSurface surface) {
			this.surface = surface;
		}

		@Override
		public void onDraw(IRenderContext2D context, IAssetManager2D assets) {
			// The canvas of onDraw is view-local, so the region starts at 0,0 and has the view's size.
			this.bounds.set(0, 0, surface.getWidth(), surface.getHeight());
			regionContext.onBeginDrawing(context, bounds, false);
			surface.renderer.onDraw(regionContext, assets);
			regionContext.onEndDrawing();
		}
	}

	@Override
	public final boolean isPointWithinBounds(float x, float y) {
		// Hit testing, bounds queries and point translation are delegated to ViewUtil, with this
		// view as the subject.
		return ViewUtil.isPointWithinBounds(this, x, y);
	}

	@Override
	public final boolean isPointWithinBounds(float x, float y, IHitTestable relative) {
		return ViewUtil.isPointWithinBounds(this, x, y, relative);
	}

	@Override
	public final boolean getBoundsRelativeTo(Rect rect, IHitTestable relative) {
		return ViewUtil.getBoundsRelativeTo(this, relative, rect);
	}

	@Override
	public final boolean getBoundsRelativeTo(RectF rect, IHitTestable relative) {
		return ViewUtil.getBoundsRelativeTo(this, relative, rect);
	}

	@Override
	public final boolean translatePoint(PointF point, IHitTestable relative) {
		return ViewUtil.translatePoint(this, point, relative);
	}

	@Override
	public final View getView() {
		return this;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (renderer != null) {
			renderer.onSurfaceSizeChanged(w, h, oldw, oldh);
		}
	}
}
