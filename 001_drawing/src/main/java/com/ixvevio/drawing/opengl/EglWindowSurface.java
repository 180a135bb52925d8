/*
 * Owns one EGL window surface handle and routes create, release, make-current, swap and query
 * calls for it to an EglContextManager. The handle is EGL_NO_SURFACE whenever no surface exists,
 * and createSurface throws unless it is, so destroySurface and recreateSurface reset it after
 * releasing.
 */
package com.ixvevio.drawing.opengl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLSurface;

final class EglWindowSurface {

	private final EglContextManager eglHelper;
	protected EGLSurface surface = EGL14.EGL_NO_SURFACE;


	public EglWindowSurface(EglContextManager eglHelper, SurfaceTexture surfaceTexture) {
		this.eglHelper = eglHelper;
		createSurface(surfaceTexture);
	}

	public void destroySurface() {
		eglHelper.releaseSurface(surface);
		surface = EGL14.EGL_NO_SURFACE;
	}

	public void recreateSurface(Object surfaceOrSurfaceTexture) {
		eglHelper.releaseSurface(surface);
		surface = EGL14.EGL_NO_SURFACE;

		createSurface(surfaceOrSurfaceTexture);
	}

	public final void makeCurrent() {
		eglHelper.makeCurrent(surface);
	}

	public final void swapBuffers() {
		eglHelper.swapBuffers();
	}

	protected final void createSurface(Object surfaceOrSurfaceTexture) {
		if (surface != EGL14.EGL_NO_SURFACE) {
			throw new IllegalStateException("surface already created");
		}

		surface = eglHelper.createWindowSurface(surfaceOrSurfaceTexture);
		// A failed creation throws, so a constructed object always holds a real surface.
		if (surface == EGL14.EGL_NO_SURFACE) {
			throw new RuntimeException("eglCreateWindowSurface");
		}
	}

	public final int querySurface() {
		return eglHelper.querySurface(surface);
	}
}
