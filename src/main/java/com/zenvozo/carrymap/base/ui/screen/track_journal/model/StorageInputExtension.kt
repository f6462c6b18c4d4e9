/*
 * Read a stored record's name and creation date from its custom values, giving null when the value
 * is absent or of another type.
 */
package com.zenvozo.carrymap.base.ui.screen.track_journal.model

import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageOutput
import java.util.Calendar

internal val StorageOutput.startDate: Calendar?
    get() = customValues[TrackFields.creationDate.name] as? Calendar

internal val StorageOutput.name: String?
    get() = customValues[TrackFields.name.name] as? String
