package com.zenvozo.carrymap.base.ui.screen.explorer

import android.content.Intent
import android.os.Bundle
import java.io.Serializable

/**
 * Puts a value into bundles and intents under the key its subclass names, and reads it back.
 */
abstract class DESerializer<T : Serializable> {

    /**
     * Each subclass needs its own key so values in a shared bundle don't overwrite each other.
     */
    abstract fun getKey(): String

    fun serialize(value: T?, bundle: Bundle) {
        // A null value is stored as well and replaces any earlier value under the key.
        bundle.putSerializable(getKey(), value)
    }

    fun serialize(value: T?, intent: Intent) {
        intent.putExtra(getKey(), value)
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun deserialize(bundle: Bundle?): T? = bundle?.getSerializable(getKey()) as? T

    /** Copies the value that the intent carries, if any, into the bundle. */
    @Suppress("DEPRECATION")
    fun transfer(intent: Intent?, bundle: Bundle) {
        // An intent without the value leaves the bundle unchanged rather than clearing it.
        val value = intent?.getSerializableExtra(getKey()) ?: return
        bundle.putSerializable(getKey(), value)
    }
}
