package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_creation.entity

import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.MenuItem
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.SymbolModel

/**
 * The attachment actions offered for a row in this mode.
 */
fun getMenuItems(mode: StoreRow.Mode): List<MenuItem> = mode.menuItems

/**
 * The categories the row may take.
 */
fun StoreRow.getSymbolsList(): List<SymbolModel> = symbolsList
