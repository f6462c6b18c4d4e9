/*
 * Holds five int values set once in the constructor and returned unchanged by the getters. Nothing
 * is checked or derived here, so a caller must itself test the second menu container for 0 before
 * using it as a view id.
 */
package com.zenvozo.ade.ui.controll.drawer;

/**
 * Container ids of a drawer screen (0 for a missing second menu) and the toggle descriptions.
 */
public class DrawerSettings {

    private final int firstMenuContainerId;
    private final int contentContainerId;
    /**
     * 0 marks a screen without a second menu, as the class comment says; no other value is treated
     * specially.
     */
    private final int secondMenuContainerId;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;

    public DrawerSettings(int firstMenuContainerId, int contentContainerId, int secondMenuContainerId,
                          int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.firstMenuContainerId = firstMenuContainerId;
        this.contentContainerId = contentContainerId;
        this.secondMenuContainerId = secondMenuContainerId;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
    }

    public int getFirstMenuContainerId() {
        return firstMenuContainerId;
    }

    public int getContentContainerId() {
        return contentContainerId;
    }

    public int getSecondMenuContainerId() {
        return secondMenuContainerId;
    }

    public int getOpenDrawerContentDescRes() {
        return openDrawerContentDescRes;
    }

    public int getCloseDrawerContentDescRes() {
        return closeDrawerContentDescRes;
    }
}
