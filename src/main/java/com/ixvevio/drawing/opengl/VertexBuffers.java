/*
 * Owns one direct, native-order byte buffer and exposes it through several float and int views for
 * vertex data. The reserve methods turn an element count into bytes and regrow the buffer when it
 * is too small. Each regrow builds a new buffer and new views, so references taken earlier keep
 * pointing at the old memory. The views share bytes, so data written through one shows in any
 * other that covers the same range.
 */
package com.ixvevio.drawing.opengl;

import com.ixvevio.core.framework.DisposableBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

final class VertexBuffers extends DisposableBase {
    public FloatBuffer positions;
    public FloatBuffer texCoords;
    public FloatBuffer colors;
    public FloatBuffer dashes;
    public FloatBuffer points;

    public FloatBuffer floats;
    public IntBuffer ints;

    private int capacity;

    final void reserveDefault() {
        // 0x020000 bytes is 131072, room for 32768 floats.
        allocate(0x020000);
    }

    final void reserveFloats(int maxElementCount) {
        int requiredSizeInBytes = maxElementCount * Float.BYTES;
        ensureCapacity(requiredSizeInBytes);
    }

    final void reserveVector3(int maxElementCount) {
        int requiredSizeInBytes = maxElementCount * 3 * Float.BYTES;
        ensureCapacity(requiredSizeInBytes);
    }

    final void reserveVector4(int maxElementCount) {
        int requiredSizeInBytes = maxElementCount * 4 * Float.BYTES;
        ensureCapacity(requiredSizeInBytes);
    }

    final void reserveTriangles(int maxElementCount) {
        // Eighteen floats per element, 72 bytes each.
        int requiredSizeInBytes = maxElementCount * 6 * 3 * Float.BYTES;
        ensureCapacity(requiredSizeInBytes);
    }

    final void reserveTriangles3d(int maxElementCount) {
        // 27 floats per element, 108 bytes each.
        int requiredSizeInBytes = maxElementCount * 27 * Float.BYTES;
        ensureCapacity(requiredSizeInBytes);
    }

    private void ensureCapacity(int requiredSizeInBytes) {
        // capacity starts at 0, so the first reserve always allocates. Asking for 200000 bytes
        // allocates min(400000, 4194304) = 400000.
        if (capacity < requiredSizeInBytes) {
            // Reserves twice the request, capped at 0x400000 bytes; requests above the cap get
            // exactly what they ask for.
            allocate(Math.max(requiredSizeInBytes, Math.min(requiredSizeInBytes * 2, 0x400000)));
        }
    }

    private void allocate(int capacity) {
        this.capacity = capacity;
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
        ints = byteBuffer.asIntBuffer();
        floats = byteBuffer.asFloatBuffer();

        // Each slice runs from the current position to the end of the buffer: positions from byte
        // 0, texCoords from the halfway byte. slice() resets the byte order to big-endian, so
        // native order is set again on each one.
        byteBuffer.position(0);
        positions = byteBuffer.slice().order(ByteOrder.nativeOrder()).asFloatBuffer();
        byteBuffer.position((capacity) / 2);
        texCoords = byteBuffer.slice().order(ByteOrder.nativeOrder()).asFloatBuffer();
        // A second layout in thirds: colors from byte 0, dashes from one third and points from two
        // thirds, overlapping positions and texCoords.
        int offset = capacity / 3;
        byteBuffer.position(0);
        colors = byteBuffer.slice().order(ByteOrder.nativeOrder()).asFloatBuffer();
        byteBuffer.position(offset);
        dashes = byteBuffer.slice().order(ByteOrder.nativeOrder()).asFloatBuffer();
        byteBuffer.position(offset * 2);
        points = byteBuffer.slice().order(ByteOrder.nativeOrder()).asFloatBuffer();
    }


    @Override
    public void dispose() {
        // Disposing swaps in a fresh default-size buffer rather than leaving the fields empty.
        reserveDefault();
    }
}
