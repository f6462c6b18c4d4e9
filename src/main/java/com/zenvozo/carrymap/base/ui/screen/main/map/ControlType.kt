/*
 * Lists the map screen's controls and, for each, the set of map modes it shows in and a number for
 * ranking it. Both lookups are exhaustive whens over the enum, so a new constant needs an entry in
 * getVisibleModes, or the when stops compiling.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map

enum class ControlType {
    NONE,

    ADD_GRAPHIC_NOTE,
    ADD_FEATURE,
    ADD_CENTER_FEATURE,
    DOTS,
    MEASURE,
    COMPASS,
    ZOOM,
    SEARCH,
    MENU,
    TRACK,
    LOCATION,
    FAST_FEATURE;

    /**
     * NONE is visible in no mode; most controls share VIEW, and ADD_CENTER_FEATURE is the only one
     * tied to TARGET alone.
     */
    fun getVisibleModes() = when (this) {
        NONE -> emptySet()
        ADD_FEATURE -> setOf(Mode.VIEW, Mode.EDIT)
        ADD_GRAPHIC_NOTE -> setOf(Mode.VIEW, Mode.GRAPHIC_NOTE)
        ADD_CENTER_FEATURE -> setOf(Mode.TARGET)
        DOTS -> setOf(Mode.VIEW_UNKNOWN_SR, Mode.VIEW)
        MEASURE -> setOf(Mode.VIEW)
        COMPASS -> setOf(
            Mode.VIEW_UNKNOWN_SR,
            Mode.VIEW,
            Mode.EDIT, Mode.FINISH_TRACK,
            Mode.MEASURE,
        )

        ZOOM -> setOf(Mode.VIEW_UNKNOWN_SR, Mode.VIEW, Mode.MEASURE, Mode.EDIT)
        SEARCH -> setOf(Mode.VIEW_UNKNOWN_SR, Mode.VIEW)
        MENU -> setOf(Mode.EMPTY, Mode.VIEW_UNKNOWN_SR, Mode.VIEW)
        TRACK -> setOf(Mode.VIEW, Mode.TARGET)
        LOCATION -> setOf(Mode.VIEW, Mode.EDIT, Mode.FINISH_TRACK, Mode.MEASURE, Mode.TARGET)
        FAST_FEATURE -> setOf(Mode.VIEW, Mode.TARGET)
    }

    /**
     * Values run from 1000 for SEARCH and MENU down to 400 for ZOOM, with NONE at 0;
     * ADD_CENTER_FEATURE falls to else and is the only constant that yields null.
     */
    val priority: Int?
        get() = when (this) {
            NONE -> 0
            SEARCH, MENU -> 1000
            MEASURE, ADD_FEATURE -> 900
            ADD_GRAPHIC_NOTE, LOCATION -> 800
            FAST_FEATURE, COMPASS -> 700
            TRACK -> 600
            DOTS -> 500
            ZOOM -> 400
            else -> null
        }

}
