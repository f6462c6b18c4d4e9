package com.zenvozo.ade.core.group;

import java.util.List;

/**
 * A named, ordered group of items, as shown under one header of an expandable list.
 */
public interface IGroup<T> extends Iterable<T> {

    String getName();

    int size();

    boolean isEmpty();

    T get(int index);

    /**
     * Group returns a read-only view of its items.
     */
    List<T> getAll();

    boolean contains(Object item);

    int indexOf(Object item);

    /**
     * Removes the first equal item; true only when one was found.
     */
    boolean remove(Object item);
}
