/*
 * Stand-in for the maker's core library (com.ixvevio.core), which no registry serves: only the
 * members this library calls, written from their callers.
 */
package com.ixvevio.core.framework;

public interface IDisposable extends AutoCloseable {
    void dispose();

    @Override
    default void close() throws Exception {
        dispose();
    }
}
