/*
 * Shader program for dashed strokes that takes its colour from vColor. Alpha is vColor's alpha
 * times the red channel of two lookups: the dash texture at fract(y), so the pattern repeats every
 * whole unit of the y coordinate, and u_Texture at x with v fixed at 0.
 */
package com.ixvevio.drawing.opengl;

import android.opengl.GLES20;

final class DashedLineProgram2 extends ShaderProgram
{
    public int dashTextureLocation;

    public DashedLineProgram2()
    {
        super("uniform mat4 uMVPMatrix;" +
                "attribute vec4 vPosition;" +
                "attribute vec2 vTexCoord;" +
                "varying vec2 v_TexCoordinate;" +
                "void main() {" +
                "gl_Position = uMVPMatrix * vPosition;" +
                "gl_Position.y = -gl_Position.y;" +
                "v_TexCoordinate = vTexCoord;" +
                "}",

                "precision mediump float;" +
                "uniform vec4 vColor;" +
                "varying vec2 v_TexCoordinate;" +
                "uniform sampler2D u_Texture;" +
                "uniform sampler2D u_DashTexture;" +
                    "void main() { " +
                        "gl_FragColor = vColor; " +
                        "gl_FragColor.a = vColor.a * texture2D( u_DashTexture, vec2(fract( v_TexCoordinate.y ), 0.0)).r * texture2D(u_Texture, vec2(v_TexCoordinate.x, 0.0)).r;" +
                    "}");
    }

    @Override
    protected void linkProgram()
    {
        super.linkProgram();
        // Must follow super.linkProgram(), which creates programId; u_Texture itself is already
        // found there as textureUniform.
        dashTextureLocation = GLES20.glGetUniformLocation(programId, "u_DashTexture");
    }
}
