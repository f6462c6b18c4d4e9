/*
 * Bundles the string resource ids and drawables used for the audio dialog's title, buttons and
 * delete confirmation, and for the enabled, disabled and active looks of its record, play and
 * delete controls.
 */
package com.zenvozo.audio.entity

import android.graphics.drawable.Drawable
import androidx.annotation.StringRes

data class AudioResourceProvider(
    @StringRes val audioTitle: Int,

    @StringRes val dialogCancelText: Int,
    @StringRes val dialogActionText: Int,

    @StringRes val deleteAudioTitleText: Int,
    @StringRes val deleteAudioMsg: Int,
    @StringRes val deleteAudioPositiveText: Int,
    @StringRes val deleteAudioNegativeText: Int,

    val startRecordingDrawable: Drawable,
    val disabledRecordingDrawable: Drawable,
    val activeRecordingDrawable: Drawable,

    val pauseDrawable: Drawable,
    val playDrawable: Drawable,
    val disabledPlayDrawable: Drawable,

    val deleteDrawable: Drawable,
    val disabledDelete: Drawable,
)
