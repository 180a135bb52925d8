/*
 * Wraps a GLES 2 vertex and fragment shader pair and links it lazily. The constructor only stores
 * the sources. The first useProgram call compiles and links them and records the locations of the
 * attributes and uniforms the programs share. Every GL call needs a current context on the calling
 * thread, so useProgram must run there.
 */
package com.ixvevio.drawing.opengl;

import android.opengl.GLES20;

class ShaderProgram {

    /**
     * Stays 0 until the first link.
     */
    protected int programId;
    public int positionAttrib;
    public int texCoordAttrib;
    public int textureUniform;
    public int colorUniform;
    public int mvpUniform;
    public int radiusUniform;
    private int vertexShader;
    private int fragmentShader;

    private final String vertexSource;
    private final String fragmentSource;
    private boolean linked;

    ShaderProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    public final void useProgram() {
        // Links only on the first call; later calls just bind the program.
        ensureLinked();
        GLES20.glUseProgram(programId);
    }

    private void ensureLinked() {
        if (!linked) {
            linkProgram();
        }
    }

    /**
     * Overrides must call super first, so that programId is set before their own lookups. A name
     * the program lacks comes back as -1, which GL ignores as a uniform location.
     */
    protected void linkProgram() {
        vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);
        GLES20.glLinkProgram(programId);
        positionAttrib = GLES20.glGetAttribLocation(programId, "vPosition");
        texCoordAttrib = GLES20.glGetAttribLocation(programId, "vTexCoord");

        textureUniform = GLES20.glGetUniformLocation(programId, "u_Texture");
        colorUniform = GLES20.glGetUniformLocation(programId, "vColor");
        mvpUniform = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
        radiusUniform = GLES20.glGetUniformLocation(programId, "vRadius");
        linked = true;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
