/*
 * Serializable flags for whether the error, convertation and cancel dialogs are shown, plus
 * ugdSource.
 */
package com.zenvozo.carrymap.base.ui.screen.explorer.converter

import com.zenvozo.carrymap.controls.core.explorer2.source.Source

import java.io.Serializable

class ViewState : Serializable {
    var isErrorDialogShown = false
    var isConvertationDialogShown = false
    var isCancelDialogShown = false

    var ugdSource: Source? = null
}
