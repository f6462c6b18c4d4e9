/*
 * Builds the StorageInput descriptions that point GeometryStorage at the track journal GeoPackage,
 * and resolves that file's path. Both builders take their key, shape and geometry-type field names
 * from TrackFields and their feature class name from TrackJournalRepository, and both set hasZs,
 * so writers and the repository address the same table. They differ only in custom data: the
 * builder variant fills the creation date and a name derived from it, while getStorageInput
 * declares the same two fields with null values.
 */
package com.zenvozo.carrymap.base.ui.screen.track_journal.util

import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.ui.screen.track_journal.model.TrackFields
import com.zenvozo.carrymap.base.ui.screen.track_journal.repository.TrackJournalRepository
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.StorageInput
import com.zenvozo.carrymap.sdk.geodatabase.geometry_storage.TrackCustomValue
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class TrackJournalUtils {

    companion object {

        /**
         * The journal file is resolved once, when the builder is requested. Each later call of the
         * returned function reuses that file and creates a fresh StorageInput carrying that
         * calendar's date and name.
         */
        @JvmStatic
        fun getStorageInputBuilder(context: Application): (creationDate: Calendar) -> StorageInput {
            val journalFile = getJournalFile(context)
            return { calendar ->
                StorageInput(
                    keyFieldName = TrackFields.guid.name,
                    shapeFieldName = TrackFields.shape.name,
                    geometryTypeFieldName = TrackFields.geometryType.name,
                    gpkgFile = journalFile,
                    featureClassName = TrackJournalRepository.FEATURE_CLASS_NAME,
                    hasZs = true,
                    customData = getCustomData(calendar)
                )
            }
        }

        /**
         * Lists creationDate before name, the reverse of getStorageInput; both arrays declare the
         * same two fields.
         */
        private fun getCustomData(calendar: Calendar): Array<TrackCustomValue> {
            val trackName = getTrackItemName(calendar)
            return arrayOf(
                TrackCustomValue(TrackFields.creationDate.name, TrackFields.creationDate.type, calendar),
                TrackCustomValue(TrackFields.name.name, TrackFields.name.type, trackName)
            )
        }

        /**
         * Returns null only for a null calendar. It formats day.month.year followed by 24-hour
         * time, using a new formatter on each call and Locale.US so the output does not follow the
         * device locale.
         */
        private fun getTrackItemName(calendar: Calendar?): String? {
            return calendar?.time?.run {
                val format = SimpleDateFormat("dd.MM.yyy HH:mm:ss", Locale.US)
                format.format(this)
            }
        }

        fun getStorageInput(context: Application): StorageInput {
            val guidName = TrackFields.guid.name
            val geometryName = TrackFields.shape.name
            val geometryTypeName = TrackFields.geometryType.name
            val storageFile = getJournalFile(context)
            val customValues = arrayOf(
                TrackCustomValue(TrackFields.name.name, TrackFields.name.type, null),
                TrackCustomValue(TrackFields.creationDate.name, TrackFields.creationDate.type, null)
            )
            return StorageInput(
                keyFieldName = guidName,
                shapeFieldName = geometryName,
                geometryTypeFieldName = geometryTypeName,
                gpkgFile = storageFile,
                featureClassName = TrackJournalRepository.FEATURE_CLASS_NAME,
                hasZs = true,
                customData = customValues
            )
        }

        /**
         * Places the file in the app's internal files directory and names it after
         * brendData.appName; for example, an appName of "Demo" gives Demo_tracks.gpkg. The
         * repository and both StorageInput builders all locate the journal through this method.
         */
        fun getJournalFile(context: Application): File {
            val root = context.filesDir
            val trackJournalFileName = context.brendData.appName + "_tracks.gpkg"
            return File(root, trackJournalFileName)
        }
    }
}
