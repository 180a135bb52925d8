package com.ixvevio.drawing.common;

import com.ixvevio.drawing.utility.RenderedMessage;

/**
 * Receives surface lifecycle callbacks: attach, detach, size change, and end of each frame.
 */
public interface IRenderSurfaceRenderer extends IDrawable {
    void onSurfaceAttached(IRenderSurface renderSurface);

    void onSurfaceDetached(IRenderSurface renderSurface);

    void onSurfaceSizeChanged(int w, int h, int oldW, int oldH);

    void onFrameDrawEnd(RenderedMessage message);
}
