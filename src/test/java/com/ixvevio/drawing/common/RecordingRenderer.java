package com.ixvevio.drawing.common;

import com.ixvevio.drawing.utility.RenderedMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A caller's renderer for the surface tests: records the callbacks a surface makes.
 */
public final class RecordingRenderer implements IRenderSurfaceRenderer {
    public final List<String> calls = new ArrayList<>();

    @Override
    public void onSurfaceAttached(IRenderSurface surface) {
        calls.add("attached");
    }

    @Override
    public void onSurfaceDetached(IRenderSurface surface) {
        calls.add("detached");
    }

    @Override
    public void onSurfaceSizeChanged(int w, int h, int oldW, int oldH) {
        calls.add("size " + w + "x" + h);
    }

    @Override
    public void onFrameDrawEnd(RenderedMessage message) {
        calls.add("frameEnd");
    }

    @Override
    public void onDraw(IRenderContext2D context, IAssetManager2D assets) {
        calls.add("draw");
    }
}
