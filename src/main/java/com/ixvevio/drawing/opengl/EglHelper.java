package com.ixvevio.drawing.opengl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * One EGL display, context and surface on EGL14, for the thread that calls start. The surface is
 * made current as soon as it is created.
 */
final class EglHelper {
	private final EglConfigChooser configChooser;

	private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
	private EGLConfig config;
	private EGLContext context = EGL14.EGL_NO_CONTEXT;
	private EGLSurface surface = EGL14.EGL_NO_SURFACE;

	EglHelper() {
		// RGBA 8888 with a 16-bit depth buffer, for window surfaces.
		this(new EglConfigChooser(EGL14.EGL_WINDOW_BIT, 8, 8, 8, 8, 16, 0));
	}

	EglHelper(EglConfigChooser configChooser) {
		this.configChooser = configChooser;
	}

	public void start() {
		display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		final int[] version = new int[2];
		if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
			throw new RuntimeException("eglInitialize failed: " + EGL14.eglGetError());
		}
		config = configChooser.chooseConfig(display);
		context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
				EglContextType.OpenGLES20.contextAttributes(), 0);
		if (context == null || context == EGL14.EGL_NO_CONTEXT) {
			throw new RuntimeException("eglCreateContext failed: " + EGL14.eglGetError());
		}
	}

	/**
	 * Creates a window surface on the surface texture and makes it current.
	 */
	public void createSurface(SurfaceTexture surfaceTexture) {
		makeCurrent(EGL14.eglCreateWindowSurface(display, config, surfaceTexture, new int[] {EGL14.EGL_NONE}, 0));
	}

	/**
	 * Creates an offscreen surface of the given size and makes it current.
	 */
	public void createPbufferSurface(int width, int height) {
		makeCurrent(EGL14.eglCreatePbufferSurface(display, config,
				new int[] {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0));
	}

	private void makeCurrent(EGLSurface newSurface) {
		if (newSurface == null || newSurface == EGL14.EGL_NO_SURFACE) {
			throw new RuntimeException("EGL surface creation failed: " + EGL14.eglGetError());
		}
		surface = newSurface;
		if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
			throw new RuntimeException("eglMakeCurrent failed: " + EGL14.eglGetError());
		}
	}

	/**
	 * Returns EGL_SUCCESS, or the EGL error the swap caused.
	 */
	public int swapBuffers() {
		return EGL14.eglSwapBuffers(display, surface) ? EGL14.EGL_SUCCESS : EGL14.eglGetError();
	}

	public void destroySurface() {
		if (surface != EGL14.EGL_NO_SURFACE) {
			EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(display, surface);
			surface = EGL14.EGL_NO_SURFACE;
		}
	}

	public void finish() {
		if (context != EGL14.EGL_NO_CONTEXT) {
			EGL14.eglDestroyContext(display, context);
			context = EGL14.EGL_NO_CONTEXT;
		}
		if (display != EGL14.EGL_NO_DISPLAY) {
			EGL14.eglTerminate(display);
			display = EGL14.EGL_NO_DISPLAY;
		}
	}
}
