/*
 * Converts a source into an explorer item by asking its builders in the order they were given. The
 * first builder that accepts the source and also returns a non-null item decides the result.
 */
package com.zenvozo.carrymap.controls.core.explorer2;

import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns sources into items with the first builder that accepts them.
 */
public class ItemFactory implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ItemBuilder> builders;

    public ItemFactory(ItemBuilder... builders) {
        this.builders = new ArrayList<>(Arrays.asList(builders));
    }

    public ItemFactory(ItemFactory factory) {
        // The copy gets its own list, so the two factories never share a list object.
        this.builders = new ArrayList<>(factory.builders);
    }

    /** Null when no builder accepts the source. */
    public Item build(Source source) {
        // A null source returns null without asking any builder.
        if (source == null) {
            return null;
        }
        for (ItemBuilder builder : builders) {
            if (builder.isSuitable(source)) {
                Item item = builder.build(source);
                // A builder that accepts the source but builds null does not end the search, and
                // later builders are still tried.
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }
}
