package com.zenvozo.carrymap.base.core.manager.converter.progressor;

/**
 * Hears the steps of a map conversion. The engine calls it from the converting thread.
 */
public interface ConvertationProgressListener {

    /** The source map is being indexed. */
    void onIndexing();

    /**
     * A data set is being converted.
     *
     * @param current number of the data set, from 1
     * @param total   number of data sets
     */
    void onDataset(String datasetName, long current, long total);

    /** The converted map is being written. */
    void onWriting();

    /** Records of the current data set written so far. */
    void onWriting(long recordCount);
}
