/*
 * Implements IRenderSurfaceRenderer by appending a short label for each callback to a public list.
 * Surface tests can then assert which callbacks arrived and in what order. The static helper runs
 * one shared attach, detach and size check against any IRenderSurface, so canvas and GL surfaces
 * meet the same rules.
 */
package com.ixvevio.drawing.common;

import static org.junit.Assert.assertEquals;

import com.ixvevio.drawing.utility.RenderedMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A caller's renderer for the surface tests: records the callbacks a surface makes.
 */
public final class RecordingRenderer implements IRenderSurfaceRenderer {
    /**
     * Holds "attached", "detached", "size WxH", "frameEnd" or "draw", in arrival order, and is
     * never cleared.
     */
    public final List<String> calls = new ArrayList<>();

    /**
     * Sets a renderer twice, resizes the surface to 80x40, replaces the renderer and clears it:
     * each renderer is attached once and detached once, and only the first sees the size.
     */
    public static void assertAttachDetachAndSize(IRenderSurface surface) {
        RecordingRenderer first = new RecordingRenderer();
        RecordingRenderer second = new RecordingRenderer();
        surface.setRenderer(first);
        // Setting the same renderer again must not attach it a second time: the expected list
        // holds one "attached".
        surface.setRenderer(first);
        // The layout happens while the first renderer is set, so only it records the size; the
        // second renderer arrives afterwards and sees none.
        surface.getView().layout(0, 0, 80, 40);
        surface.setRenderer(second);
        surface.setRenderer(null);
        assertEquals(List.of("attached", "size 80x40", "detached"), first.calls);
        assertEquals(List.of("attached", "detached"), second.calls);
    }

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
        // Only the new size is recorded; the old width and height are ignored.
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
