/*
 * Defines the actions offered for a feature in a menu dialog, each pairing a localized label with
 * an icon. Both text and image come from the constant through exhaustive when expressions, so a
 * new constant does not compile until it gets a branch in textRID and in image. Every entry shares
 * the same layout hints: no width wrapping and no text size override.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity

import android.graphics.drawable.Drawable
import androidx.annotation.StringRes
import com.zenvozo.ade.core.ADE
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.MapIconName
import com.zenvozo.carrymap.base.core.SimpleIconName
import com.zenvozo.carrymap.base.ui.screen.main.panel.choose_menu_item_dialog.ChooseMenuItemDialog

enum class MenuItem : ChooseMenuItemDialog.IMenuItem {
    ZoomTo,
    AttachByCamera,
    AttachByGallery,
    AttachByMic,
    AttachByFile,
    AddAttachments,
    Edit,
    GeoNavigate,
    Delete,
    Share,
    CreateHere,
    ShowAll,
    ClearGeometry;

    @get:StringRes
    public val textRID: Int
        get() = when (this) {
            ZoomTo -> R.string.action_zoom_feature
            AttachByCamera -> R.string.callout_menu_attach_camera
            AttachByGallery -> R.string.callout_menu_attach_gallery
            AttachByMic -> R.string.callout_menu_attach_audio
            AttachByFile -> R.string.callout_menu_attach_file
            AddAttachments -> R.string.callout_menu_add_attach
            Edit -> R.string.action_edit
            GeoNavigate -> R.string.action_use_as_target
            Delete -> R.string.action_delete
            Share -> R.string.action_share
            CreateHere -> R.string.action_create_here
            ShowAll -> R.string.action_objects
            ClearGeometry -> R.string.action_renew_geometry
        }

    /**
     * Looked up through ADE on every read and not cached, so each access returns the string from
     * the currently loaded resources.
     */
    override val text: String
        get() = ADE.getString(textRID)

    /**
     * Icons come from two icon sets, SimpleIconName and MapIconName, and callout_menu() is invoked
     * on every read, so each access gets the result of a fresh call.
     */
    override val image: Drawable?
        get() = when (this) {
            ZoomTo -> SimpleIconName.img_action_zoom.callout_menu()
            AttachByCamera -> MapIconName.img_map_add_feature_menu_camera.callout_menu()
            AttachByGallery -> SimpleIconName.img_editing_menu_attach_gallery.callout_menu()
            AttachByMic -> SimpleIconName.img_editing_menu_mic.callout_menu()
            AttachByFile -> SimpleIconName.img_editing_menu_attach_file.callout_menu()
            AddAttachments -> SimpleIconName.img_editing_menu_attach.callout_menu()
            Edit -> SimpleIconName.img_editing_menu_change.callout_menu()
            GeoNavigate -> SimpleIconName.img_identify_menu_navigate.callout_menu()
            Delete -> SimpleIconName.img_action_delete.callout_menu()
            Share -> MapIconName.img_action_share.callout_menu()
            CreateHere -> MapIconName.img_map_add_feature.callout_menu()
            ShowAll -> SimpleIconName.img_identify_menu_show_all_objects.callout_menu()
            ClearGeometry -> SimpleIconName.img_editing_menu_clear.callout_menu()
        }

    /**
     * This value is the same for every entry, as is textSizeSP below, which supplies no size.
     */
    override val wrapWidth: Boolean
        get() = false

    override val textSizeSP: Float?
        get() = null
}
