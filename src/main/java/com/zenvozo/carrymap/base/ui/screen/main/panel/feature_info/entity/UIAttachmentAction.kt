/*
 * Lists the actions available on an attachment, each with a label resource; getValues yields all
 * three in declaration order when deletion is supported, otherwise only OPEN and SHARE.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity

import androidx.annotation.StringRes
import com.zenvozo.carrymap.base.R

enum class UIAttachmentAction {

    OPEN, SHARE, DELETE;

    @get:StringRes
    val nameRID: Int
        get() = when (this) {
            OPEN -> R.string.feature_creation_open
            SHARE -> R.string.action_share
            DELETE -> R.string.menu_btn_remove
        }

    companion object {
        fun getValues(deleteIsSupported: Boolean): List<UIAttachmentAction> {
            return if (deleteIsSupported) values().toList()
            else listOf(OPEN, SHARE)
        }
    }
}
