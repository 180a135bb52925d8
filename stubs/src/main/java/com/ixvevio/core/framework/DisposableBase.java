/*
 * Stand-in for the maker's core library (com.ixvevio.core), which no registry serves: only the
 * members this library calls, written from their callers.
 */
package com.ixvevio.core.framework;

import android.util.SparseArray;

import java.util.Map;

public abstract class DisposableBase implements IDisposable {
    @Override
    public abstract void dispose();

    protected void tryDispose(IDisposable disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Disposes every value, then empties the array so that the owner can be used again.
     */
    protected void tryDispose(SparseArray<? extends IDisposable> disposables) {
        for (int i = 0; i < disposables.size(); i++) {
            tryDispose(disposables.valueAt(i));
        }
        disposables.clear();
    }

    protected void tryDispose(Map<?, ? extends IDisposable> disposables) {
        for (IDisposable disposable : disposables.values()) {
            tryDispose(disposable);
        }
        disposables.clear();
    }
}
