/*
 * Builds a fill-texture program: RGB comes from the fill texture, and alpha is the fill alpha
 * times the red channel of u_Texture read along a single row.
 */
package com.ixvevio.drawing.opengl;

final class StrokeTextureProgram extends FillProgramBase {

    /**
     * Every name FillProgramBase looks up is used in these sources, so its cached locations
     * resolve.
     */
    public StrokeTextureProgram() {
        // The mask is sampled at (fract(y), 0.0), so y repeats every 1.0 and x is ignored; y =
        // 1.25 reads the mask at 0.25.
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
                        "uniform sampler2D u_FillTexture;" +

                        "void main() {" +
                        "  vec4 vTexColor = texture2D(u_FillTexture, v_FillTexCoordinate);" +
                        "  gl_FragColor = vTexColor;" +
                        "  gl_FragColor.a = vTexColor.a * texture2D(u_Texture, vec2(fract( v_TexCoordinate.y ), 0.0)).r;" +
                        "}");
    }

}
