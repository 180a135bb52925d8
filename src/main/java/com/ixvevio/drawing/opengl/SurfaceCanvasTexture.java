/*
 * Creates an external OES GL texture fed by a SurfaceTexture, plus a Surface over it that
 * producers can draw into; ExternalTextureProgram is the program that samples such textures. It
 * must be constructed on a thread with a current GL context. dispose frees the Surface, the
 * SurfaceTexture and the texture name, at most once.
 */
package com.ixvevio.drawing.opengl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.ixvevio.core.framework.DisposableBase;
import com.ixvevio.drawing.common.ICanvasTexture2D;

import java.util.concurrent.atomic.AtomicInteger;

final class SurfaceCanvasTexture extends DisposableBase implements ICanvasTexture2D {
    public final int textureId;
    public final int width;
    public final int height;

    public final SurfaceTexture surfaceTexture;
    public final Surface surface;

    private volatile boolean released = false;
    private AtomicInteger lockCount = new AtomicInteger(0);

    public SurfaceCanvasTexture(int width, int height) {
        int[] textures = new int[1];

        GLES20.glGenTextures(1, textures, 0);
        // A texture name of 0 means generation failed, so no SurfaceTexture is made.
        if (textures[0] == 0) {
            throw new RuntimeException("Error loading texture.");
        }

        textureId = textures[0];
        this.width = width;
        this.height = height;

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        // Uses nearest filtering and clamp-to-edge wrapping; external textures accept only clamp
        // wrapping.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);

        surfaceTexture = new SurfaceTexture(textureId);
        // Sizes the buffers handed to the producer to match width and height.
        surfaceTexture.setDefaultBufferSize(width, height);

        surface = new Surface(surfaceTexture);
    }

    @Override
    public final int getWidth() {
        return this.width;
    }

    @Override
    public final int getHeight() {
        return this.height;
    }

    @Override
    public void dispose() {
        if (released) {
            return;
        }

        // While lockCount is above zero, dispose returns without releasing anything, and a later
        // dispose may still release.
        if (lockCount.get() > 0) {
            return;
        }

        try {
            surface.release();
            surfaceTexture.release();
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        } finally {
            // Marked released even if a release call throws, so no second attempt is made.
            released = true;
        }
    }
}
