package com.zenvozo.ade.core.util.collection;

import com.zenvozo.ade.core.group.IGroup;

import java.util.Iterator;
import java.util.List;

/**
 * Operations over a list of groups.
 */
public class GroupUtils {

    private GroupUtils() {
    }

    /**
     * Removes the item from every group that holds it; with removeEmptyGroups set, a group left
     * empty is taken out of the list too (otherwise group positions stay as they are).
     */
    public static <T> boolean remove(List<? extends IGroup<T>> groups, T item, boolean removeEmptyGroups) {
        boolean removed = false;
        Iterator<? extends IGroup<T>> iterator = groups.iterator();
        while (iterator.hasNext()) {
            IGroup<T> group = iterator.next();
            // Every group is visited, not just the first hit, so an item held by several groups
            // leaves all of them.
            if (group.remove(item)) {
                removed = true;
                if (removeEmptyGroups && group.isEmpty()) {
                    // The removal goes through the iterator, which keeps the running loop valid;
                    // changing groups directly here would break the iteration.
                    iterator.remove();
                }
            }
        }
        return removed;
    }
}
