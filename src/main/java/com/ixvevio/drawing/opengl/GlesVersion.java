/*
 * Gives each supported OpenGL ES version its EGL context attribute list; only version 2 is
 * defined, and its list ends with EGL_NONE.
 */
package com.ixvevio.drawing.opengl;

import android.opengl.EGL14;

enum GlesVersion {
    OpenGLES20{
        @Override
        public int[] getContextAttributes() {
            return new int[]{
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL14.EGL_NONE
            };
        }
    };

    public abstract int[] getContextAttributes();
}
