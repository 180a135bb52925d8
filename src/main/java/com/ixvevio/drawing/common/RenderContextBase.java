/*
 * Supplies the drawing overloads that take no opacity, each forwarding to its full version with
 * opacity 1f. These overloads are final, so subclasses implement only the versions that take an
 * opacity.
 */
package com.ixvevio.drawing.common;

import com.ixvevio.core.framework.DisposableBase;

public abstract class RenderContextBase extends DisposableBase implements IRenderContext2D {
    @Override
    public final void drawSprite(ITexture2D sprite, float x, float y) {
        drawSprite(sprite, x, y, 1f);
    }

    @Override
    public final void drawSprites(ITexture2D sprite, float[] points, int startIndex, int count) {
        drawSprites(sprite, points, startIndex, count, 1f);
    }

    @Override
    public final void drawTexture(ITexture2D texture, float x1, float y1, float x2, float y2) {
        drawTexture(texture, x1, y1, x2, y2, 1f);
    }

    @Override
    public final void drawTexture(ITexture2D texture, float[] points, int startIndex, int count) {
        drawTexture(texture, points, startIndex, count, 1f);
    }
}
