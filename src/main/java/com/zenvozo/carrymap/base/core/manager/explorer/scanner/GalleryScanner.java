/*
 * Lists the gallery. The root scan reads the catalog kept by CatalogManager into one block titled
 * with the gallery caption. When the brand sells maps and this is not the add-data library, it
 * adds a second, untitled block of purchase items read from the brand's raw JSON list. scanSource
 * lists the entries of one GallerySource or PurchaseSource in a block named after it. Catalog
 * entries that are groups become GalleryFolder items, and the rest go through the item factory.
 * Resulting CMItems get their title, details and thumbnail registered with GalleryManager and set
 * on the item.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.scanner;

import com.google.gson.Gson;
import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.Application;
import com.zenvozo.carrymap.base.core.MapPurchase;
import com.zenvozo.carrymap.base.core.manager.clouds.gallery.GalleryInfoModel;
import com.zenvozo.carrymap.base.core.manager.clouds.gallery.GalleryManager;
import com.zenvozo.carrymap.base.core.manager.explorer.PreviewManager;
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.request.catalog.CatalogManager;
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.response.catalog.Catalog;
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.response.catalog.CatalogItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Block;
import com.zenvozo.carrymap.base.core.manager.explorer.item.CMItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Folder;
import com.zenvozo.carrymap.base.core.manager.explorer.purchase.source.PurchaseSource;
import com.zenvozo.carrymap.base.core.manager.explorer.purchase.source.model.PurchaseItemModel;
import com.zenvozo.carrymap.base.core.manager.explorer.source.GallerySource;
import com.zenvozo.carrymap.controls.core.explorer2.ItemFactory;
import com.zenvozo.carrymap.controls.core.explorer2.item.Directory;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.item.Preview;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Scanner of the gallery: the maps of the catalog the gallery server sent last, as groups and
 * maps to download. In the main library, a brand that sells maps adds its purchase list.
 */
public class GalleryScanner extends Scanner {

    private static final long serialVersionUID = -1161000233213262066L;

    private final boolean isAddData;
    private final boolean hasPurchase;

    /**
     * @param isAddData   true in the library that adds data to an open map, which offers no
     *                    purchases
     * @param hasPurchase true when the brand sells maps
     */
    public GalleryScanner(ItemFactory itemFactory, boolean isAddData, boolean hasPurchase) {
        super(itemFactory);
        this.isAddData = isAddData;
        this.hasPurchase = hasPurchase;
    }

    @Override
    protected List<Block> scanRootFolder() throws Exception {
        List<Block> blocks = new ArrayList<>();
        Catalog catalog = new CatalogManager(ADE.getContext()).readCatalog();
        // With no kept catalog, or one that cannot be read, no gallery block is made, so the root
        // may show only purchases or nothing at all.
        if (catalog != null) {
            Block block = new Block(ADE.getString(R.string.act_gallery_txt_caption), null, Folder.Type.UNKNOWN);
            block.addAll(itemsOf(catalog.getItems()));
            blocks.add(block);
        }
        // The purchase block is added even when readPurchases yields nothing; it is then empty.
        if (hasPurchase && !isAddData) {
            Block block = new Block("", null, Folder.Type.UNKNOWN);
            for (PurchaseItemModel model : readPurchases()) {
                block.add(model.mapToPurchaseItem());
            }
            blocks.add(block);
        }
        return blocks;
    }

    @Override
    protected List<Block> scanSource(Source source) throws Exception {
        Block block = new Block(source.getName(), null, Folder.Type.UNKNOWN);
        // A source of any other class gives a single empty block.
        if (source instanceof GallerySource) {
            block.addAll(itemsOf(((GallerySource) source).getItems()));
        } else if (source instanceof PurchaseSource) {
            List<PurchaseItemModel> models = ((PurchaseSource) source).getItems();
            // A null purchase list leaves the block empty rather than failing.
            if (models != null) {
                for (PurchaseItemModel model : models) {
                    block.add(model.mapToPurchaseItem());
                }
            }
        }
        return Collections.singletonList(block);
    }

    private List<Item> itemsOf(List<CatalogItem> catalogItems) {
        List<Item> items = new ArrayList<>();
        for (CatalogItem catalogItem : catalogItems) {
            GallerySource source = new GallerySource(catalogItem);
            // Groups skip the item factory and become GalleryFolder items that carry their catalog
            // entry.
            if (source.isFolder()) {
                items.add(new GalleryFolder(source));
                continue;
            }
            Item item = itemFactory.build(source);
            if (item instanceof CMItem) {
                // getDetails is never null, but the title and the thumbnail id may be.
                GalleryInfoModel info = new GalleryInfoModel(catalogItem.getTitle(), catalogItem.getDetails(),
                        catalogItem.getThumbnailId());
                // The same info object is both registered with GalleryManager and set on the item
                // itself.
                GalleryManager.put((CMItem) item, info);
                ((CMItem) item).setGalleryInfo(info);
            }
            // Entries the factory cannot build are dropped; the others keep catalog order.
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /** The purchase list the brand ships as a raw JSON resource; empty when it cannot be read. */
    private static List<PurchaseItemModel> readPurchases() {
        // The cast needs the context to be the app's Application. A brand without a map purchase
        // has no list.
        MapPurchase purchase = ((Application) ADE.getContext()).getBrendData().getMapPurchase();
        if (purchase == null) {
            return Collections.emptyList();
        }
        // try-with-resources closes both the reader and the resource stream.
        try (InputStream in = ADE.getResources().openRawResource(purchase.getPurchasesListJsonRID());
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            PurchaseItemModel[] models = new Gson().fromJson(reader, PurchaseItemModel[].class);
            // Gson gives null for empty input, which becomes an empty list.
            return models == null ? Collections.<PurchaseItemModel>emptyList() : Arrays.asList(models);
        } catch (Exception e) {
            // A missing resource or malformed JSON yields no purchases, so the gallery block still
            // shows.
            return Collections.emptyList();
        }
    }

    /**
     * A group of the gallery catalog, shown with the gallery's picture and details.
     */
    public static class GalleryFolder extends Directory {

        private static final long serialVersionUID = 6004587123606637431L;

        GalleryFolder(GallerySource source) {
            // Passes 0 as the picture, since loadPreview below draws the catalog thumbnail
            // instead.
            super(source, 0);
        }

        @Override
        public CharSequence getDescription() {
            // Shows the group's catalog details, which are empty rather than null when the catalog
            // gives none.
            return ((GallerySource) getSource()).getCatalogItem().getDetails();
        }

        @Override
        public Preview loadPreview(int width, int height) {
            String id = ((GallerySource) getSource()).getCatalogItem().getThumbnailId();
            // The thumbnail id is passed as both of obtainImage's first two arguments.
            return new Preview(PreviewManager.obtainImage(ADE.getContext(), id, id, width, height), false);
        }
    }
}
