package com.zenvozo.ade.core.group;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Base group of items. Only the name is serialized with the group; the items are transient, so a
 * serializable subclass writes and reads them itself (after the default fields).
 */
public class Group<T> implements IGroup<T>, Serializable {

    /**
     * Fixed so serialized groups stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -2836106185346226183L;

    private final String name;
    /**
     * Deserialization skips field initializers and constructors of this class, so this is null
     * afterwards; every access goes through items().
     */
    private transient List<T> items;

    public Group() {
        this(null);
    }

    public Group(String name) {
        this.name = name;
        this.items = new ArrayList<>();
    }

    /**
     * The item list, made again after deserialization left the transient field empty.
     */
    private List<T> items() {
        // Rebuilds the list after deserialization; a group read back without its subclass
        // restoring items is empty.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int size() {
        return items().size();
    }

    @Override
    public boolean isEmpty() {
        return items().isEmpty();
    }

    @Override
    public T get(int index) {
        return items().get(index);
    }

    /**
     * A read-only view of the items in their order.
     */
    @Override
    public List<T> getAll() {
        // Writes through the view throw; later changes to the group still show in it.
        return Collections.unmodifiableList(items());
    }

    @Override
    public boolean contains(Object item) {
        return items().contains(item);
    }

    @Override
    public int indexOf(Object item) {
        return items().indexOf(item);
    }

    @Override
    public boolean remove(Object item) {
        return items().remove(item);
    }

    /**
     * The parameter shadows the field; items() still reaches the group's own list.
     */
    public boolean removeAll(Collection<?> items) {
        return items().removeAll(items);
    }

    public void add(T item) {
        items().add(item);
    }

    public void add(int index, T item) {
        items().add(index, item);
    }

    public T set(int index, T item) {
        return items().set(index, item);
    }

    public void addAll(Collection<? extends T> items) {
        // A null collection adds nothing.
        if (items != null) {
            items().addAll(items);
        }
    }

    public void addAll(T[] items) {
        // A null array adds nothing.
        if (items != null) {
            items().addAll(Arrays.asList(items));
        }
    }

    @Override
    public Iterator<T> iterator() {
        // Unlike getAll, this iterator is over the live list, so its remove changes the group.
        return items().iterator();
    }
}
