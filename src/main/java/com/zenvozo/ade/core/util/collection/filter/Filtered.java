package com.zenvozo.ade.core.util.collection.filter;

/**
 * An item that tells itself whether it passes for the query.
 */
public interface Filtered<Query> {

    /**
     * The item judges itself here, unlike Filter, which judges items from outside.
     */
    boolean filterBy(Query query);
}
