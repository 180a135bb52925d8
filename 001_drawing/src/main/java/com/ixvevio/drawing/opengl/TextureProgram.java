/*
 * Plain textured shader: each fragment is the u_Texture sample at the interpolated coordinate
 * multiplied by vColor. A white vColor therefore draws the texture unchanged, and a lower vColor
 * alpha fades it. The vertex stage applies uMVPMatrix and then negates y.
 */
package com.ixvevio.drawing.opengl;

final class TextureProgram extends ShaderProgram {
    public TextureProgram() {
        super(
                "uniform mat4 uMVPMatrix;" + "attribute vec4 vPosition;"
                        + "attribute vec2 vTexCoord;"
                        + "varying vec2 v_TexCoordinate;"
                        + "void main() {"
                        + "gl_Position = uMVPMatrix * vPosition;"
                        + "gl_Position.y = -gl_Position.y;"
                        + "v_TexCoordinate = vTexCoord;"
                        + "}",

                "precision mediump float;"
                        + "uniform vec4 vColor;"
                        + "varying vec2 v_TexCoordinate;"
                        + "uniform sampler2D u_Texture;"
                        + "void main() {"
                        + "  gl_FragColor = texture2D(u_Texture, v_TexCoordinate) * vColor;"
                        + "}");
    }
}
