package com.zenvozo.carrymap.track.repository

import com.zenvozo.carrymap.sdk.geometry.Geometry
import java.io.Serializable

/**
 * Identifies a recorded track: its id in the track storage and the geometry type it is recorded
 * as.
 */
data class TrackKey(val id: String, val type: Geometry.Type) : Serializable
