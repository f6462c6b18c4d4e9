/*
 * Three embedded-symbol handling modes, each carrying a fixed integer code.
 */
package com.zenvozo.carrymap.sdk.carto

enum class EmbeddedSymbolsBehavior(val value: Int) {
    IGNORE(0), USE(1), CLASSIFY(2)
}
