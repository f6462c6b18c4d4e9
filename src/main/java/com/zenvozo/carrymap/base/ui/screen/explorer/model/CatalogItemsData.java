package com.zenvozo.carrymap.base.ui.screen.explorer.model;

import com.zenvozo.carrymap.base.core.manager.explorer.scanner.Scanner;

/**
 * What a catalogue list shows and how: its scanner and whether it only shows (view mode).
 */
public class CatalogItemsData {

    /**
     * False and null until set; the setters return this so they can be chained.
     */
    private boolean viewMode;
    private Scanner scanner;

    public boolean isViewMode() {
        return viewMode;
    }

    public CatalogItemsData setViewMode(boolean viewMode) {
        this.viewMode = viewMode;
        return this;
    }

    public Scanner getScanner() {
        return scanner;
    }

    public CatalogItemsData setScanner(Scanner scanner) {
        this.scanner = scanner;
        return this;
    }
}
