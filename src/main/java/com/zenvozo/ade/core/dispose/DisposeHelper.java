/*
 * Items sit in a list guarded by the helper's lock; dispose sets a one-way flag, then disposes a
 * snapshot of the list with the lock released.
 */
package com.zenvozo.ade.core.dispose;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects disposables of one owner (a screen, an adapter) and disposes them together. After
 * dispose, newly registered items are disposed at once.
 */
public class DisposeHelper implements IDisposable {

    private final List<IDisposable> disposables = new ArrayList<>();
    private boolean isDispose;

    public synchronized void register(IDisposable disposable) {
        if (disposable == null) {
            return;
        }
        if (isDispose) {
            disposable.dispose();
        } else if (!disposables.contains(disposable)) {
            disposables.add(disposable);
        }
    }

    public synchronized void unregister(IDisposable disposable) {
        disposables.remove(disposable);
    }

    @Override
    public void dispose() {
        List<IDisposable> items;
        synchronized (this) {
            if (isDispose) {
                return;
            }
            isDispose = true;
            // The copy lets items call unregister from their own dispose without touching the list
            // being iterated, and no item runs while the lock is held.
            items = new ArrayList<>(disposables);
            disposables.clear();
        }
        for (IDisposable item : items) {
            if (!item.isDispose()) {
                item.dispose();
            }
        }
    }

    @Override
    public synchronized boolean isDispose() {
        return isDispose;
    }
}
