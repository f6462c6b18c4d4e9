package com.zenvozo.carrymap.base.ui.screen.main.panel.info.content;

import com.zenvozo.ade.core.message.Message;
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.CameraInput;
import com.zenvozo.carrymap.images.model.ImageItem;
import com.zenvozo.carrymap.sdk.detected.DetectRow;

import java.util.List;

/**
 * What the menu and the rows of a feature card lead to on the map and in other screens.
 */
public interface IContentFeatureNavigation {

    void onZoom(CameraInput cameraInput);

    void useAsTarget(DetectRow detectRow);

    void addFeatureHere();

    void onShowObjects();

    void onShareFeature(DetectRow detectRow);

    void deleteFeature();

    void clearGeometry();

    /**
     * Adds a point at the current GPS position to the geometry being drawn.
     */
    void onAddPushpin();

    void hideCard();

    void openUrl(String url);

    /**
     * position is the index in imageList to open at; isDeletable tells whether the images may be
     * deleted there.
     */
    void showImages(List<? extends ImageItem> imageList, int position, boolean isDeletable);

    void showInfo(Message message);
}
