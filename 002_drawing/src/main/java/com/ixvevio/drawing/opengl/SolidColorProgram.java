/*
 * Minimal shader program that fills every fragment with vColor. It reads only the position, so the
 * base class lookups for texture coordinates and textures come back as -1.
 */
package com.ixvevio.drawing.opengl;

final class SolidColorProgram extends ShaderProgram {
    public SolidColorProgram() {
        super("uniform mat4 uMVPMatrix;"
                        + "attribute vec4 vPosition;"
                        + "void main() {"
                        + "  gl_Position = uMVPMatrix * vPosition;"
                        + "gl_Position.y = -gl_Position.y;"
                        + "}",

                "precision mediump float;"
                        + "uniform vec4 vColor;void main() {"
                        + "  gl_FragColor = vColor;}"
        );
    }
}
