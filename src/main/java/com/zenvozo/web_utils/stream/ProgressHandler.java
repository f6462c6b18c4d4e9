package com.zenvozo.web_utils.stream;

/**
 * Takes the progress of a long copy or transfer and tells whether it is to go on.
 */
public interface ProgressHandler<T> {

    @SuppressWarnings("unchecked")
    void publishProgress(T... values);

    /**
     * True once the work is to stop rather than go on.
     */
    boolean isCancelled();
}
