/*
 * Builds the simplest GLES 2.0 program: positions go through the matrix with y negated, and every
 * fragment takes the vColor uniform unchanged.
 */
package com.ixvevio.drawing.opengl;

final class PlainColorProgram extends ShaderProgram {

    public PlainColorProgram() {
        final StringBuilder vertexShader = new StringBuilder();
        vertexShader.append("uniform mat4 uMVPMatrix;");
        vertexShader.append("attribute vec4 vPosition;");
        vertexShader.append("void main() {");
        vertexShader.append("  gl_Position = uMVPMatrix * vPosition;");
        vertexShader.append("gl_Position.y = -gl_Position.y;");
        vertexShader.append("}");

        final StringBuilder fragmentShader = new StringBuilder();
        fragmentShader.append("precision mediump float;");
        fragmentShader.append("uniform vec4 vColor;");
        fragmentShader.append("void main() {");
        fragmentShader.append("  gl_FragColor = vColor;");
        fragmentShader.append("}");

        // This program declares no texture coordinate attribute or sampler, so the base class
        // finds -1 for their locations.
        linkProgram(vertexShader.toString(), fragmentShader.toString());
    }
}
