package com.zenvozo.ade.core.message

import com.zenvozo.ade.core.ADE
import java.io.Serializable

/**
 * A title and a description shown to the user. Resource ids are resolved when the message is
 * built; a null text reads as empty, which dialogs leave out.
 */
open class Message(title: String?, description: String?) : Serializable {

    /**
     * Null becomes empty, so title and description are never null.
     */
    val title: String = title ?: ""

    val description: String = description ?: ""

    /**
     * The resource-id constructors read strings through ADE and throw before ADE is initialized.
     */
    constructor(header: Int, description: String?) : this(ADE.getString(header), description)

    constructor(title: String?, message: Int) : this(title, ADE.getString(message))

    constructor(header: Int, message: Int) : this(ADE.getString(header), ADE.getString(message))

    override fun toString(): String = "$title: $description"
}
