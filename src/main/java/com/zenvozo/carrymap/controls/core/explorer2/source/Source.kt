package com.zenvozo.carrymap.controls.core.explorer2.source

import com.zenvozo.carrymap.controls.core.state.State
import java.io.Serializable

/**
 * Where an explorer item comes from: a pointer (path or address) and a type (file extension or
 * service kind). Equal pointers and types mean the same source.
 */
interface Source : Serializable {
    val pointer: String
    val type: String
    val name: String
    /**
     * Stored preferences are keyed by this, so changing it for a source loses what was kept.
     */
    val uid: String
    val thumbnail: Int
    val state: State?

    /** Forgets what the source keeps from an earlier read, so the next scan reads it again. */
    fun reset() {}
}
