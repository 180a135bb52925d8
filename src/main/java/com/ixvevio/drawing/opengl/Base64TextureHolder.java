/*
 * Holds an image as base64 text and builds the Texture2D lazily on the first getTexture, caching
 * it until dispose.
 */
package com.ixvevio.drawing.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ixvevio.core.framework.DisposableBase;

import java.util.concurrent.atomic.AtomicReference;

final class Base64TextureHolder extends DisposableBase {
    private final String base64Data;
    private final AtomicReference<Texture2D> cachedTexture = new AtomicReference<>(null);

    Base64TextureHolder(String base64Data) {
        this.base64Data = base64Data;
    }

    final Texture2D getTexture() {
        Texture2D texture;
        // On a cache miss the text is decoded to bytes and then to a Bitmap. The Bitmap is
        // recycled right after the texture is built, so only the texture keeps the image.
        if ((texture = cachedTexture.get()) == null) {
            byte[] decodedBytes = Base64.decode(base64Data, Base64.DEFAULT);
            final Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            texture = new Texture2D(bitmap);
            cachedTexture.set(texture);
            bitmap.recycle();
        }

        return texture;
    }

    @Override
    public final void dispose() {
        Texture2D texture;
        // Clearing the cache first means a later getTexture decodes a fresh texture.
        if ((texture = cachedTexture.getAndSet(null)) != null) {
            texture.dispose();
        }
    }
}
