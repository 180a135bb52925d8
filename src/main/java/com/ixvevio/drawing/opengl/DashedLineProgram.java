/*
 * Builds a GLES 2.0 program for dashed strokes: color comes from a uniform, and alpha is scaled by
 * two one-row textures, one indexed by the x texture coordinate and one by the repeating y
 * coordinate.
 */
package com.ixvevio.drawing.opengl;

import android.opengl.GLES20;

final class DashedLineProgram extends ShaderProgram {
    public int dashTextureLocation;

    public DashedLineProgram() {
        final StringBuilder vertexShader = new StringBuilder();
        vertexShader.append("uniform mat4 uMVPMatrix;");
        vertexShader.append("attribute vec4 vPosition;");
        vertexShader.append("attribute vec2 vTexCoord;");
        vertexShader.append("varying vec2 v_TexCoordinate;");
        vertexShader.append("void main() {");
        vertexShader.append("gl_Position = uMVPMatrix * vPosition;");
        vertexShader.append("gl_Position.y = -gl_Position.y;");
        vertexShader.append("v_TexCoordinate = vTexCoord;");
        vertexShader.append("}");

        final StringBuilder fragmentShader = new StringBuilder();
        fragmentShader.append("precision mediump float;");
        fragmentShader.append("uniform vec4 vColor;");
        fragmentShader.append("varying vec2 v_TexCoordinate;");
        fragmentShader.append("uniform sampler2D u_Texture;");
        fragmentShader.append("uniform sampler2D u_DashTexture;");
        fragmentShader.append("void main() {");
        fragmentShader.append(" gl_FragColor = vColor;");
        // fract repeats the dash pattern once per unit of the y texture coordinate, so y = 2.25
        // samples the dash texture at 0.25; that red value multiplies alpha together with the red
        // value of u_Texture sampled at x.
        fragmentShader.append(" gl_FragColor.a = vColor.a * texture2D( u_DashTexture, vec2(fract( v_TexCoordinate.y ), 0.0)).r * ");
        fragmentShader.append("texture2D(u_Texture, vec2(v_TexCoordinate.x, 0.0)).r;");
        fragmentShader.append("}");

        linkProgram(vertexShader.toString(), fragmentShader.toString());
        // The base class resolves u_Texture itself, so only the dash sampler needs its own lookup.
        dashTextureLocation = GLES20.glGetUniformLocation(programId, "u_DashTexture");
    }
}
