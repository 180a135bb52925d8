/*
 * Shader program that draws textured geometry tinted by one colour. The fragment stage multiplies
 * vColor by the circle texture's red channel repeated in all four slots, so red acts as coverage
 * for colour and alpha alike, and the vertex stage negates clip-space y.
 */
package com.ixvevio.drawing.opengl;

import android.opengl.GLES20;

final class CircleProgram2 extends ShaderProgram
{
    public int circleTextureLocation;

    public CircleProgram2()
    {
        super("uniform mat4 uMVPMatrix;" +
                "attribute vec4 vPosition;" +
                "attribute vec2 vTexCoord;" +
                "varying vec2 v_TexCoordinate;" +
                "void main() {" +
                "gl_Position = uMVPMatrix * vPosition;" +
                "gl_Position.y = -gl_Position.y;" +
                "v_TexCoordinate = vTexCoord;" +
                "}",

                "precision mediump float;" +
                "uniform vec4 vColor;" +
                "uniform vec4 vRadius;" +
                    "uniform sampler2D u_CircleTexture;"+
                    "varying vec2 v_TexCoordinate;"+
                "void main() {" +
                    "gl_FragColor = vColor * texture2D(u_CircleTexture, v_TexCoordinate ).rrrr;"+
                "}");
    }
    
    @Override
    protected void linkProgram()
    {
        super.linkProgram();
        // Runs after super.linkProgram(), which creates programId but looks up only the names
        // shared by all programs.
        circleTextureLocation = GLES20.glGetUniformLocation(programId, "u_CircleTexture");
    }
}
