/*
 * Stand-in for the maker's core library (com.ixvevio.core), which no registry serves: only the
 * members this library calls, written from their callers.
 */
package com.ixvevio.core.model;

import java.util.Arrays;

/**
 * A growable list of floats; size() counts floats.
 */
public class FloatValues {
    private float[] items = new float[16];
    private int size;

    public void add(float[] values) {
        add(values, 0, values.length);
    }

    public void add(float[] values, int offset, int count) {
        if (size + count > items.length) {
            items = Arrays.copyOf(items, Math.max(items.length * 2, size + count));
        }
        System.arraycopy(values, offset, items, size, count);
        size += count;
    }

    public float[] getItemsArray() {
        return items;
    }

    public int size() {
        return size;
    }

    public void clear() {
        size = 0;
    }

    public void disposeItems() {
        items = new float[16];
        size = 0;
    }
}
