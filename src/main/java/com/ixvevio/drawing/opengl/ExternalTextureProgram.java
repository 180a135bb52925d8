package com.ixvevio.drawing.opengl;

/**
 * Draws an external OES texture multiplied by vColor. The device must support the
 * GL_OES_EGL_image_external extension.
 */
final class ExternalTextureProgram extends ShaderProgram {

    public ExternalTextureProgram() {
        // Clip-space y is negated after the MVP product, which mirrors the output vertically.
        // Every program here does the same, so their matrices must agree with this.
        String vertexShaderCode =
                "uniform mat4 uMVPMatrix;" +
                        "attribute vec4 vPosition;" +
                        "attribute vec2 vTexCoord;" +
                        "varying vec2 v_TexCoordinate;" +
                        "void main() {" +

                        // The matrix must be included as a modifier of gl_Position.
                        // Note that the uMVPMatrix factor *must be first* in order
                        // for the matrix multiplication product to be correct.
                        "gl_Position = uMVPMatrix * vPosition;" +
                        "gl_Position.y = -gl_Position.y;" +

                        "v_TexCoordinate = vTexCoord;" +
                        "}";

        // The extension directive must end in a newline because preprocessor directives are read
        // line by line. The rest of the shader can stay on one line.
        String fragmentShaderCode =
                "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;" +
                        "uniform vec4 vColor;" +
                        "varying vec2 v_TexCoordinate;" +
                        "uniform samplerExternalOES u_Texture;" +

                        "void main() {" +
                        "  gl_FragColor = texture2D(u_Texture, v_TexCoordinate) * vColor;" +
                        "}";

        super.linkProgram(vertexShaderCode, fragmentShaderCode);
    }
}
