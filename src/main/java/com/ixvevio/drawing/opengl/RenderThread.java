/*
 * Dedicated GL thread for one SurfaceTexture. run sets up a looper and RenderHandler, makes an EGL
 * surface and initializes the renderer. It then serves messages until the looper quits, after
 * which it releases the renderer and tears EGL down in reverse order. Other threads only post
 * messages through requestRender and requestExit.
 */
package com.ixvevio.drawing.opengl;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

import com.ixvevio.core.utility.IxveVioDebugLogger;

import javax.microedition.khronos.egl.EGL10;

final class RenderThread extends Thread {
    private final RenderSurfaceListener owner;
    private final EglHelper eglHelper = new EglHelper();
    private final SurfaceTexture surfaceTexture;

    private int width = 0;
    private int height = 0;

    private RenderHandler handler;
    /**
     * Guarded by this lock together with handler, so an exit requested before run starts is not
     * lost.
     */
    private boolean exitRequested;

    RenderThread(RenderSurfaceListener owner, SurfaceTexture surfaceTexture) {
        super("GLThread");
        this.owner = owner;
        this.surfaceTexture = surfaceTexture;
    }

    final void requestRender(int width, int height) {
        Handler h;

        // Posts only when the owner is marked dirty and the handler exists. Clearing the flag
        // right after means repeated calls post one frame per invalidation.
        if (owner.needsRedraw && (h = handler) != null) {
            h.sendMessage(h.obtainMessage(RenderHandler.DRAW_FRAME, width, height));
            owner.needsRedraw = false;
        }
    }

    final void requestExit() {
        Handler h;
        // An exit requested before run has created the handler is posted by run itself.
        synchronized (this) {
            exitRequested = true;
            h = handler;
        }
        if (h != null) {
            h.sendMessage(h.obtainMessage(RenderHandler.EXIT));
        }
    }

    @Override
    public void run() {
        Looper.prepare();

        synchronized (this) {
            // Created after Looper.prepare so the handler binds to this thread's looper.
            handler = new RenderHandler(this);
            if (exitRequested) {
                handler.sendMessage(handler.obtainMessage(RenderHandler.EXIT));
            }
        }

        eglHelper.start();
        // The EGL surface must be current before initialize issues GL calls.
        eglHelper.createSurface(surfaceTexture);

        ((MyGLRenderer) owner.renderer).initialize();

        Looper.loop();

        ((MyGLRenderer) owner.renderer).release();

        eglHelper.destroySurface();
        eglHelper.finish();
    }

    final void drawFrame(int w, int h) {
        // Drops any frames queued behind this one, so a burst of requests collapses into one draw.
        handler.removeMessages(RenderHandler.DRAW_FRAME);

        final GLRenderer renderer = owner.renderer;

        // Width and height start at 0, so the first frame with a nonzero size, such as 1080 by
        // 1920, sets the viewport. After that, the viewport is set again only when the size
        // changes.
        if (width != w || height != h) {
            ((MyGLRenderer) renderer).setViewport(w, h);
            width = w;
            height = h;
        }

        ((MyGLRenderer) renderer).draw();

        // A failed swap is logged with its EGL error code instead of thrown, so the thread keeps
        // serving messages.
        int swapError = eglHelper.swapBuffers();
        switch (swapError) {
            case EGL10.EGL_SUCCESS:
                break;
            default:
                IxveVioDebugLogger.instance().logError("GLThread", "eglSwapBuffers" + swapError);
                break;
        }
    }
}
