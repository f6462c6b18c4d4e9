/*
 * Bundles an optional source with a required scanner into one value.
 */
package com.zenvozo.carrymap.base.core

import com.zenvozo.carrymap.base.core.manager.explorer.scanner.Scanner
import com.zenvozo.carrymap.controls.core.explorer2.source.Source

data class CatalogParameters(
    val source: Source?,
    val scanner: Scanner,
)
