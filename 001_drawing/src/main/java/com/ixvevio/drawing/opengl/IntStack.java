/*
 * Growable stack of ints that pushes and pops whole blocks, keeping the live values in
 * data[0..size).
 */
package com.ixvevio.drawing.opengl;

import java.util.EmptyStackException;

import static java.lang.System.arraycopy;

/**
 * All public members are not thread safe.
 */
final class IntStack {
    private int[] data;
    private int size;

    public IntStack(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity < 0");
        }

        this.data = new int[capacity];
    }

    /**
     * Appends all of values. When they don't fit, the capacity becomes 4 if the array is empty,
     * otherwise double, or exactly the required size if doubling is too small. For example, with
     * capacity 4 and size 3, pushing 2 values gives capacity 8 and pushing 10 gives 13.
     */
    public void push(int[] values) {
        final int length = values.length;
        final int requiredCapacity = this.size + length;

        final int[] data = this.data;
        if (data.length < requiredCapacity) {
            int newCapacity = (data.length == 0) ?
                    4 : data.length * 2;

            if (newCapacity < requiredCapacity) {
                newCapacity = requiredCapacity;
            }

            if (newCapacity < size) {
                throw new IllegalArgumentException("capacity");
            }

            if (newCapacity != size) {
                if (newCapacity > 0) {
                    final int[] newData = new int[newCapacity];

                    if (size > 0) {
                        arraycopy(data, 0, newData, 0, size);
                    }

                    this.data = newData;
                } else {
                    this.data = new int[0];
                }
            }
        }

        arraycopy(values, 0, this.data, this.size, length);
        this.size += length;
    }

    /**
     * Copies the top values.length ints into values in their stored order, so pushing {1,2} then
     * {3,4} and popping into an int[2] yields {3,4}. Throws EmptyStackException when fewer are
     * stored.
     */
    public void pop(int[] values) {
        this.size -= values.length;

        if (size >= 0) {
            arraycopy(this.data, size, values, 0, values.length);
        } else {
            throw new EmptyStackException();
        }
    }

    public void clear() {
        // Keeps the array, so its capacity is reused by later pushes.
        this.size = 0;
    }
}
