/*
 * Creates an external OES texture and attaches a SurfaceTexture and a Surface to it, so whatever
 * is drawn into the Surface becomes frames that a program with an external sampler can read
 * through textureId. Every GL call acts on the context current on the calling thread. dispose
 * tears down the Surface, then the SurfaceTexture, then the texture name.
 */
package com.ixvevio.drawing.opengl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.ixvevio.core.framework.DisposableBase;
import com.ixvevio.drawing.common.ICanvasTexture2D;

import java.util.concurrent.atomic.AtomicInteger;

final class CanvasTexture2D extends DisposableBase implements ICanvasTexture2D {

    public final int textureId;
    public final SurfaceTexture surfaceTexture;
    public final Surface surface;
    public final int width;
    public final int height;

    private volatile boolean disposed = false;
    private AtomicInteger refCount = new AtomicInteger(0);

    public CanvasTexture2D(final int width, final int height) {
        final int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);

        // glGenTextures leaves 0 when it could not make a name, and 0 is never a valid texture
        // name.
        if (textureHandle[0] == 0) {
            throw new RuntimeException("Error loading texture.");
        }

        this.textureId = textureHandle[0];
        this.width = width;
        this.height = height;

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);

        // Set filtering
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

        //clamp texture coordinates to the edge
        GLES20.glTexParameterf ( GLES11Ext. GL_TEXTURE_EXTERNAL_OES , GLES20 .GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
        GLES20.glTexParameterf ( GLES11Ext. GL_TEXTURE_EXTERNAL_OES , GLES20 .GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );

        this.surfaceTexture = new SurfaceTexture(this.textureId);
        // Sets the buffers the Surface's producer draws into to width by height.
        this.surfaceTexture.setDefaultBufferSize(width, height);
        // Built after the SurfaceTexture because the Surface feeds its frames to that
        // SurfaceTexture.
        this.surface = new Surface(surfaceTexture);
    }

    @Override
    public final int getWidth() {
        return width;
    }

    @Override
    public final int getHeight() {
        return height;
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }

        // While refCount is above zero the call returns without setting disposed, so a later
        // dispose can still free everything.
        if (refCount.get() > 0) {
            return;
        }

        try {
            this.surface.release();
            this.surfaceTexture.release();
            final int[] texturesToDelete = new int[1];
            texturesToDelete[0] = textureId;
            GLES20.glDeleteTextures(1, texturesToDelete, 0);

        } finally {
            // Set even when a release throws, so dispose never retries.
            disposed = true;
        }
    }
}
