/*
 * Passes EGL14's pbuffer bit and the sizes 8, 8, 8, 8, 16, 0.
 */
package com.ixvevio.drawing.opengl;

import android.opengl.EGL14;

class Rgba8888ConfigChooser extends EglConfigChooser {
    public Rgba8888ConfigChooser() {
        super(EGL14.EGL_PBUFFER_BIT, 8, 8, 8, 8, 16, 0);
    }
}
