package com.zenvozo.ade.core

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

/**
 * Application-wide access to the context and its resources. The Application class sets the
 * context once, in its onCreate, before any screen is created.
 */
object ADE {

    private var appContext: Context? = null

    @JvmStatic
    fun init(context: Context) {
        // Keeps the application context so no screen is held for the life of the process; falls
        // back to the given context when it has none.
        appContext = context.applicationContext ?: context
    }

    /**
     * Throws until init has run, so resource access before Application.onCreate fails at once.
     */
    @JvmStatic
    fun getContext(): Context =
        appContext ?: throw IllegalStateException("ADE is not initialized by the Application")

    /** Property form of [getContext] for Kotlin callers. */
    val context: Context
        @JvmName("context") get() = getContext()

    /**
     * Unlike getContext, this gives null before init instead of throwing.
     */
    @JvmStatic
    fun getContentResolver(): ContentResolver? = appContext?.contentResolver

    /** Property form of [getContentResolver] for Kotlin callers. */
    val contentResolver: ContentResolver?
        @JvmName("contentResolver") get() = getContentResolver()

    @JvmStatic
    fun getResources(): Resources = getContext().resources

    @JvmStatic
    fun getPackageManager(): PackageManager = getContext().packageManager

    @JvmStatic
    fun getString(id: Int): String = getResources().getString(id)

    @JvmStatic
    fun getString(id: Int, vararg formatArgs: Any?): String = getResources().getString(id, *formatArgs)

    @JvmStatic
    fun getColor(id: Int): Int = ContextCompat.getColor(getContext(), id)

    /**
     * The !! turns a missing drawable into a NullPointerException here instead of a null for the
     * caller.
     */
    @JvmStatic
    fun getDrawable(id: Int): Drawable = ContextCompat.getDrawable(getContext(), id)!!

    @JvmStatic
    fun getDimensionPixelSize(id: Int): Int = getResources().getDimensionPixelSize(id)

    @JvmStatic
    fun getFloat(id: Int): Float = ResourcesCompat.getFloat(getResources(), id)

    @JvmStatic
    fun getBool(id: Int): Boolean = getResources().getBoolean(id)

    @JvmStatic
    fun getInteger(id: Int): Int = getResources().getInteger(id)

    /** Converts density-independent pixels to pixels for the current display. */
    @JvmStatic
    fun dipToPixel(dip: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().displayMetrics)
}
