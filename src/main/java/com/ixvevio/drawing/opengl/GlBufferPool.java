/*
 * Keeps one direct, native-order byte buffer for vertex data and exposes it as whole int and float
 * views, plus float views starting at its halves and thirds. Callers reserve room by element count
 * before writing. A reserve that exceeds the current size replaces the buffer and every view
 * without copying the old contents, so views fetched earlier keep pointing at the old memory.
 * Until reset(), dispose() or a growing reserve call runs, every view is null.
 */
package com.ixvevio.drawing.opengl;

import com.ixvevio.core.framework.DisposableBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

final class GlBufferPool extends DisposableBase {
    public FloatBuffer slice0;
    public FloatBuffer slice1;
    public FloatBuffer slice2;
    public FloatBuffer slice3;
    public FloatBuffer slice4;
    public FloatBuffer floats;
    public IntBuffer ints;

    private int capacity;

    private void ensureCapacity(final int requiredCapacity) {
        // Capacity is in bytes. It grows to twice the request, capped at 4194304 bytes but never
        // below the request: a request of 100000 gives 200000.
        if (capacity < requiredCapacity) allocate(Math.max(requiredCapacity, Math.min(requiredCapacity * 2, 4194304)));
    }

    private void allocate(final int newCapacity) {
        capacity = newCapacity;
        final ByteBuffer buffer = ByteBuffer.allocateDirect(newCapacity).order(ByteOrder.nativeOrder());
        ints = buffer.asIntBuffer();
        floats = buffer.asFloatBuffer();

        buffer.position(0);
        slice0 = buffer.slice().order(ByteOrder.nativeOrder()).asFloatBuffer();

        buffer.position(newCapacity / 2);
        slice1 = buffer.slice().order(ByteOrder.nativeOrder()).asFloatBuffer();

        // slice0 and slice1 split the buffer in two, while slice2, slice3 and slice4 split it in
        // three. So slice0 and slice2 both start at byte 0, and all views share the same memory.
        buffer.position(0);
        final int offset2 = newCapacity / 3;
        slice2 = buffer.slice().order(ByteOrder.nativeOrder()).asFloatBuffer();

        buffer.position(offset2);
        final int offset3 = offset2 + offset2;
        slice3 = buffer.slice().order(ByteOrder.nativeOrder()).asFloatBuffer();

        buffer.position(offset3);
        slice4 = buffer.slice().order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    final void reset() {
        allocate(128 * 1024);
    }

    final void reserveFloats(final int floatCount) {
        ensureCapacity(floatCount * Float.BYTES);
    }

    final void reserveVec3s(final int vecCount) {
        ensureCapacity(vecCount * 3 * Float.BYTES);
    }

    final void reserveVec4s(final int vecCount) {
        ensureCapacity(vecCount * 4 * Float.BYTES);
    }

    final void reserveQuads(final int quadCount) {
        // Counts are converted to bytes: 100 quads need 100 × 18 × 4 = 7200 bytes.
        ensureCapacity(quadCount * 18 * Float.BYTES);
    }

    final void reserveTriangles(final int triangleCount) {
        ensureCapacity(triangleCount * 27 * Float.BYTES);
    }

    @Override
    public void dispose() {
        allocate(128 * 1024);
    }

}
