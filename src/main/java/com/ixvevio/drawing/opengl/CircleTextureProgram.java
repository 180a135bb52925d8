/*
 * Builds a shader program that masks one texture with a second one, u_CircleTexture. The vertex
 * stage applies uMVPMatrix and negates clip-space y, and the fragment stage multiplies the two
 * samples.
 */
package com.ixvevio.drawing.opengl;

import android.opengl.GLES20;

final class CircleTextureProgram extends ShaderProgram {

    public int circleTextureLocation;

    public CircleTextureProgram() {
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

        // The mask's red channel is copied into all four components, so it scales colour and alpha
        // alike; a red of 0.5 over a texel (1, 0, 0, 1) gives (0.5, 0, 0, 0.5).
        String fragmentShaderCode =
                "precision mediump float;" +
                        "uniform vec4 vRadius;" +
                        "uniform sampler2D u_Texture;" +
                        "uniform sampler2D u_CircleTexture;" +

                        "varying vec2 v_TexCoordinate;" +

                        "void main() {" +
                        "gl_FragColor = texture2D(u_CircleTexture, v_TexCoordinate ).rrrr;" +
                        "gl_FragColor *= texture2D(u_Texture, v_TexCoordinate );" +
                        "}";

        super.linkProgram(vertexShaderCode, fragmentShaderCode);

        // Read after linking, since uniform locations exist only in a linked program; GL returns
        // -1 for a name that is not active.
        this.circleTextureLocation = GLES20.glGetUniformLocation(this.programId, "u_CircleTexture");
    }
}
