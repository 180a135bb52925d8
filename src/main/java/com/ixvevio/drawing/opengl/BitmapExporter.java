package com.ixvevio.drawing.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.ixvevio.drawing.common.IDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Renders a drawable offscreen, on a pbuffer the bitmap's size with a context of its own, and
 * copies the pixels into the bitmap.
 */
final class BitmapExporter {
    static void exportToBitmap(Bitmap bitmap, Context context, IDrawable drawable) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final EglHelper egl = new EglHelper(new Rgba8888ConfigChooser());
        egl.start();
        try {
            egl.createPbufferSurface(width, height);
            final MyGLRenderer renderer = new MyGLRenderer(drawable, context);
            renderer.initialize();
            try {
                renderer.setViewport(width, height);
                renderer.draw();

                // glReadPixels gives RGBA bytes, bottom row first.
                final IntBuffer rgba = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);

                final int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    // The shaders put y = 0 at the top, which is the last row GL reads.
                    final int row = (height - 1 - y) * width;
                    for (int x = 0; x < width; x++) {
                        final int abgr = rgba.get(row + x);
                        pixels[y * width + x] = (abgr & 0xFF00FF00) | ((abgr & 0xFF) << 16) | ((abgr >> 16) & 0xFF);
                    }
                }
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            } finally {
                renderer.release();
            }
        } finally {
            egl.destroySurface();
            egl.finish();
        }
    }
}
