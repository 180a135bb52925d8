/*
 * Draws the fill texture tinted by vColor, using u_Texture as a mask. The final alpha is the
 * tinted fill alpha multiplied by the mask's red channel at v_TexCoordinate, while the color
 * channels come from the fill alone. Fill coordinates arrive through vFillTexCoord, whose location
 * FillProgram resolves, and the vertex stage flips y after uMVPMatrix.
 */
package com.ixvevio.drawing.opengl;

final class MaskedFillProgram extends FillProgram {
    public MaskedFillProgram() {
        super("uniform mat4 uMVPMatrix;" + "attribute vec4 vPosition;"
                        + "attribute vec2 vTexCoord;" + "attribute vec2 vFillTexCoord;"
                        + "varying vec2 v_TexCoordinate;" + "varying vec2 v_FillTexCoordinate;"
                        + "void main() {" + "gl_Position = uMVPMatrix * vPosition;" + "gl_Position.y = -gl_Position.y;"
                        + "v_TexCoordinate = vTexCoord;" + "v_FillTexCoordinate = vFillTexCoord;"
                        + "}",

                "precision mediump float;" + "uniform vec4 vColor;"
                        + "varying vec2 v_TexCoordinate;" + "varying vec2 v_FillTexCoordinate;"
                        + "uniform sampler2D u_Texture;"
                        + "uniform sampler2D u_FillTexture;"
                        + "void main() {"
                        + "  vec4 vTexColor = texture2D(u_FillTexture, v_FillTexCoordinate) * vColor;"
                        + "  gl_FragColor = vTexColor;"
                        + "  gl_FragColor.a = vTexColor.a * texture2D(u_Texture, v_TexCoordinate).r;"
                        + "}");
    }
}
