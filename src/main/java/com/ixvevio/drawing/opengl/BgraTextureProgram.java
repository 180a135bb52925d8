package com.ixvevio.drawing.opengl;

/**
 * Same as TextureProgram, except that the sampled texel is swizzled to bgra, which swaps its red
 * and blue channels.
 */
final class BgraTextureProgram extends ShaderProgram {

    public BgraTextureProgram() {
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

        // Example: the texel (0.2, 0.4, 0.6, 1) becomes (0.6, 0.4, 0.2, 1) before it is multiplied
        // by vColor.
        String fragmentShaderCode =
                "precision mediump float;" +
                        "uniform vec4 vColor;" +
                        "varying vec2 v_TexCoordinate;" +
                        "uniform sampler2D u_Texture;" +

                        "void main() {" +
                        "  gl_FragColor = texture2D(u_Texture, v_TexCoordinate).bgra * vColor;" +
                        "}";

        super.linkProgram(vertexShaderCode, fragmentShaderCode);
    }
}
