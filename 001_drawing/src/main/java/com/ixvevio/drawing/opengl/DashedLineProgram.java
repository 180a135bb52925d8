/*
 * Fills a stroke with the fill texture tinted by vColor and cuts it into dashes through alpha. The
 * fill's alpha is multiplied by the red channel of a dash texture sampled along v and by the red
 * channel of u_Texture sampled along u. The extra vertex attribute, vFillTexCoord, is resolved by
 * FillProgram.
 */
package com.ixvevio.drawing.opengl;

import android.opengl.GLES20;

final class DashedLineProgram extends FillProgram {

    public int dashTextureLocation;

    /**
     * fract on v repeats the dash texture along the line, so v = 2.3 samples the same texel as
     * 0.3. Meanwhile u selects a point across the stroke width from u_Texture at row 0.
     */
    public DashedLineProgram() {
        super("uniform mat4 uMVPMatrix;" + "attribute vec4 vPosition;"
                        + "attribute vec2 vTexCoord;" + "attribute vec2 vFillTexCoord;"
                        + "varying vec2 v_TexCoordinate;" + "varying vec2 v_FillTexCoordinate;"
                        + "void main() {" + "gl_Position = uMVPMatrix * vPosition;" + "gl_Position.y = -gl_Position.y;"
                        + "v_TexCoordinate = vTexCoord;" + "v_FillTexCoordinate = vFillTexCoord;"
                        + "}",

                "precision mediump float;" + "uniform vec4 vColor;"
                        + "varying vec2 v_TexCoordinate;" + "varying vec2 v_FillTexCoordinate;"
                        + "uniform sampler2D u_Texture;"
                        + "uniform sampler2D u_DashTexture;"
                        + "uniform sampler2D u_FillTexture;"
                        + "void main() {"
                        + "  vec4 vTexColor = texture2D(u_FillTexture, v_FillTexCoordinate) * vColor;"
                        + "  gl_FragColor = vTexColor;"
                        + "  gl_FragColor.a = vTexColor.a * texture2D("
                        // wrap v
                        + " u_DashTexture, vec2(fract( v_TexCoordinate.y ), 0.0)).r * texture2D(u_Texture, vec2(v_TexCoordinate.x, 0.0)).r;"
                        + "}");
    }

    @Override
    protected void build() {
        super.build();

        this.dashTextureLocation = GLES20.glGetUniformLocation(program, "u_DashTexture");
    }
}
