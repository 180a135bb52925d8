/*
 * EGL config chooser fixed to the pbuffer surface bit and the constant sizes passed below.
 */
package com.ixvevio.drawing.opengl;

import android.opengl.EGL14;

class Rgba8888EglConfig extends EglConfigChooser {
    public Rgba8888EglConfig() {
        super(
                EGL14.EGL_PBUFFER_BIT,
                8,
                8,
                8,
                8,
                16,
                0
                );
    }
}
