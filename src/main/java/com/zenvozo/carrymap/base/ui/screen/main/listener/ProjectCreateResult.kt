package com.zenvozo.carrymap.base.ui.screen.main.listener

/**
 * Outcome of creating a project before a graphic note is drawn.
 */
enum class ProjectCreateResult {
    /**
     * With FAILED there is no project for the note to go in.
     */
    CREATED, FAILED
}
