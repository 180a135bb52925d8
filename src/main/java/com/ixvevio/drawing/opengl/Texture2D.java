/*
 * Owns one GLES 2D texture, created either as empty RGBA storage of a given size or from a
 * Bitmap's pixels, with nearest filtering and clamp-to-edge wrapping. Both constructors make GL
 * calls, so they must run with a current GL context, and they throw when no texture name can be
 * generated. retain() and release() keep a count that only guards dispose(). The texture is
 * deleted by a dispose() call made while the count is zero or below, and later calls do nothing.
 */
package com.ixvevio.drawing.opengl;

import android.graphics.Bitmap;

import com.ixvevio.core.framework.DisposableBase;
import com.ixvevio.drawing.common.IPixelTexture2D;

import java.util.concurrent.atomic.AtomicInteger;

import static android.opengl.GLES20.*;
import static android.opengl.GLUtils.texImage2D;

final class Texture2D extends DisposableBase implements IPixelTexture2D {

    public final int textureId;
    public final int width;
    public final int height;

    private volatile boolean disposed = false;

    private AtomicInteger refCount = new AtomicInteger(0);

    public Texture2D(final int width, final int height) {
        final int[] texArr = new int[1];
        glGenTextures(1, texArr, 0);

        if (texArr[0] == 0) {
            throw new RuntimeException("Error loading texture.");
        }

        this.textureId = texArr[0];
        this.width = width;
        this.height = height;

        glBindTexture(GL_TEXTURE_2D, textureId);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        // Null pixel data allocates width × height RGBA storage with undefined contents, to be
        // filled later.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA,
                width, height, 0, GL_RGBA,
                GL_UNSIGNED_BYTE, null);
    }

    public Texture2D(final Bitmap bitmap) {
        final int[] texArr = new int[1];
        glGenTextures(1, texArr, 0);

        if (texArr[0] == 0) {
            throw new RuntimeException("Error loading texture.");
        }

        this.textureId = texArr[0];
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();

        glBindTexture(GL_TEXTURE_2D, textureId);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        texImage2D(GL_TEXTURE_2D, 0, GL_RGBA,
                bitmap, 0);
    }

    @Override
    public final int getWidth() {
        return width;
    }

    @Override
    public final int getHeight() {
        return height;
    }

    public void retain() {
        refCount.incrementAndGet();
    }

    public void release() {
        // Releasing down to zero does not delete the texture, so a later dispose() call is still
        // needed. After two retains and one release the count is 1, and dispose() returns early.
        refCount.decrementAndGet();
    }

    @Override
    public void dispose() {
        if (disposed) return;
        if (refCount.get() > 0) return;

        try {
            final int[] texArr = new int[1];
            texArr[0] = textureId;
            glDeleteTextures(1, texArr, 0);
        } finally {
            // Set in finally so that a delete which throws is not retried by later calls.
            disposed = true;
        }
    }

}
