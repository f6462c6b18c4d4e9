package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view;

import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.FeatureInfo;
import com.zenvozo.carrymap.images.model.ImageItem;

import java.util.List;

/**
 * A feature panel as its presenter drives it: the field list, the attachment previews and the
 * coordinates bar.
 */
public interface IFeatureInfoView {

    List<FeatureInfo.Group> getFeatureInfoViewContent();

    /**
     * The attachment previews; the setter replaces the whole list the panel shows.
     */
    List<ImageItem> getFeatureInfoViewAttachmentsData();

    void setFeatureInfoViewAttachmentsData(List<ImageItem> data);

    /**
     * Shows the source of the panel again.
     */
    void featureInfoViewReload();

    /**
     * An empty text hides the bar.
     */
    void featureInfoViewSetCoordinates(String coordinates);

    /**
     * Hides the bar without changing the coordinates text it was given.
     */
    void featureInfoViewHideCoordinatesView();
}
