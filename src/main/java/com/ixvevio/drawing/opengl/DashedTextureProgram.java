/*
 * Builds a fill program with a repeating dash mask. Colour comes from the fill texture, and alpha
 * is the fill alpha times two red-channel masks, one read along y and one along x.
 */
package com.ixvevio.drawing.opengl;

import android.opengl.GLES20;

final class DashedTextureProgram extends FillProgramBase {

    public final int dashTextureLocation;

    public DashedTextureProgram() {
        // The dash texture is sampled at fract(y), so its pattern repeats every 1.0 of y, while
        // u_Texture is sampled at x with a fixed 0.0 second coordinate; for y = 2.3 the dash
        // lookup reads 0.3.
        super("uniform mat4 uMVPMatrix;" +
                        "attribute vec4 vPosition;" +
                        "attribute vec2 vTexCoord;" +
                        "attribute vec2 vFillTexCoord;" +
                        "varying vec2 v_TexCoordinate;" +
                        "varying vec2 v_FillTexCoordinate;" +
                        "void main() {" +

                        // The matrix must be included as a modifier of gl_Position.
                        // Note that the uMVPMatrix factor *must be first* in order
                        // for the matrix multiplication product to be correct.
                        "gl_Position = uMVPMatrix * vPosition;" +
                        "gl_Position.y = -gl_Position.y;" +

                        "v_TexCoordinate = vTexCoord;" +
                        "v_FillTexCoordinate = vFillTexCoord;" +
                        "}",
                "precision mediump float;" +
                        "varying vec2 v_TexCoordinate;" +
                        "varying vec2 v_FillTexCoordinate;" +
                        "uniform sampler2D u_Texture;" +
                        "uniform sampler2D u_DashTexture;" +
                        "uniform sampler2D u_FillTexture;" +

                        "void main() {" +
                        "  vec4 vTexColor = texture2D(u_FillTexture, v_FillTexCoordinate);" +
                        "  gl_FragColor = vTexColor;" +
                        "  gl_FragColor.a = vTexColor.a * texture2D( u_DashTexture, vec2(fract( v_TexCoordinate.y ), 0.0)).r * texture2D(u_Texture, vec2(v_TexCoordinate.x, 0.0)).r;" +
                        "}");

        // Looked up after the base constructor has linked the program; the fill locations come
        // from FillProgramBase.
        this.dashTextureLocation = GLES20.glGetUniformLocation(this.programId, "u_DashTexture");
    }

}
