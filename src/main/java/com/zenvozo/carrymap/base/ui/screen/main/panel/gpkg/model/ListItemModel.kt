package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model

/**
 * One entry of the list of a feature card: a field, a computed value, or a block of attachments.
 */
abstract class ListItemModel
