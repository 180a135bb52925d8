/*
 * A brush that paints with a PixelTexture2D and holds a retain on it from construction until
 * dispose.
 */
package com.ixvevio.drawing.opengl;

import com.ixvevio.core.framework.DisposableBase;
import com.ixvevio.drawing.common.IBrush2D;
import com.ixvevio.drawing.common.TextureMappingMode;

final class TextureBrush extends DisposableBase implements IBrush2D {

    public final PixelTexture2D texture;
    public final TextureMappingMode mappingMode;
    public final float opacity;
    public final boolean transparent;

    public TextureBrush(PixelTexture2D texture, TextureMappingMode mappingMode, float opacity) {
        this.texture = texture;
        this.texture.retain();
        this.mappingMode = mappingMode;
        this.opacity = opacity;
        // Transparent only when opacity is exactly 0, so 0.001 still counts as visible.
        this.transparent = opacity == 0.f ;
    }

    @Override
    public void dispose() {
        // Release comes first so the texture's count can reach zero; the following dispose then
        // deletes it unless other holders remain.
        this.texture.release();
        this.texture.dispose();
    }

    @Override
    public final boolean isTransparent() {
        return transparent;
    }

    @Override
    public final int getColorCode() {
        throw new UnsupportedOperationException("TextureBrush doesn't have color code");
    }

}
