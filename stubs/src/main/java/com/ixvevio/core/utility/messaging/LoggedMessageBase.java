/*
 * Stand-in for the maker's core library (com.ixvevio.core), which no registry serves: only the
 * members this library calls, written from their callers.
 */
package com.ixvevio.core.utility.messaging;

public abstract class LoggedMessageBase {
    private final Object sender;

    protected LoggedMessageBase(Object sender) {
        this.sender = sender;
    }
}
