package com.zenvozo.ade.core.dispose;

/**
 * Something that holds work or references that must be released when its owner goes away.
 */
public interface IDisposable {

    void dispose();

    /**
     * DisposeHelper skips items that already report true.
     */
    boolean isDispose();
}
