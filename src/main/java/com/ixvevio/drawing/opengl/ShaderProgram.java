/*
 * Compiles a vertex and a fragment shader from source, links them into one GLES 2.0 program and
 * caches the locations of the attribute and uniform names that the programs in this package share.
 * Subclasses call linkProgram from their constructors, so those must run on a thread with a
 * current GL context; useProgram then binds the program before drawing.
 */
package com.ixvevio.drawing.opengl;

import android.opengl.GLES20;

class ShaderProgram {
    protected int programId;
    private int fragmentShader;
    private int vertexShader;
    private boolean linked;

    public int positionLocation;
    public int texCoordLocation;
    public int textureLocation;
    public int colorLocation;
    public int mvpLocation;
    public int radiusLocation;

    protected void linkProgram(String vertexShaderCode, String fragmentShaderCode) {
        vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

        this.programId = GLES20.glCreateProgram();

        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);

        GLES20.glLinkProgram(programId);

        // Names that a given program does not declare resolve to -1, and GLES ignores a glUniform
        // call made with location -1.
        positionLocation = GLES20.glGetAttribLocation(programId, "vPosition");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "vTexCoord");
        textureLocation = GLES20.glGetUniformLocation(programId, "u_Texture");
        colorLocation = GLES20.glGetUniformLocation(programId, "vColor");
        mvpLocation = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
        radiusLocation = GLES20.glGetUniformLocation(programId, "vRadius");
        linked = true;
    }

    private static int compileShader(int type, String code) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public void useProgram() {
        GLES20.glUseProgram(this.programId);
    }
}
