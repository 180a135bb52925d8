/*
 * Builds an EGL attribute list from the requested surface type and channel, depth and stencil
 * sizes, always adding an OpenGL ES 2 renderable requirement, and uses it to pick a matching
 * config for a display.
 */
package com.ixvevio.drawing.opengl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;

class EglConfigChooser {
	private final int[] attribList;

	public EglConfigChooser(
		int surfaceType,
		int redSize,
		int greenSize,
		int blueSize,
		int alphaSize,
		int depthSize,
		int stencilSize
		) {

		attribList = new int[] {
			EGL14.EGL_SURFACE_TYPE, surfaceType,
			EGL14.EGL_RED_SIZE, redSize,
			EGL14.EGL_GREEN_SIZE, greenSize,
			EGL14.EGL_BLUE_SIZE, blueSize,
			EGL14.EGL_ALPHA_SIZE, alphaSize,
			EGL14.EGL_DEPTH_SIZE, depthSize,
			EGL14.EGL_STENCIL_SIZE, stencilSize,
			EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
			EGL14.EGL_NONE
		};

	}

	public EGLConfig chooseConfig(EGLDisplay display) {
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];

		// Only one slot is requested, so configs[0] is the first match; a false return or zero
		// matches throws instead of returning null.
		if (!EGL14.eglChooseConfig(
				display,
				attribList, 0,
				configs, 0, configs.length,
				numConfigs, 0) || numConfigs[0] == 0
		) {
			throw new IllegalArgumentException("eglChooseConfig failed");
		}

		return configs[0];
	}
}
