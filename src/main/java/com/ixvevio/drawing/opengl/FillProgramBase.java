/*
 * Links a shader pair, then caches the locations of vFillTexCoord and u_FillTexture, so subclass
 * shaders must declare those exact names; GL returns -1 otherwise.
 */
package com.ixvevio.drawing.opengl;

import android.opengl.GLES20;

abstract class FillProgramBase extends ShaderProgram {

    public final int fillTexCoordLocation;
    public final int fillTextureLocation;

    protected FillProgramBase(String vertexShaderCode, String fragmentShaderCode) {
        super.linkProgram(vertexShaderCode, fragmentShaderCode);

        this.fillTexCoordLocation = GLES20.glGetAttribLocation(programId, "vFillTexCoord");
        this.fillTextureLocation = GLES20.glGetUniformLocation(programId, "u_FillTexture");
    }

}
