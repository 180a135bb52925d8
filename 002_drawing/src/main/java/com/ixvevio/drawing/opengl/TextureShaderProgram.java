/*
 * Gives ShaderProgram a GLSL ES shader pair for textured geometry tinted by one color: vertices go
 * through uMVPMatrix and have y negated, and each fragment is vColor scaled by the texture's red
 * channel, so red 0.5 under vColor (1, 1, 1, 1) gives (0.5, 0.5, 0.5, 0.5).
 */
package com.ixvevio.drawing.opengl;

final class TextureShaderProgram extends ShaderProgram
{
    public TextureShaderProgram()
    {
        super(
                "uniform mat4 uMVPMatrix;"
                        + "attribute vec4 vPosition;"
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
                        + "  gl_FragColor = texture2D(u_Texture, v_TexCoordinate).r * vColor;"
                        + "}");
    }
}
