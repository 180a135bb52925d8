/*
 * Shader program that fills with vColor and takes alpha from the red channel of u_Texture, sampled
 * at the fractional part of the y texture coordinate with v fixed at 0. The pattern therefore
 * repeats every whole unit of y, and the x coordinate is ignored.
 */
package com.ixvevio.drawing.opengl;

final class PatternTextureProgram extends ShaderProgram {
    public PatternTextureProgram() {
        super("uniform mat4 uMVPMatrix;"
                        + "attribute vec4 vPosition;"
                        + "attribute vec2 vTexCoord;"
                        + "varying vec2 v_TexCoordinate;"
                        + "void main() {"
                        + "gl_Position = uMVPMatrix * vPosition;"
                        + "gl_Position.y = -gl_Position.y;"
                        + "v_TexCoordinate = vTexCoord;"
                        + "}",

                "precision mediump float;uniform vec4 vColor;varying vec2 v_TexCoordinate;uniform sampler2D u_Texture;"
                        + "void main() { gl_FragColor = vColor; gl_FragColor.a = vColor.a * texture2D(u_Texture, vec2(fract( v_TexCoordinate.y ), 0.0)).r;"
                        + "}");

    }
}
