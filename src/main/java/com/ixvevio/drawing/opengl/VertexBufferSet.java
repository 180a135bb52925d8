/*
 * Allocates one direct, native-order byte buffer and exposes overlapping float and int views of
 * it; capacity is in bytes.
 */
package com.ixvevio.drawing.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

final class VertexBufferSet {
    public final FloatBuffer slice2;
    public final FloatBuffer slice0;
    public final FloatBuffer slice1;
    public final FloatBuffer slice3;
    public final FloatBuffer slice4;
    public final FloatBuffer floatView;
    public final IntBuffer intView;

    public VertexBufferSet(int capacity) {
        final ByteBuffer buffer = ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
        intView = buffer.asIntBuffer();
        floatView = buffer.asFloatBuffer();

        buffer.position(0);
        // slice() resets the byte order to big-endian, so each slice is set back to native order.
        // slice0 and slice2 both start at 0 and span the whole buffer.
        slice0 = buffer.slice().order(ByteOrder.nativeOrder()).asFloatBuffer();

        // Each slice runs to the end of the buffer: with capacity 1200, slice1 starts at byte 600
        // and holds 150 floats, slice3 starts at 400 and slice4 at 800.
        buffer.position(capacity / 2);
        slice1 = buffer.slice().order(ByteOrder.nativeOrder()).asFloatBuffer();

        buffer.position(0);
        slice2 = buffer.slice().order(ByteOrder.nativeOrder()).asFloatBuffer();

        buffer.position(capacity / 3);
        slice3 = buffer.slice().order(ByteOrder.nativeOrder()).asFloatBuffer();

        buffer.position(2 * (capacity / 3));
        slice4 = buffer.slice().order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
