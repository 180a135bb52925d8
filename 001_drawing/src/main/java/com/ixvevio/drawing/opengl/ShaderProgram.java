/*
 * Wraps a GLES 2.0 program built from a vertex source string and a fragment source string. The
 * program is compiled and linked lazily, the first time use() runs on a thread with a current GL
 * context. After that build, the public location fields hold the attribute and uniform slots that
 * drawing code binds data to. release() deletes the GL objects and clears the built flag, so a
 * later use() compiles everything again.
 */
package com.ixvevio.drawing.opengl;

import static android.opengl.GLES20.*;

class ShaderProgram {

    /**
     * Locations are 0 until the first build and -1 for any name the linked program does not use,
     * so read them only after use().
     */
    public int mvpLocation;
    public int colorLocation;
    public int positionLocation;
    public int texCoordLocation;
    public int textureLocation;

    protected int program;

    private final String vertexSource;
    private final String fragmentSource;
    private int vertexShader;
    private int fragmentShader;
    private boolean initialized;

    ShaderProgram(final String vertexSource, final String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    public final void use() {
        if (!initialized) build();
        glUseProgram(program);
    }

    protected void build() {
        final int vertex = glCreateShader(GL_VERTEX_SHADER);
        glShaderSource(vertex, vertexSource);
        glCompileShader(vertex);
        vertexShader = vertex;

        final int fragment = glCreateShader(GL_FRAGMENT_SHADER);
        glShaderSource(fragment, fragmentSource);
        glCompileShader(fragment);
        fragmentShader = fragment;

        program = glCreateProgram();

        glAttachShader(program, vertexShader);
        glAttachShader(program, fragmentShader);
        glLinkProgram(program);

        positionLocation = glGetAttribLocation(program, "vPosition");
        texCoordLocation = glGetAttribLocation(program, "vTexCoord");
        textureLocation = glGetUniformLocation(program, "u_Texture");
        colorLocation = glGetUniformLocation(program, "vColor");
        mvpLocation = glGetUniformLocation(program, "uMVPMatrix");
        glGetUniformLocation(program, "vRadius");

        initialized = true;
    }

    public final void release() {
        if (initialized) {
            glDeleteShader(vertexShader);
            glDeleteShader(fragmentShader);
            glDeleteProgram(program);
            initialized = false;
        }
    }

}
