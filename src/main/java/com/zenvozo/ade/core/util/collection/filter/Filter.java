package com.zenvozo.ade.core.util.collection.filter;

/**
 * Tells whether an item passes for the query.
 */
public interface Filter<Query, Item> {

    /**
     * True means the item passes for this query, false that it does not.
     */
    boolean filter(Query query, Item item);
}
