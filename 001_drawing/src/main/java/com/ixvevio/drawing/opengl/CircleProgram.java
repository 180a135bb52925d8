/*
 * Builds a shader that draws u_Texture tinted by vColor and masked by a second texture,
 * u_CircleTexture. The mask's red channel is copied into all four output channels before the
 * multiply, so it scales both color and alpha. The vertex stage matches the other programs here,
 * flipping y after uMVPMatrix.
 */
package com.ixvevio.drawing.opengl;

import android.opengl.GLES20;

final class CircleProgram extends ShaderProgram {
    public int circleTextureLocation;

    public CircleProgram() {
        super(
                "uniform mat4 uMVPMatrix;" + "attribute vec4 vPosition;"
                        + "attribute vec2 vTexCoord;"
                        + "varying vec2 v_TexCoordinate;"
                        + "void main() {"
                        + "gl_Position = uMVPMatrix * vPosition;"
                        + "gl_Position.y = -gl_Position.y;"
                        + "v_TexCoordinate = vTexCoord;"
                        + "}",

                "precision mediump float;"
                        + "uniform vec4 vColor;"
                        + "uniform vec4 vRadius;"
                        + "uniform sampler2D u_Texture;"
                        + "uniform sampler2D u_CircleTexture;"
                        + "varying vec2 v_TexCoordinate;"
                        + "void main() {"
                        +"gl_FragColor = texture2D(u_CircleTexture, v_TexCoordinate ).rrrr;"
                        + "gl_FragColor *= texture2D(u_Texture, v_TexCoordinate ) * vColor;"
                        + "}");
    }

    @Override
    protected void build() {
        super.build();

        // Looked up only after super.build() has run, since the lookup uses its program. The
        // location lets callers choose which texture unit feeds u_CircleTexture.
        this.circleTextureLocation = GLES20.glGetUniformLocation(program, "u_CircleTexture");
    }
}
