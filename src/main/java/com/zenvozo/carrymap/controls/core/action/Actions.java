/*
 * Holds actions in a plain list, in insertion order, except that addFirst puts an action ahead of
 * all those already added. Iteration and get follow that order, and duplicates are kept.
 */
package com.zenvozo.carrymap.controls.core.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Ordered list of actions offered for one item.
 */
public class Actions implements Iterable<Action> {

    private final List<Action> actions = new ArrayList<>();

    public Actions() {
    }

    public Actions(Action... actions) {
        this.actions.addAll(Arrays.asList(actions));
    }

    public void add(Action action) {
        actions.add(action);
    }

    public void addFirst(Action action) {
        actions.add(0, action);
    }

    public Action get(int index) {
        return actions.get(index);
    }

    public int size() {
        return actions.size();
    }

    @Override
    public Iterator<Action> iterator() {
        return actions.iterator();
    }
}
