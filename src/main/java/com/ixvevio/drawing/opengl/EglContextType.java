/*
 * Supplies EGL context attribute lists; the single constant asks for client version 2 and ends its
 * list with EGL_NONE, as EGL requires.
 */
package com.ixvevio.drawing.opengl;

import android.opengl.EGL14;

enum EglContextType {
    OpenGLES20 {
        @Override
        public int[] contextAttributes() {
            return new int[]{
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL14.EGL_NONE
            };
        }
    };

    public abstract int[] contextAttributes();
}
