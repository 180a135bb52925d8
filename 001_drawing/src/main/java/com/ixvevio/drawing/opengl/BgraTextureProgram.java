/*
 * Defines a shader pair that draws a textured quad. The .bgra swizzle swaps the red and blue
 * channels of each sampled texel, and the result is then multiplied by the vColor tint. The vertex
 * stage negates clip-space y after applying uMVPMatrix.
 */
package com.ixvevio.drawing.opengl;

final class BgraTextureProgram extends ShaderProgram {
    public BgraTextureProgram() {
        super("uniform mat4 uMVPMatrix;" + "attribute vec4 vPosition;"
                        + "attribute vec2 vTexCoord;" + "varying vec2 v_TexCoordinate;"
                        + "void main() {" + "gl_Position = uMVPMatrix * vPosition;" + "gl_Position.y = -gl_Position.y;"
                        + "v_TexCoordinate = vTexCoord;"
                        + "}",

                        "precision mediump float;" + "uniform vec4 vColor;"
                                + "varying vec2 v_TexCoordinate;"
                                + "uniform sampler2D u_Texture;"
                                + "void main() {" + "  gl_FragColor = texture2D(u_Texture, v_TexCoordinate).bgra * vColor;"
                                + "}");
    }
}
