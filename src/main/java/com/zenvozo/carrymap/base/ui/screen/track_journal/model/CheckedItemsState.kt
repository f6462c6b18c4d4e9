/*
 * Checked state of the journal rows, kept apart from the case of having no rows.
 */
package com.zenvozo.carrymap.base.ui.screen.track_journal.model

enum class CheckedItemsState { ALL, SOME, NONE, EMPTY_LIST }
