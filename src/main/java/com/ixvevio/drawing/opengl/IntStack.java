/*
 * A stack of ints pushed and popped in groups; a popped group comes back in the order it was
 * pushed, not reversed.
 */
package com.ixvevio.drawing.opengl;

import java.util.EmptyStackException;

final class IntStack {
	
	private int[] data;
	private int size;

	public IntStack(int capacity) {
		if (capacity < 0) {
            throw new IllegalArgumentException("capacity < 0");
        }
		this.data = new int[capacity];
	}

	public void push(final int[] valuesToPush) {
		int requiredCapacity = valuesToPush.length;
		ensureCapacity(size + requiredCapacity);
		System.arraycopy(valuesToPush, 0, data, size, requiredCapacity);
		size += requiredCapacity;
	}

	/**
	 * Takes the top outItems.length values; with 1, 2, 3 stored, popping into an int[2] yields {2,
	 * 3} and leaves 1.
	 */
	public void pop(final int[] outItems) {
		size -= outItems.length;
		
		if (size < 0) {
			throw new EmptyStackException();
		}
		System.arraycopy(data, size, outItems, 0, outItems.length);
	}

	private void ensureCapacity(int requiredCapacity) {
		if (data.length < requiredCapacity) {
			int desiredCapacity;
            // Capacity doubles, starting at 4 from empty, unless that is still too small: pushing
            // 6 values onto an empty stack gives 4, then 6.
            desiredCapacity = data.length == 0 ? Defaults.INCREMENT : data.length * 2;
            if (desiredCapacity < requiredCapacity) {
                desiredCapacity = requiredCapacity;
            }
            resize(desiredCapacity);
		}
	}

	private void resize(int capacity) {
		if (capacity < size) {
            throw new IllegalArgumentException("capacity");
        }
		
		if (capacity != size) {
		    if (capacity > 0) {
		        int[] newArray = new int[capacity];
		        if (size > 0) {
		            // Only the first size entries hold values, so only they are copied.
		            System.arraycopy(data, 0, newArray, 0, size);
		        }
		        data = newArray;
		    } else {
		        data = new int[0];
		    }
		}
	}
	
	 /**
	  * Keeps the array, so its capacity is reused.
	  */
	 public void clear() {
	     size = 0;
	 }

	 private static class Defaults {
	     private static final int INCREMENT = 4;
	 }
}
