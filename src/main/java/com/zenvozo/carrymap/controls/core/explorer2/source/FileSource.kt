package com.zenvozo.carrymap.controls.core.explorer2.source

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import java.io.File

/**
 * Source backed by a local file. The type is the extension unless one is given.
 */
open class FileSource(file: File, type: String) : SourceImpl(file.absolutePath, type), DeletedSource {

    /**
     * The type is the extension without its dot, empty when there is none: "roads.gpkg" gives
     * "gpkg".
     */
    constructor(file: File) : this(file, file.extension)

    /**
     * Treats the other source's pointer as a file path.
     */
    constructor(source: Source) : this(File(source.pointer), source.type)

    /**
     * A new File on every access, built from the pointer.
     */
    val file: File
        get() = File(pointer)

    /** Size in bytes of the file, or of every file inside a folder. */
    open val size: Long
        get() = if (file.isDirectory) file.walk().filter { it.isFile }.sumOf { it.length() } else file.length()

    override fun exists(): Boolean = file.exists()

    /**
     * A file that is already missing counts as deleted; deleteRecursively may leave part of a
     * folder behind when it returns false.
     */
    override fun delete(): Boolean = !file.exists() || file.deleteRecursively()

    /** File name with its extension drawn in the given colour. */
    fun getSpannableName(extensionColor: Int): CharSequence = getSpannableGalleryName(name, extensionColor)

    /** The given title followed by this file's extension drawn in the given colour. */
    fun getSpannableGalleryName(title: String?, extensionColor: Int): CharSequence {
        val base = title ?: name
        // Without a type the title is returned plain, with no trailing dot.
        if (type.isEmpty()) return base
        val text = SpannableString("$base.$type")
        // For "roads" and "gpkg" the text is "roads.gpkg" and the colour spans 5 to 10, dot
        // included.
        text.setSpan(ForegroundColorSpan(extensionColor), base.length, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }
}
