/*
 * Drives a render thread from TextureView surface events: when the texture appears it records the
 * size, starts a RenderThread for it and posts a Choreographer callback that passes the latest
 * size to that thread on every frame and reposts itself until the texture is destroyed. markDirty
 * and every size change set the shared dirty flag.
 */
package com.ixvevio.drawing.opengl;

import android.graphics.SurfaceTexture;
import android.view.Choreographer;
import android.view.TextureView;

final class SurfaceTextureController implements Choreographer.FrameCallback, TextureView.SurfaceTextureListener
{
    private RenderThread renderThread;

    final RenderCallbacks frameRenderer;

    /**
     * Volatile so a write made through markDirty on one thread is seen by other threads that read
     * it.
     */
    volatile boolean dirty;

    private int width;
    private int height;

    SurfaceTextureController(RenderCallbacks frameRenderer)
    {
        this.frameRenderer = frameRenderer;
    }

    final void markDirty()
    {
        dirty = true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        setSize(width, height);
        renderThread = new RenderThread(this, surface);
        renderThread.start();

        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
        setSize(width, height);
    }

    private void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;

        markDirty();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        // The callback is removed before renderThread is cleared, so doFrame never runs against
        // null; returning true lets the framework release the SurfaceTexture.
        Choreographer.getInstance().removeFrameCallback(this);
        renderThread.requestQuit();
        renderThread = null;

        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
    }

    @Override
    public void doFrame(long frameTimeNanos)
    {
        renderThread.requestResize(width, height);

        Choreographer.getInstance().postFrameCallback(this);
    }
}
