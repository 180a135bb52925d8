/*
 * Brush that paints with a shared Texture2D, holding a reference on it from construction until
 * dispose, along with a mapping mode and an opacity.
 */
package com.ixvevio.drawing.opengl;

import com.ixvevio.core.framework.DisposableBase;
import com.ixvevio.drawing.common.IBrush2D;
import com.ixvevio.drawing.common.TextureMappingMode;

final class TextureBrush extends DisposableBase implements IBrush2D {
    public final Texture2D texture;
    public final TextureMappingMode mappingMode;
    public final float opacity;
    public final boolean transparent;

    public TextureBrush(Texture2D texture, TextureMappingMode mappingMode, float opacity) {
        this.texture = texture;
        this.texture.retain();

        this.mappingMode = mappingMode;
        this.opacity = opacity;
        // Only an opacity of exactly 0 counts as transparent.
        this.transparent = opacity == 0f;
    }

    @Override
    public void dispose() {
        texture.release();
        texture.dispose();
    }

    @Override
    public final boolean isTransparent() {
        return transparent;
    }

    @Override
    public final int getColorCode() {
        // Texture brushes have no single color, so callers need to know the brush type before
        // asking for one.
        throw new UnsupportedOperationException("TextureBrush doesn't have color code");
    }
}
