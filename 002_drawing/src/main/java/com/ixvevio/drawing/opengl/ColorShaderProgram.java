/*
 * Builds a shader program that multiplies each vertex position by the uMVPMatrix uniform, negates
 * the resulting clip-space Y so the image is flipped vertically, and paints every fragment with
 * the single vColor uniform.
 */
package com.ixvevio.drawing.opengl;

final class ColorShaderProgram extends ShaderProgram {

    public ColorShaderProgram() {

        // The vertex shader.
        final String vertexShader =
                "uniform mat4 uMVPMatrix;" +
                "attribute vec4 vPosition;" +
                "void main() {" + "  gl_Position = uMVPMatrix * vPosition;" +
                "gl_Position.y = -gl_Position.y;" + "}";

        // The fragment shader.
        final String fragmentShader =
                "precision mediump float;" + "uniform vec4 vColor;" +
                "void main() {" + "  gl_FragColor = vColor;" + "}";

        // Hands both sources to the inherited initProgram; the uMVPMatrix, vPosition and vColor
        // names declared above are the program's only inputs.
        initProgram(vertexShader, fragmentShader);
    }
}
