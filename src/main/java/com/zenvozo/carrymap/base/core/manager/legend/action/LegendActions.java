/*
 * Builds the action menu of one legend layer from its map layer and source type. The checks run in
 * a fixed order, so the items appear as zoom, info, inner-layer actions, notes list, share, clear,
 * remove and then delete from device. isExist builds the menu to learn whether it has anything.
 */
package com.zenvozo.carrymap.base.core.manager.legend.action;

import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.MapIconName;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.base.core.manager.explorer.item.AGItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.GpkgItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.OSMItem;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Place;
import com.zenvozo.carrymap.base.core.manager.legend.action.model.LayerPropertiesAction;
import com.zenvozo.carrymap.base.core.manager.legend.action.model.ResetLayerVisibilityAction;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.ui.DeleteAction;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.entity.GraphicNoteLayer;
import com.zenvozo.carrymap.base.ui.screen.graphic_note.entity.GraphicNoteShowAllAction;
import com.zenvozo.carrymap.controls.core.action.Actions;
import com.zenvozo.carrymap.controls.core.action.ActionsFactory;
import com.zenvozo.carrymap.controls.core.action.model.DeleteFeaturesAction;
import com.zenvozo.carrymap.controls.core.action.model.InfoAction;
import com.zenvozo.carrymap.controls.core.action.model.ShareAction;
import com.zenvozo.carrymap.controls.core.action.model.ZoomAction;
import com.zenvozo.carrymap.controls.core.explorer2.source.DeletedSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.sdk.map.layer.IGroupLayer;
import com.zenvozo.carrymap.sdk.map.layer.MapLayer;
import com.zenvozo.carrymap.sdk.services.wms.WMSImageMapLayer;

import java.io.File;

/**
 * Menu of a layer of the legend. Every layer can be zoomed to, described and taken off the map;
 * a GeoPackage layer can be shared and emptied; a map with inner layers shows their legend and
 * resets their visibility; the notes layer lists its notes; a layer of data on the device can be
 * deleted from it.
 */
public class LegendActions implements ActionsFactory<LegendLayerImpl> {

    @Override
    public Actions create(LegendLayerImpl layer) {
        Actions actions = new Actions();
        // A null layer gets an empty menu, which makes isExist false for it.
        if (layer == null) {
            return actions;
        }
        MapLayer mapLayer = layer.getMapLayer();
        // A missing or disposed map layer gets only the remove item, and its source is never read.
        if (mapLayer == null || mapLayer.isDispose()) {
            actions.add(new DeleteAction(R.string.menu_btn_remove));
            return actions;
        }
        // isGpkg and isNotes decide most of the items below.
        Source source = layer.getSource();
        String type = source.getType();
        boolean isGpkg = GpkgItem.TYPE.equals(type);
        boolean isNotes = mapLayer instanceof GraphicNoteLayer;

        actions.add(new ZoomAction(SimpleIconName.img_action_zoom.action(), R.string.action_zoom_layer));
        if (isGpkg) {
            actions.add(new InfoAction(SimpleIconName.img_menu_action_layer_properties.action(),
                    R.string.action_show_gpkg_layer_properties));
        } else if (!isNotes) {
            actions.add(new InfoAction(SimpleIconName.img_menu_action_about_map.action(),
                    layer.isBaseLayer() ? R.string.action_show_about_base_map : R.string.action_show_about_map));
        }
        // The inner-layer legend and the visibility reset are offered for group layers that are
        // neither GeoPackage nor notes.
        if (mapLayer instanceof IGroupLayer && !isGpkg && !isNotes) {
            actions.add(new LayerPropertiesAction());
            actions.add(new ResetLayerVisibilityAction());
        }
        if (isNotes) {
            actions.add(new GraphicNoteShowAllAction());
        }
        // Share is offered for GeoPackage, service or deleted sources, or when the pointer names
        // an existing file. The file check runs only when the others fail, so a folder pointer of
        // another type gets no share item.
        if (!isNotes && (isGpkg || isService(type) || source instanceof DeletedSource
                || new File(source.getPointer()).isFile())) {
            actions.add(new ShareAction(MapIconName.img_action_share.action(), R.string.action_share));
        }
        if (isGpkg) {
            actions.add(new DeleteFeaturesAction(SimpleIconName.img_menu_action_clear_layer.action(),
                    R.string.action_delete_all_object));
        }
        actions.add(new DeleteAction(R.string.menu_btn_remove));
        // Delete from device comes after remove, and only for deleted sources that are not notes.
        if (!isNotes && source instanceof DeletedSource) {
            actions.add(new DeleteLayerFromDevice());
        }
        return actions;
    }

    /**
     * Compares the type with equals against each of the four service types, so a null type gives
     * false.
     */
    private static boolean isService(String type) {
        return AGItem.TYPE.equals(type) || OSMItem.TYPE.equals(type) || WMSImageMapLayer.TYPE.equals(type)
                || Place.Type.WMS_ITEM.name().equals(type);
    }

    @Override
    public boolean isExist(LegendLayerImpl layer) {
        // A non-null layer always gets at least the remove item, so this is false only for null.
        return create(layer).size() > 0;
    }
}
