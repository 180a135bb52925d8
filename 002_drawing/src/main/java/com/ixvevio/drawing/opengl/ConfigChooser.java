package com.ixvevio.drawing.opengl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;

/**
 * Picks an EGL config with the requested buffer sizes and ES 2 rendering support. The attribute
 * list must end with EGL_NONE.
 */
class ConfigChooser implements EglConfigChooser
{
    private final int[] attributes;

    public ConfigChooser(int surfaceType, int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize)
    {
        attributes = new int[]{
                EGL14.EGL_SURFACE_TYPE, surfaceType,
                EGL14.EGL_RED_SIZE, redSize,
                EGL14.EGL_GREEN_SIZE, greenSize,
                EGL14.EGL_BLUE_SIZE, blueSize,
                EGL14.EGL_ALPHA_SIZE, alphaSize,
                EGL14.EGL_DEPTH_SIZE, depthSize,
                EGL14.EGL_STENCIL_SIZE, stencilSize,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE};
    }

    @Override
    public EGLConfig chooseConfig(EGLDisplay display)
    {
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigsHolder = new int[1];

        // Only one slot is offered, so the first match in EGL's own sort order is taken. A false
        // return or no match throws instead of returning a config.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, configs.length, numConfigsHolder, 0) || numConfigsHolder[0] == 0)
        {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }

        return configs[0];
    }
}
