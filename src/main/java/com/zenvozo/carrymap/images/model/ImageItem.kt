package com.zenvozo.carrymap.images.model

import java.io.Serializable
import java.util.UUID

/**
 * One image of a list of attachments. An item keeps its identity when it travels through an
 * intent, so the gallery can hand back the items the user deleted.
 */
abstract class ImageItem : Serializable {

    /**
     * Reads the bytes of an image; called off the main thread.
     */
    interface Downloader : Serializable {
        fun download(): ByteArray?
    }

    /**
     * A random key made with the item and serialized with it. A copy coming back through an intent
     * equals the item it was made from.
     */
    private val key: String = UUID.randomUUID().toString()

    /**
     * Where the image is read from; null when it can't be read.
     */
    abstract val imageDownloader: Downloader?

    override fun equals(other: Any?): Boolean = other is ImageItem && other.key == key

    /**
     * Equality and hash rest on the key alone, so two items of the same picture are never equal.
     */
    override fun hashCode(): Int = key.hashCode()
}
