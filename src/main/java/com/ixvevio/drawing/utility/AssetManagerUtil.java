/*
 * Fetches cached resources from an IAssetManager2D by id, narrowing them to the requested type
 * through Guard.as; for textures it keeps a cached entry only when its width and height match the
 * request.
 */
package com.ixvevio.drawing.utility;

import com.ixvevio.core.framework.IDisposable;
import com.ixvevio.core.utility.Guard;
import com.ixvevio.drawing.common.IAssetManager2D;
import com.ixvevio.drawing.common.ITexture2D;
import com.ixvevio.drawing.common.ResourceId;

public final class AssetManagerUtil {

    @SuppressWarnings("unchecked")
    public static <TResource extends IDisposable> TResource tryGetResource(IAssetManager2D assetManager, ResourceId resourceId, Class<TResource> resourceType) {
        Object cached = assetManager.getResource(resourceId);
        return (TResource) Guard.as(cached, resourceType);
    }

    public static <T extends ITexture2D> T tryGetTextureWithSize(
            IAssetManager2D assetManager,
            ResourceId resourceId,
            int width,
            int height,
            Class<T> textureType) {
        ITexture2D textureAsset = tryGetResource(assetManager, resourceId, textureType);

        if (textureAsset != null && textureAsset.getWidth() == width && textureAsset.getHeight() == height) {
            return (T) textureAsset;
        } else {
            // Reached for a null or wrongly sized result; the resource under this id is disposed,
            // and null tells the caller to build a new texture.
            assetManager.disposeResource(resourceId);

            return null;
        }
    }
}
