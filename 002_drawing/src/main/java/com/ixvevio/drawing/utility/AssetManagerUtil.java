/*
 * Fetches a resource from an IAssetManager2D by ResourceId and narrows it to a requested type
 * through Guard.as, returning null when that yields nothing. The texture variant also checks width
 * and height, and when that check fails it disposes whatever is stored under the key so the caller
 * can create a correctly sized texture.
 */
package com.ixvevio.drawing.utility;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixvevio.core.framework.IDisposable;
import com.ixvevio.core.utility.Guard;
import com.ixvevio.drawing.common.IAssetManager2D;
import com.ixvevio.drawing.common.ITexture2D;
import com.ixvevio.drawing.common.ResourceId;

public final class AssetManagerUtil
{
    @Nullable
    public static <TResource extends IDisposable> TResource tryGetResource(@NonNull IAssetManager2D assetManager, @NonNull ResourceId resourceId, @NonNull Class<TResource> resourceType)
    {
        final IDisposable resource = assetManager.getResource(resourceId);
        return Guard.as(resource, resourceType);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends ITexture2D> T tryGetTextureWithSize(@NonNull IAssetManager2D assetManager, @NonNull ResourceId textureKey,
                                                                 int width, int height, Class<T> textureType)
    {
        final ITexture2D texture = tryGetResource(assetManager, textureKey, textureType);
        if (texture != null && texture.getWidth() == width && texture.getHeight() == height)
        {
            return (T) texture;
        }

        // Reached when the lookup gave null or the size differs, so a texture of the wrong size is
        // released before null tells the caller to rebuild it.
        assetManager.disposeResource(textureKey);
        return null;
    }
}
