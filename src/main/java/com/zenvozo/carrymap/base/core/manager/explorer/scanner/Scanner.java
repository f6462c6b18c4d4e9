package com.zenvozo.carrymap.base.core.manager.explorer.scanner;

import com.zenvozo.carrymap.base.core.manager.explorer.item.Block;
import com.zenvozo.carrymap.controls.core.explorer2.ItemFactory;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;

import java.io.Serializable;
import java.util.List;

/**
 * Lists one part of the catalog as blocks of items. It travels in the arguments of the screens
 * that show the list, so it must stay serialisable.
 */
public abstract class Scanner implements Serializable {

    private static final long serialVersionUID = 2710313963045402893L;

    /** Makes the items of the sources found. */
    protected final ItemFactory itemFactory;

    /**
     * The factory is serialised with the scanner, so it must be serialisable as well.
     */
    protected Scanner(ItemFactory itemFactory) {
        this.itemFactory = itemFactory;
    }

    public ItemFactory getItemFactory() {
        return itemFactory;
    }

    /**
     * The blocks of the given folder, or of the root of this part of the catalog when the source
     * is null. Runs off the main thread.
     */
    public List<Block> scan(Source source) throws Exception {
        // A null source means the root. Any other source is scanned as a folder of this part of
        // the catalog.
        return source == null ? scanRootFolder() : scanSource(source);
    }

    protected abstract List<Block> scanRootFolder() throws Exception;

    protected abstract List<Block> scanSource(Source source) throws Exception;
}
