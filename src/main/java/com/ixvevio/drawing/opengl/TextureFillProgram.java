/*
 * Builds a fill program for shapes: RGB and base alpha come from the fill texture at the fill
 * coordinates, and that alpha is scaled by the red channel of u_Texture at the shape coordinates.
 */
package com.ixvevio.drawing.opengl;

final class TextureFillProgram extends FillProgramBase {

    public TextureFillProgram() {
        // u_Texture is read with both coordinates as given, with no fract wrap; a fill alpha of
        // 0.8 over a mask red of 0.5 gives alpha 0.4.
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
                        "  gl_FragColor.a = vTexColor.a * texture2D(u_Texture, v_TexCoordinate).r;" +
                        "}");
    }
}
