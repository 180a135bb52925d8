/*
 * Supplies the sources for a flat-colour program: the vertex shader multiplies each position by
 * uMVPMatrix and negates y, flipping the vertical axis, and the fragment shader paints every pixel
 * with vColor.
 */
package com.ixvevio.drawing.opengl;

final class SolidColorProgram extends ShaderProgram {
    public SolidColorProgram() {
        super(
                "uniform mat4 uMVPMatrix;" +
                        "attribute vec4 vPosition;" +

                        "void main() {" +
                        "  gl_Position = uMVPMatrix * vPosition;" +
                        "gl_Position.y = -gl_Position.y;" +
                        "}",

                "precision mediump float;" +
                        "uniform vec4 vColor;" +
                        "void main() {" +
                        "  gl_FragColor = vColor;" +
                        "}");
    }
}
