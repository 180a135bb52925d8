/*
 * Owns one GL_TEXTURE_2D with nearest filtering and edge clamping, built as empty RGBA storage,
 * from a bitmap, from a bitmap region or from an asset image. retain and release keep a count that
 * dispose checks: the name is deleted only when the count is zero, so holders such as TextureBrush
 * keep it alive across other dispose calls. Every constructor and dispose issues GL calls, so a GL
 * context must be current on the calling thread.
 */
package com.ixvevio.drawing.opengl;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.ixvevio.core.framework.DisposableBase;
import com.ixvevio.drawing.common.IPixelTexture2D;
import com.ixvevio.drawing.utility.BitmapUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

final class PixelTexture2D extends DisposableBase implements IPixelTexture2D {

    public final int textureId;
    public final int width;
    public final int height;

    private volatile boolean disposed = false;
    private AtomicInteger refCount = new AtomicInteger(0);

    public PixelTexture2D(final int width, final int height) {
        final int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);

        // A handle of 0 means glGenTextures made no name.
        if (textureHandle[0] == 0) {
            throw new RuntimeException("Error loading texture.");
        }

        textureId = textureHandle[0];

        this.width = width;
        this.height = height;

        //binding ID to TEXTURE_2D
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        // Set filtering
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

        //clamp texture coordinates to the edge
        GLES20.glTexParameterf ( GLES20. GL_TEXTURE_2D , GLES20 .GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
        GLES20.glTexParameterf ( GLES20. GL_TEXTURE_2D , GLES20 .GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );

        // A null pixel pointer only allocates storage, width × height × 4 bytes, with undefined
        // content.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    }

    public PixelTexture2D(final Bitmap bitmap) {
        final int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);

        if (textureHandle[0] == 0) {
            throw new RuntimeException("Error loading texture.");
        }

        textureId = textureHandle[0];
        width = bitmap.getWidth();
        height = bitmap.getHeight();

        //binding ID to TEXTURE_2D
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        // Set filtering
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

        //clamp texture coordinates to the edge
        GLES20.glTexParameterf ( GLES20. GL_TEXTURE_2D , GLES20 .GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
        GLES20.glTexParameterf ( GLES20. GL_TEXTURE_2D , GLES20 .GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );

        // GLUtils takes size, format and type from the bitmap, so none are passed here.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    public PixelTexture2D(final Bitmap bitmap, final RectF bounds) {
        // Uploads the bitmap that BitmapUtil.createFrom returns for bounds, so width and height
        // are those of that bitmap.
        this(BitmapUtil.createFrom(bitmap, bounds));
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

    /**
     * Only lowers the count; the texture is freed by a dispose call made after the count reaches
     * zero.
     */
    public void release() {
        refCount.decrementAndGet();
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }

        // Returns without setting disposed, so once every holder has released, another dispose can
        // delete the texture.
        if (refCount.get() > 0) {
            return;
        }

        try {

            final int[] texturesToDelete = new int[1];
            texturesToDelete[0] = textureId;
            GLES20.glDeleteTextures(1, texturesToDelete, 0);

        } finally {
            // Marked even if deletion throws, so deletion is never retried.
            disposed = true;
        }
    }

    /**
     * Decodes an image from the app's assets, uploads it and recycles the decoded bitmap, which GL
     * no longer needs once its pixels are uploaded.
     */
    public static PixelTexture2D fromAsset(String path, Context context) {
        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open(path);
        } catch (IOException e) {
            Log.v("Shady", "asset does not exist");
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(is);
        try {
            if (is != null) is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        PixelTexture2D retval = new PixelTexture2D(bitmap);
        bitmap.recycle();

        return retval;
    }
}
