package com.ixvevio.drawing.opengl;

/**
 * Draws vColor with alpha scaled by the texture's red channel. It suits white-on-black coverage
 * bitmaps such as the glyph atlas.
 */
final class CoverageProgram extends ShaderProgram {
    public CoverageProgram() {
        final StringBuilder vertexShader = new StringBuilder();
        vertexShader.append("uniform mat4 uMVPMatrix;");
        vertexShader.append("attribute vec4 vPosition;");
        vertexShader.append("attribute vec2 vTexCoord;");
        vertexShader.append("varying vec2 v_TexCoordinate;");
        vertexShader.append("void main() {");
        vertexShader.append("gl_Position = uMVPMatrix * vPosition;");
        // Same vertical flip as the other programs.
        vertexShader.append("gl_Position.y = -gl_Position.y;");
        vertexShader.append("v_TexCoordinate = vTexCoord;");
        vertexShader.append("}");

        final StringBuilder fragmentShader = new StringBuilder();
        fragmentShader.append("precision mediump float;");
        fragmentShader.append("uniform vec4 vColor;");
        fragmentShader.append("varying vec2 v_TexCoordinate;");
        fragmentShader.append("uniform sampler2D u_Texture;");
        fragmentShader.append("void main() { gl_FragColor = vColor; gl_FragColor.a = vColor.a * texture2D(u_Texture, v_TexCoordinate).r;}");

        linkProgram(vertexShader.toString(), fragmentShader.toString());
    }
}
