/*
 * Connects a TextureView surface to a render thread and paces that thread with the display's frame
 * clock. When the surface appears, it stores the size, marks a redraw, starts a RenderThread for
 * that surface and begins posting Choreographer callbacks. Each callback asks the thread to render
 * at the stored size and then reposts itself. When the surface is destroyed, the callbacks stop
 * and the thread is asked to exit, with the lock guarding the renderThread field between these
 * callbacks.
 */
package com.ixvevio.drawing.opengl;

import android.graphics.SurfaceTexture;
import android.view.Choreographer;
import android.view.TextureView;

final class RenderSurfaceListener
        implements
        TextureView.SurfaceTextureListener,
        Choreographer.FrameCallback {

    final GLRenderer renderer;
    /**
     * Volatile so that a change made here is visible to other threads without taking the lock.
     */
    volatile boolean needsRedraw;
    private final Object lock = new Object();
    private int width;
    private int height;
    private RenderThread renderThread;

    RenderSurfaceListener(final GLRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture texture, final int width, final int height) {
        this.width = width;
        this.height = height;
        needsRedraw = true;
        synchronized (lock) {
            renderThread = new RenderThread(this, texture);
            renderThread.start();
        }
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture texture, final int width, final int height) {
        this.width = width;
        this.height = height;
        needsRedraw = true;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture texture) {
        Choreographer.getInstance().removeFrameCallback(this);
        synchronized (lock) {
            renderThread.requestExit();
            renderThread = null;
        }
        // Returning false tells the TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture texture) {
    }

    @Override
    public void doFrame(final long nowNanos) {
        synchronized (lock) {
            final RenderThread renderThread = this.renderThread;
            if (renderThread != null) {
                // A frame at the current size is requested every frame; it is drawn only when
                // needsRedraw is set.
                renderThread.requestRender(width, height);
            }
        }
        Choreographer.getInstance().postFrameCallback(this);
    }

}
