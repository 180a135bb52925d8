package com.ixvevio.drawing.opengl;

/**
 * Plain textured draw: the sampled color times vColor. A vColor of (1, 1, 1, 1) shows the texture
 * unchanged, and an alpha of 0.5 halves its alpha.
 */
final class TextureProgram extends ShaderProgram {

    public TextureProgram() {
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

        String fragmentShaderCode =
                "precision mediump float;" +
                        "uniform vec4 vColor;" +
                        "varying vec2 v_TexCoordinate;" +
                        "uniform sampler2D u_Texture;" +

                        "void main() {" +
                        "  gl_FragColor = texture2D(u_Texture, v_TexCoordinate) * vColor;" +
                        "}";

        // The shader source is compiled and linked here, so construct this only with a current GL
        // context.
        super.linkProgram(vertexShaderCode, fragmentShaderCode);
    }
}
