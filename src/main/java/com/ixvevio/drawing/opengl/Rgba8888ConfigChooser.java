package com.ixvevio.drawing.opengl;

/**
 * Passes the same 8, 8, 8, 8, 16, 0 values that RenderSurfaceGL gives setEGLConfigChooser.
 */
class Rgba8888ConfigChooser extends EglConfigChooser {
    public Rgba8888ConfigChooser() {
        super(1, 8, 8, 8, 8, 16, 0);
    }
}
