package com.zenvozo.carrymap.base.ui.screen.main;

/**
 * The toolbar over the map that shows measure results.
 */
public interface IMainToolbarView {
    void setToolBarVisible(boolean visible);

    void setMeasuteText(String measuteText);

    void setMeasureValueText(String measureText);

    void setSearchContent(boolean isOpen);

    /**
     * Shows the measure toolbar and hides the controls that measuring covers.
     */
    void startMeasure();

    /**
     * Counterpart of startMeasure; ends the measure mode that startMeasure began.
     */
    void stopMeasure();
}
