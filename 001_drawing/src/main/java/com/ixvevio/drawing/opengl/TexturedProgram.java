/*
 * Supplies the sources for a texture-modulated program. Positions are transformed and y-flipped as
 * in the flat-colour program, and texture coordinates are passed through. Each fragment is vColor
 * scaled by the red channel of u_Texture, so red 1.0 gives vColor and red 0.0 gives all zeros,
 * alpha included.
 */
package com.ixvevio.drawing.opengl;

final class TexturedProgram extends ShaderProgram {

    public TexturedProgram() {
        super(

                "uniform mat4 uMVPMatrix;" +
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
                        "void main() {" +
                        "  gl_FragColor = texture2D(u_Texture, v_TexCoordinate).r * vColor;" +
                        "}");
    }

}
