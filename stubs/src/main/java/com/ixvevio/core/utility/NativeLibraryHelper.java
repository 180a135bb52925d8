/*
 * Stand-in for the maker's core library (com.ixvevio.core), which no registry serves: only the
 * members this library calls, written from their callers.
 */
package com.ixvevio.core.utility;

public final class NativeLibraryHelper {
    private NativeLibraryHelper() {
    }

    /**
     * Loads the library; an UnsatisfiedLinkError reaches the caller.
     */
    public static void tryLoadLibrary(String libraryName) {
        System.loadLibrary(libraryName);
    }
}
