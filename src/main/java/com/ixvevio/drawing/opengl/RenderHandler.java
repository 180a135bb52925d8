/*
 * Message handler for RenderThread's looper. DRAW_FRAME calls drawFrame with the width in arg1 and
 * the height in arg2. EXIT quits the looper so run can release its GL resources, and any other
 * code throws.
 */
package com.ixvevio.drawing.opengl;

import android.os.Handler;
import android.os.Message;

final class RenderHandler extends Handler {
    static final int DRAW_FRAME = 0;
    static final int EXIT = 1;

    private final RenderThread thread;

    RenderHandler(RenderThread thread) {
        this.thread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DRAW_FRAME:
                thread.drawFrame(msg.arg1, msg.arg2);
                break;
            case EXIT:
                getLooper().quit();
                break;
            default:
                throw new UnsupportedOperationException("unsupported operation: " + msg.what);
        }
    }
}
