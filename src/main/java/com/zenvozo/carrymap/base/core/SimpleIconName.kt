/*
 * Lists general-purpose icons and turns one into a Drawable sized for a given place in the
 * interface. Each constant is tied to a raw resource. Every helper except map_button_from_simple
 * passes the constant to createImage with a fixed IconSize and a style, which is CONTROL unless
 * the caller picks another. map_button_from_simple instead reads colors from the running
 * Application's brendData and hands the raw id to createMapButton. No constant asks for map-button
 * adjustment.
 */
package com.zenvozo.carrymap.base.core

import android.graphics.drawable.Drawable
import androidx.annotation.RawRes

import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.sdk.SDK

/**
 * Each constant name matches its raw resource name, so adding an icon takes a raw file plus one
 * constant here.
 */
enum class SimpleIconName(@RawRes override val rawId: Int) : IconName {
    img_action_context_menu(R.raw.img_action_context_menu),
    img_action_copy(R.raw.img_action_copy),
    img_action_delete(R.raw.img_action_delete),
    img_action_info(R.raw.img_action_info),
    img_action_rename(R.raw.img_action_rename),
    img_action_select(R.raw.img_action_select),
    img_action_zoom(R.raw.img_action_zoom),
    img_arrow(R.raw.img_arrow),
    img_attachments_audio(R.raw.img_attachments_audio),
    img_attachments_doc(R.raw.img_attachments_doc),
    img_attachments_docx(R.raw.img_attachments_docx),
    img_attachments_file(R.raw.img_attachments_file),
    img_attachments_pdf(R.raw.img_attachments_pdf),
    img_attachments_txt(R.raw.img_attachments_txt),
    img_attachments_video(R.raw.img_attachments_video),
    img_attachments_xls(R.raw.img_attachments_xls),
    img_attachments_xlsx(R.raw.img_attachments_xlsx),
    img_bookmarks_on(R.raw.img_bookmarks_on),
    img_bookmarks_show_all(R.raw.img_bookmarks_show_all),
    img_bookmarks_show_available(R.raw.img_bookmarks_show_available),
    img_catalog_action_download(R.raw.img_catalog_action_download),
    img_catalog_action_downloaded(R.raw.img_catalog_action_downloaded),
    img_catalog_action_refresh(R.raw.img_catalog_action_refresh),
    img_catalog_lock_device(R.raw.img_catalog_lock_device),
    img_catalog_lock_expired(R.raw.img_catalog_lock_expired),
    img_catalog_lock_password_open(R.raw.img_catalog_lock_password_open),
    img_catalog_lock_password(R.raw.img_catalog_lock_password),
    img_catalog_selection(R.raw.img_catalog_selection),
    img_checkbox_on(R.raw.img_checkbox_on),
    img_datetime_dlg_calendar(R.raw.img_datetime_dlg_calendar),
    img_datetime_dlg_clock(R.raw.img_datetime_dlg_clock),
    img_editing_attach_audio_mic_blue(R.raw.img_editing_attach_audio_mic_blue),
    img_editing_attach_audio_pause(R.raw.img_editing_attach_audio_pause),
    img_editing_attach_audio_play_blue(R.raw.img_editing_attach_audio_play_blue),
    img_editing_menu_attach(R.raw.img_editing_menu_attach),
    img_editing_menu_attach_file(R.raw.img_editing_menu_attach_file),
    img_editing_menu_attach_gallery(R.raw.img_editing_menu_attach_gallery),
    img_editing_menu_change(R.raw.img_editing_menu_change),
    img_editing_menu_clear(R.raw.img_editing_menu_clear),
    img_editing_menu_mic(R.raw.img_editing_menu_mic),
    img_identify_info_qr_code(R.raw.img_identify_info_qr_code),
    img_identify_menu_navigate(R.raw.img_identify_menu_navigate),
    img_identify_menu_show_all_objects(R.raw.img_identify_menu_show_all_objects),
    img_layers_list_add(R.raw.img_layers_list_add),
    img_layers_list_create(R.raw.img_layers_list_create),
    img_layer_properties_choose_photo(R.raw.img_layer_properties_choose_photo),
    img_legend_graphic_note_symbol_arrow(R.raw.img_legend_graphic_note_symbol_arrow),
    img_legend_graphic_note_symbol_freehand(R.raw.img_legend_graphic_note_symbol_freehand),
    img_legend_graphic_note_symbol_text(R.raw.img_legend_graphic_note_symbol_text),
    img_menu_action_about_map(R.raw.img_menu_action_about_map),
    img_menu_action_clear_layer(R.raw.img_menu_action_clear_layer),
    img_menu_action_layer_properties(R.raw.img_menu_action_layer_properties),
    img_menu_action_legend(R.raw.img_menu_action_legend),
    img_menu_action_remove_layer(R.raw.img_menu_action_remove_layer),
    img_menu_action_reset_layer(R.raw.img_menu_action_reset_layer),
    img_menu_error_layer(R.raw.img_menu_error_layer),
    img_menu_exit(R.raw.img_menu_exit),
    img_menu_help(R.raw.img_menu_help),
    img_menu_my_orders(R.raw.img_menu_my_orders),
    img_menu_settings(R.raw.img_menu_settings),
    img_menu_tracks_log(R.raw.img_menu_tracks_log),
    ;

    /**
     * The getter has no per-constant override, so every constant reports false.
     */
    override val shouldBeAdjustForMapButton: Boolean
        get() = false

    /**
     * Draws the control foreground color over the base background color, read on each call, so the
     * result follows whatever brendData holds at that moment.
     */
    fun map_button_from_simple(): Drawable? {
        // The cast throws ClassCastException if the SDK context is not this Application type.
        val app = SDK.getContext() as Application
        val colors = app.brendData.style.colors
        return createMapButton(rawId, colors.foreground.control, colors.background.base)
    }

    /**
     * Fixed CONTROL style at ACTION size, with no way to pick another style.
     */
    fun action(): Drawable? {
        return createImage(this, IconStyle.CONTROL, IconSize.ACTION)
    }

    @JvmOverloads
    fun coordinates_bar(style: IconStyle = IconStyle.CONTROL): Drawable? {
        return createImage(this, style, IconSize.MAP_BUTTON)
    }

    fun callout_menu(): Drawable? {
        return createImage(this, IconStyle.CONTROL, IconSize.CALLOUT_MENU)
    }

    /**
     * System bar icons always use the CONTROL style.
     */
    fun system_bar(): Drawable? {
        return createImage(this, IconStyle.CONTROL, IconSize.SYSTEM_BAR)
    }

    /**
     * Declared non-null, unlike the other helpers, so Kotlin callers need no null check.
     */
    @JvmOverloads
    fun cell(style: IconStyle = IconStyle.CONTROL): Drawable {
        return createImage(this, style, IconSize.CELL)
    }

    fun dialog(style: IconStyle = IconStyle.CONTROL): Drawable? {
        return createImage(this, style, IconSize.DIALOG)
    }

    /**
     * Java callers also get an overload with no arguments here.
     */
    @JvmOverloads
    fun legend(style: IconStyle = IconStyle.CONTROL): Drawable? {
        return createImage(this, style, IconSize.LEGEND)
    }

    fun attach_preview(): Drawable? {
        return createImage(this, IconStyle.CONTROL, IconSize.ATTACH_PREVIEW)
    }

}
