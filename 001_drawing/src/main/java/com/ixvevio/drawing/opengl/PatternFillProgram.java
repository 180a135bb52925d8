/*
 * Like the masked fill, but u_Texture acts as a one-dimensional pattern along v. Alpha is the
 * tinted fill alpha times the pattern's red channel at (fract(v), 0), so the pattern repeats every
 * unit of v and ignores u.
 */
package com.ixvevio.drawing.opengl;

final class PatternFillProgram extends FillProgram {
    /**
     * With v running from 0 to 3 along a shape, the pattern repeats three times; at v = 1.75 it
     * samples the texel at 0.75.
     */
    public PatternFillProgram() {
        super(
                "uniform mat4 uMVPMatrix;" + "attribute vec4 vPosition;"
                        + "attribute vec2 vTexCoord;" + "attribute vec2 vFillTexCoord;"
                        + "varying vec2 v_TexCoordinate;" + "varying vec2 v_FillTexCoordinate;"
                        + "void main() {"
                        + "gl_Position = uMVPMatrix * vPosition;"
                        + "gl_Position.y = -gl_Position.y;"
                        + "v_TexCoordinate = vTexCoord;" + "v_FillTexCoordinate = vFillTexCoord;"
                        + "}",

                "precision mediump float;" + "uniform vec4 vColor;"
                        + "varying vec2 v_TexCoordinate;" + "varying vec2 v_FillTexCoordinate;"
                        + "uniform sampler2D u_Texture;"
                        + "uniform sampler2D u_FillTexture;"
                        + "void main() {"
                        + "  vec4 vTexColor = texture2D(u_FillTexture, v_FillTexCoordinate) * vColor;"
                        + "  gl_FragColor = vTexColor;"
                        + "  gl_FragColor.a = vTexColor.a * texture2D("
                        // wrap v
                        + "u_Texture, vec2(fract( v_TexCoordinate.y ), 0.0)).r;"
                        + "}");
    }
}
