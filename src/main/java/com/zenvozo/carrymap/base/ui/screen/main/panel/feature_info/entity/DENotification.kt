package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.zenvozo.carrymap.base.core.manager.gpkg.model.StoreRow
import com.zenvozo.carrymap.base.ui.screen.graphic_note.GraphicNote
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.utils.QRResult
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.CameraInput
import com.zenvozo.carrymap.controls.core.keeper.Keeper
import com.zenvozo.carrymap.sdk.detected.Detectable
import com.zenvozo.carrymap.sdk.detected.DetectRow
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.map.layer.MapLayer

/**
 * Messages that the panels and screens send to the map screen and to each other. A message goes
 * out as an app-internal broadcast; the intent carries only a Keeper key, the message itself stays
 * in memory, so it may hold layers and rows.
 */
sealed class DENotification {

    /** Moves the map camera to what the input shows. */
    class ACTION_ZOOM(val cameraInput: CameraInput) : DENotification()

    /** Identifies the layers at the point, as a tap there would. */
    class ACTION_IDENTIFY(val point: GeoPoint?) : DENotification()

    /** Puts the shared identify marker at the point. */
    class ACTION_PUT_MARKER(val point: GeoPoint?) : DENotification()

    /** Redraws the layer, e.g. after its features changed. */
    class ACTION_INVALIDATE(val layer: Detectable?) : DENotification() {
        /**
         * Null when the layer is not a map layer.
         */
        val mapLayer: MapLayer?
            get() = layer as? MapLayer
    }

    /** Starts the geometry again in the drawing or measuring that runs. */
    class ACTION_CLEAR_GEOMETRY : DENotification()

    /** Adds a point at the current GPS position. */
    class ACTION_ADD_POINT_BY_GPS : DENotification()

    /** Lists every object at the point. */
    class ACTION_SHOW_ALL_OBJECTS(val point: GeoPoint?) : DENotification()

    /** Starts editing the geometry of the row. */
    class ACTION_START_DRAW(val storeRow: StoreRow) : DENotification()

    /** Ends drawing; the row is the one to save, null when nothing is saved. */
    class ACTION_STOP_DRAW(val value: StoreRow?) : DENotification()

    /** Makes the point the navigation target. */
    class ACTION_ADD_TARGET_FEATURE(val point: GeoPoint?) : DENotification()

    /** Offers to create a feature at the point. */
    class ADD_OBJECT_HERE(val point: GeoPoint?) : DENotification()

    /** A point was typed in as coordinates during feature creation. */
    class POINT_BY_XY_DID_SELECT(val value: GeoPoint) : DENotification()

    /** The layer of the feature being created was changed. */
    class LAYER_DID_CHANGE : DENotification()

    /** A catalog item was deleted; source is its pointer. */
    class CATALOG_DID_REMOVE_ITEM(val source: String?) : DENotification()

    /** A feature was deleted from the layer. */
    class FEATURE_DID_REMOVE(val layer: Detectable?, val oid: Long) : DENotification() {
        /**
         * Null when the layer is not a map layer.
         */
        val mapLayer: MapLayer?
            get() = layer as? MapLayer

        /** Source of the layer, which screens compare with the layer of the row they show. */
        val source: String?
            get() = mapLayer?.source
    }

    /** A QR scan ended. */
    class QR_DID_RECEIVE(val result: QRResult) : DENotification()

    /** Drawing ended and the saved row should be shown for further editing. */
    class EditingDidFinish(val row: DetectRow) : DENotification() {
        companion object {
            /**
             * Only a saved row that still needs editing is shown again; otherwise there is nothing
             * to show and the result is null.
             */
            fun create(isEditingRequired: Boolean, featureRow: StoreRow?): EditingDidFinish? {
                if (!isEditingRequired || featureRow == null) return null
                return EditingDidFinish(featureRow)
            }
        }
    }

    /**
     * Notes of drawing graphic notes, kept apart from the other messages.
     */
    sealed class GraphicNotes : DENotification() {
        /** Drawing of a note of the type started. */
        class DID_START(val type: GraphicNote) : GraphicNotes()

        /** Drawing of a note of the type ended, with or without a new note. */
        class DID_FINISH(val type: GraphicNote, val didCreate: Boolean) : GraphicNotes()
    }

    /**
     * A fun interface, so Kotlin and Java callers can pass a lambda.
     */
    fun interface IObserver {
        fun onReceive(notification: DENotification)
    }

    fun interface ISubscription {
        fun unsubscribe()
    }

    /**
     * Sends the message to every receiver of this app; without a context nothing is sent.
     */
    fun send(from: Context?) {
        val context = from ?: return
        val intent = Intent(INTENT_ACTION)
            .setPackage(context.packageName)
            .putExtra(KEY_INTENT_NOTIFICATION, Keeper<DENotification>(this))
        context.sendBroadcast(intent)
    }

    companion object {
        /**
         * The map screen's receiver listens for this action as well.
         */
        const val INTENT_ACTION = "FeatureCreationNotification.INTENT_ACTION"
        private const val KEY_INTENT_NOTIFICATION = "FeatureCreationNotification.KEY_NOTIFICATION"

        /**
         * The message that the intent carries, or null for any other intent.
         */
        @JvmStatic
        fun extract(intent: Intent?): DENotification? {
            // Any intent may come in, e.g. from the map screen's own receiver, so the action is
            // checked first.
            if (intent == null || intent.action != INTENT_ACTION) return null
            @Suppress("UNCHECKED_CAST")
            val keeper = intent.getSerializableExtra(KEY_INTENT_NOTIFICATION) as? Keeper<DENotification>
            // Null when the extra is missing or holds another type.
            return keeper?.poll()
        }

        /**
         * Observes the messages until the subscription is dropped; without a context nothing is
         * observed and the subscription does nothing.
         */
        @JvmStatic
        fun register(context: Context?, observer: IObserver): ISubscription {
            // The subscription does nothing, so callers can always call unsubscribe.
            if (context == null) return ISubscription { }
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // A receiver registered without a handler gets onReceive on the main thread,
                    // so the observer runs there.
                    extract(intent)?.let { observer.onReceive(it) }
                }
            }
            ContextCompat.registerReceiver(
                context,
                receiver,
                IntentFilter(INTENT_ACTION),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            // unsubscribe may be called more than once; only the first call unregisters, since
            // unregistering a receiver twice throws IllegalArgumentException.
            var registered = true
            return ISubscription {
                if (registered) {
                    registered = false
                    context.unregisterReceiver(receiver)
                }
            }
        }
    }
}
