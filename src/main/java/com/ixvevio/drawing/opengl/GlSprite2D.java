/*
 * Describes one rectangle of a shared GlTexture2D, with bounds given as texture fractions and the
 * pixel size worked out from them. Creating a sprite adds a reference to the texture. Disposing it
 * drops that reference and deletes the texture only when no other holders remain.
 */
package com.ixvevio.drawing.opengl;

import android.graphics.RectF;

import com.ixvevio.core.framework.DisposableBase;
import com.ixvevio.drawing.common.ISprite2D;

final class GlSprite2D extends DisposableBase implements ISprite2D {

    public final GlTexture2D texture;
    public final float[] bounds;
    private final int width;
    private final int height;

    public GlSprite2D(GlTexture2D texture, RectF bounds) {
        // Bounds are fractions of the texture, so a 256-wide texture with bounds from 0.25 to 0.75
        // gives a width of 128, truncated to an int.
        width = (int)(texture.width * bounds.width());
        height = (int)(texture.height * bounds.height());

        this.texture = texture;
        this.texture.addRef();

        this.bounds = new float[] {bounds.left, bounds.top, bounds.right, bounds.bottom};
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void dispose() {
        // release must come before dispose, because the texture's dispose does nothing while its
        // count is above zero.
        texture.release();
        texture.dispose();
    }
}
