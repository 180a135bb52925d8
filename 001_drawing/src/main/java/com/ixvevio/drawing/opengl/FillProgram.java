/*
 * Base for programs that take a second texture. It adds the vFillTexCoord attribute and
 * u_FillTexture uniform locations, which are looked up after super.build() has run because the
 * lookups use its program.
 */
package com.ixvevio.drawing.opengl;

import android.opengl.GLES20;

abstract class FillProgram extends ShaderProgram {

    public int fillTexCoordLocation;
    public int fillTextureLocation;

    protected FillProgram(String vs, String fs) {
        super(vs, fs);
    }

    @Override
    protected void build() {
        super.build();

        this.fillTexCoordLocation = GLES20.glGetAttribLocation(program, "vFillTexCoord");
        this.fillTextureLocation = GLES20.glGetUniformLocation(program, "u_FillTexture");
    }
}
