/*
 * Shader pair for external OES textures, such as those backed by a SurfaceTexture. The fragment
 * stage requires the GL_OES_EGL_image_external extension, samples u_Texture as samplerExternalOES
 * and multiplies it by vColor. The newline after the extension directive is needed because a
 * preprocessor directive must end its own line.
 */
package com.ixvevio.drawing.opengl;

final class ExternalTextureProgram extends ShaderProgram {
    public ExternalTextureProgram() {
        super("uniform mat4 uMVPMatrix;" + "attribute vec4 vPosition;"
                        + "attribute vec2 vTexCoord;" + "varying vec2 v_TexCoordinate;"
                        + "void main() {" + "gl_Position = uMVPMatrix * vPosition;" + "gl_Position.y = -gl_Position.y;"
                        + "v_TexCoordinate = vTexCoord;"
                        + "}",

                "#extension GL_OES_EGL_image_external : require\n" + "precision mediump float;"
                        + "uniform vec4 vColor;" + "varying vec2 v_TexCoordinate;"
                        + "uniform samplerExternalOES u_Texture;"
                        + "void main() {" + "  gl_FragColor = texture2D(u_Texture, v_TexCoordinate) * vColor;"
                        + "}");
    }
}
