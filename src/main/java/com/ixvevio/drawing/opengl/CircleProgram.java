/*
 * Builds a GLES 2.0 shader program that fills geometry with the vColor uniform shaped by the red
 * channel of a circle texture, and records where that texture's sampler lives.
 */
package com.ixvevio.drawing.opengl;

import android.opengl.GLES20;

final class CircleProgram extends ShaderProgram {
    public int circleTextureLocation;

    public CircleProgram() {
        final StringBuilder vertexShader = new StringBuilder();
        vertexShader.append("uniform mat4 uMVPMatrix;");
        vertexShader.append("attribute vec4 vPosition;");
        vertexShader.append("attribute vec2 vTexCoord;");
        vertexShader.append("varying vec2 v_TexCoordinate;");
        vertexShader.append("void main() {");
        vertexShader.append("gl_Position = uMVPMatrix * vPosition;");
        // Negates y after the matrix is applied, mirroring the output vertically, as every vertex
        // shader in this package does.
        vertexShader.append("gl_Position.y = -gl_Position.y;");
        vertexShader.append("v_TexCoordinate = vTexCoord;");
        vertexShader.append("}");

        final StringBuilder fragmentShader = new StringBuilder();
        fragmentShader.append("precision mediump float;");
        fragmentShader.append("uniform vec4 vColor;");
        fragmentShader.append("uniform vec4 vRadius;");
        fragmentShader.append("uniform sampler2D u_CircleTexture;");
        fragmentShader.append("varying vec2 v_TexCoordinate;");
        fragmentShader.append("void main() {");
        // Swizzling .rrrr scales all four channels by the sampled red value: a texel red of 0.5
        // turns color (1, 1, 1, 1) into (0.5, 0.5, 0.5, 0.5).
        fragmentShader.append("gl_FragColor = vColor * texture2D(u_CircleTexture, v_TexCoordinate ).rrrr;");
        fragmentShader.append("}");

        linkProgram(vertexShader.toString(), fragmentShader.toString());
        // Looked up here because the base class only resolves the sampler named u_Texture.
        circleTextureLocation = GLES20.glGetUniformLocation(programId, "u_CircleTexture");
    }
}
