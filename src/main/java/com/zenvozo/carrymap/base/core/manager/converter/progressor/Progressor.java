package com.zenvozo.carrymap.base.core.manager.converter.progressor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The progress of one map conversion, handed to the engine as its callback: it counts the data
 * sets, passes every step on to its listeners and tells the engine when the user cancelled.
 */
public class Progressor implements ConvertationProgressListener {

    /**
     * Copy-on-write, so the converting thread can walk the list while listeners are added or
     * removed from another thread.
     */
    private final List<ConvertationProgressListener> observables = new CopyOnWriteArrayList<>();
    /**
     * Volatile, since these are written on the converting thread and read from other threads.
     */
    private volatile boolean cancelled;
    private volatile int layerCount;
    private volatile int totalLayerCount;

    public void addObservable(ConvertationProgressListener listener) {
        // A listener added twice is kept once, so it hears each step once.
        if (!observables.contains(listener)) {
            observables.add(listener);
        }
    }

    public void removeObservable(ConvertationProgressListener listener) {
        observables.remove(listener);
    }

    /** Asks the engine to stop the conversion. */
    public void cancel() {
        cancelled = true;
    }

    /** Polled by the engine between steps. */
    public boolean isCancelled() {
        return cancelled;
    }

    /** Number of the data set being converted. */
    public int getLayerCount() {
        return layerCount;
    }

    public int getTotalLayerCount() {
        return totalLayerCount;
    }

    @Override
    public void onIndexing() {
        for (ConvertationProgressListener listener : observables) {
            listener.onIndexing();
        }
    }

    @Override
    public void onDataset(String datasetName, long current, long total) {
        // Stored before the listeners are told, so a listener that reads getLayerCount sees the
        // new numbers.
        layerCount = (int) current;
        totalLayerCount = (int) total;
        for (ConvertationProgressListener listener : observables) {
            listener.onDataset(datasetName, current, total);
        }
    }

    @Override
    public void onWriting() {
        for (ConvertationProgressListener listener : observables) {
            listener.onWriting();
        }
    }

    @Override
    public void onWriting(long recordCount) {
        for (ConvertationProgressListener listener : observables) {
            listener.onWriting(recordCount);
        }
    }
}
