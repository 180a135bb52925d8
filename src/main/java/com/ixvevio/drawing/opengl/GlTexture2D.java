/*
 * Wraps one GLES 2.0 texture name, either as empty RGBA storage of a given size or filled from a
 * Bitmap. Both constructors use nearest-neighbour filtering and clamp to the edge on both axes.
 * Because these are GLES20 calls, they act on whichever GL context is current on the calling
 * thread. A reference count decides when dispose really deletes the texture: holders call addRef
 * when they take it and release before they dispose. loadFromAsset decodes an app asset into a
 * Bitmap, uploads it through the Bitmap constructor, and then frees the bitmap.
 */
package com.ixvevio.drawing.opengl;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.ixvevio.core.framework.DisposableBase;
import com.ixvevio.drawing.common.ITexture2D;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

final class GlTexture2D extends DisposableBase implements ITexture2D {
    public final int textureId;
    public final int width;
    public final int height;
    private volatile boolean disposed = false;

    /**
     * Starts at zero, so a texture with no holders is deleted by its first dispose call.
     */
    private AtomicInteger refCount = new AtomicInteger(0);

    public GlTexture2D(int width, int height) {
        final int[] textureHandle = new int[1];

        GLES20.glGenTextures(1, textureHandle, 0);

        // Zero is the GL default texture and is never handed out as a new name, so it means
        // generation failed.
        if (textureHandle[0] != 0) {
            textureId = textureHandle[0];
            this.width = width;
            this.height = height;

            // Bind to the texture in OpenGL
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

            // Set filtering
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

            // Wrap textures
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            // Load the texture into memory
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        } else {
            throw new RuntimeException("Error loading texture.");
        }
    }

    public GlTexture2D(Bitmap bitmap) {
        final int[] textureHandle = new int[1];

        GLES20.glGenTextures(1, textureHandle, 0);

        if (textureHandle[0] != 0) {
            textureId = textureHandle[0];
            width = bitmap.getWidth();
            height = bitmap.getHeight();

            // Bind to the texture in OpenGL
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

            // Set filtering
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

            // Wrap textures
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            // Load the texture into memory
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            throw new RuntimeException("Error loading texture.");
        }
    }

    @Override
    public final int getWidth() {
        return width;
    }

    @Override
    public final int getHeight() {
        return height;
    }

    public void addRef() {
        refCount.incrementAndGet();
    }

    public void release() {
        refCount.decrementAndGet();
    }

    @Override
    public void dispose() {
        // Stops a second deletion of the same name after a previous dispose finished.
        if (this.disposed) {
            return;
        }

        // With two sprites the count is 2. The first sprite's release brings it to 1, so its
        // dispose returns early. The second brings it to 0 and deletes the texture.
        if (refCount.get() > 0) {
            return;
        }

        try {
            // Delete texture
            int[] tex = {textureId};
            GLES20.glDeleteTextures(1, tex, 0);
        } finally {
            // Marks the texture disposed even if the delete call throws, so it is never deleted a
            // second time.
            this.disposed = true;
        }
    }

    public static GlTexture2D loadFromAsset(String assetName, Context cxt) {
        AssetManager manager = cxt.getAssets();
        InputStream asset = null;
        try {
            asset = manager.open(assetName);
        } catch (IOException e) {
            Log.v("Shady", "asset does not exist");
            e.printStackTrace();
        }
        Bitmap field = BitmapFactory.decodeStream(asset);
        try {
            if (asset != null) asset.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        GlTexture2D texture1 = new GlTexture2D(field);
        // The pixels now live in the GL texture, so the decoded bitmap is recycled right away.
        field.recycle();
        return texture1;
    }
}
