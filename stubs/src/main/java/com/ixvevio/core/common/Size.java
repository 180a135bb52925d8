/*
 * Stand-in for the maker's core library (com.ixvevio.core), which no registry serves: only the
 * members this library calls, written from their callers.
 */
package com.ixvevio.core.common;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
