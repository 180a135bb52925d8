/*
 * Stand-in for the maker's core library (com.ixvevio.core), which no registry serves: only the
 * members this library calls, written from their callers.
 */
package com.ixvevio.core.utility;

public final class Guard {
    private Guard() {
    }

    /**
     * The object as the given type, or null when it is not an instance of it.
     */
    public static <T> T as(Object object, Class<T> type) {
        return type.isInstance(object) ? type.cast(object) : null;
    }
}
