/*
 * Builds a GLES 2.0 program that samples a texture's red channel and multiplies the uniform color
 * by it, so a grayscale mask becomes a tinted shape.
 */
package com.ixvevio.drawing.opengl;

final class TintedTextureProgram extends ShaderProgram {

    public TintedTextureProgram() {
        final StringBuilder vertexShader = new StringBuilder();
        vertexShader.append("uniform mat4 uMVPMatrix;");
        vertexShader.append("attribute vec4 vPosition;");
        vertexShader.append("attribute vec2 vTexCoord;");
        vertexShader.append("varying vec2 v_TexCoordinate;");
        vertexShader.append("void main() {");
        vertexShader.append("gl_Position = uMVPMatrix * vPosition;");
        // Same vertical flip as the other programs in this package.
        vertexShader.append("gl_Position.y = -gl_Position.y;");
        vertexShader.append("v_TexCoordinate = vTexCoord;");
        vertexShader.append("}");

        final StringBuilder fragmentShader = new StringBuilder();
        fragmentShader.append("precision mediump float;");
        fragmentShader.append("uniform vec4 vColor;");
        fragmentShader.append("varying vec2 v_TexCoordinate;");
        fragmentShader.append("uniform sampler2D u_Texture;");
        fragmentShader.append("void main() {");
        // Unlike CoverageProgram, RGB is scaled too, not only alpha.
        fragmentShader.append("  gl_FragColor = texture2D(u_Texture, v_TexCoordinate).r * vColor;");
        fragmentShader.append("}");

        // u_Texture is resolved by the base class, so no extra lookup is needed.
        linkProgram(vertexShader.toString(), fragmentShader.toString());
    }
}
