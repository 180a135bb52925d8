package com.ixvevio.drawing.opengl;

import java.util.EmptyStackException;

/**
 * Growable float stack that moves values in blocks or one at a time. pop fills the caller's array
 * with the top values in their pushed order.
 */
final class FloatStack {

	private float[] data;
	private int size;

	public FloatStack(int capacity) {
		if (capacity < 0) {
			throw new IllegalArgumentException("capacity < 0");
		}
		this.data = new float[capacity];
	}

	public void push(final float[] valuesToPush) {
		int requiredCapacity = valuesToPush.length;
		ensureCapacity(size + requiredCapacity);
		System.arraycopy(valuesToPush, 0, data, size, requiredCapacity);
		size += requiredCapacity;
	}

	public void push(final float value) {
		ensureCapacity(size + 1);
		data[size++] = value;
	}

	public void pop(final float[] outItems) {
		// The array length sets how many values are popped.
		size -= outItems.length;

		if (size < 0) {
			throw new EmptyStackException();
		}
		System.arraycopy(data, size, outItems, 0, outItems.length);
	}

	public float pop() {
		if (size == 0) {
			throw new EmptyStackException();
		}
		return data[--size];
	}

	private void ensureCapacity(int requiredCapacity) {
		if (data.length < requiredCapacity) {
			// An empty array grows to 4; otherwise the capacity doubles, or grows to exactly the
			// required size if doubling is short.
			int desiredCapacity = data.length == 0 ? 4 : data.length * 2;
			if (desiredCapacity < requiredCapacity) {
				desiredCapacity = requiredCapacity;
			}
			float[] newArray = new float[desiredCapacity];
			System.arraycopy(data, 0, newArray, 0, size);
			data = newArray;
		}
	}

	public void clear() {
		// The array is kept for reuse, and only the size is reset.
		size = 0;
	}
}
