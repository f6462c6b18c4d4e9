/*
 * A builder-style holder for options passed to the main screen: feature-creation data, a project
 * source, legend layers and three flags. Each setter stores its value and returns the same
 * instance, so calls can be chained, for example new
 * IntentData().setNeedDrawFeature(true).setIsFromAddMode(false). The getters return the stored
 * references as they are.
 */
package com.zenvozo.carrymap.base.ui.screen.main.model;

import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.base.core.manager.project.ProjectSource;
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.FeatureCreation;

import java.util.ArrayList;
import java.util.List;

public class IntentData {
    private FeatureCreation.InitData featureCreationData;
    private boolean isNeedDrawFeature;
    private boolean isTrackRestoreActivity;
    private boolean isFromAddMode;
    /**
     * Starts as an empty list, so a caller that never calls setLegendLayers gets an empty list
     * rather than null.
     */
    private List<LegendLayerImpl> legendLayers = new ArrayList<>();
    private ProjectSource projectSource;

    public IntentData() {

    }

    public IntentData setFeatureCreationData(FeatureCreation.InitData data) {
        this.featureCreationData = data;
        return this;
    }

    public IntentData setProjectSource(ProjectSource source) {
        this.projectSource = source;
        return this;
    }

    public IntentData setNeedDrawFeature(boolean flag) {
        this.isNeedDrawFeature = flag;
        return this;
    }

    /**
     * Replaces the whole list reference rather than adding to the default list; passing null makes
     * getLegendLayers return null.
     */
    public IntentData setLegendLayers(List<LegendLayerImpl> legendLayers) {
        this.legendLayers = legendLayers;
        return this;
    }

    public IntentData setTrackRestoreActivity(boolean trackRestoreActivity) {
        isTrackRestoreActivity = trackRestoreActivity;
        return this;
    }

    public boolean isTrackRestoreActivity() {
        return isTrackRestoreActivity;
    }


    public IntentData setIsFromAddMode(boolean flag) {
        this.isFromAddMode = flag;
        return this;
    }

    public boolean getIsFromAddMode() {
        return this.isFromAddMode;
    }

    public ProjectSource getProjectSource() {
        return projectSource;
    }

    public boolean isNeedDrawFeature() {
        return isNeedDrawFeature;
    }

    public FeatureCreation.InitData getFeatureCreationData() {
        return featureCreationData;
    }

    public List<LegendLayerImpl> getLegendLayers() {
        return legendLayers;
    }
}
