package com.zenvozo.carrymap.base.core.manager.explorer.scanner;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.explorer.AGSPlaceManager;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Block;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Folder;
import com.zenvozo.carrymap.controls.core.explorer2.ItemFactory;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;

import java.util.Collections;
import java.util.List;

/**
 * Scanner of the online services the user added. Its root is one block of the services; a server
 * among them is browsed like {@link AGScanner} does.
 */
public class PlaceScanner extends Scanner {

    private static final long serialVersionUID = -6519208316690473658L;

    public PlaceScanner(ItemFactory itemFactory) {
        super(itemFactory);
    }

    @Override
    protected List<Block> scanRootFolder() {
        // The root is a single block of the added services, with no folder behind it.
        Block block = new Block(ADE.getString(R.string.frg_place_caption_data), null, Folder.Type.UNKNOWN);
        block.addAll(new AGSPlaceManager().getPlaces());
        return Collections.singletonList(block);
    }

    @Override
    protected List<Block> scanSource(Source source) throws Exception {
        // Each call browses with a new AGScanner that shares this scanner's item factory.
        return new AGScanner(itemFactory).scanSource(source);
    }
}
