/*
 * Builds a dialog for one map point from a custom layout and shows it. The layout holds fixed
 * labels, x and y to two decimals, and latitude and longitude whose format follows a switch. The
 * switch starts from the coordinate type kept by CoordinateTypeManager. Each change, made on the
 * switch or by a tap on its row, rewrites both latitude and longitude. The copy button reads those
 * two fields when it is tapped, so it copies whichever format is on screen at that moment.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.coordinates.dialog

import android.content.Context
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.interactor.FeatureInfoInteractor
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.CoordinateTypeManager
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.SystemCoordinateData
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.getCoordinates
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import java.util.Locale

/**
 * Shows a map point: latitude and longitude, in degrees, minutes and seconds or in decimal
 * degrees as the switch says, and x and y in the coordinate system of the map. The latitude and
 * longitude can be copied.
 */
class CoordinatesDialog(private val context: Context) {

    fun show(point: GeoPoint) {
        val dialog = MaterialDialog.Builder(context)
            .title(R.string.header_coordinates)
            .customView(R.layout.dlg_coordinates, true)
            .positiveText(R.string.dlg_btn_ok)
            .neutralText(R.string.action_copy_coordinares)
            .onNeutral { shown, _ ->
                val content = shown.customView ?: return@onNeutral
                // The fields are read at tap time, not when the dialog is built, so the copied
                // text matches the format showing. A view that is not found gives an empty part.
                val latitude = content.findViewById<TextView>(R.id.dlg_coordinates_txt_latitude_value)?.text ?: ""
                val longitude = content.findViewById<TextView>(R.id.dlg_coordinates_txt_longitude_value)?.text ?: ""
                // Latitude comes first, joined to longitude by one space. The toast shows the text
                // the interactor returns, not this joined input.
                val copied = FeatureInfoInteractor().featureInfoInteractorCopyCoordinatesText("$latitude $longitude", context)
                Toast.makeText(context, context.getString(R.string.value_copied) + ": " + copied, Toast.LENGTH_SHORT).show()
            }
            .build()
        // Without the custom view there is nothing to fill, so the method returns and the dialog
        // is never shown.
        val view = dialog.customView ?: return
        val latitude = view.findViewById<TextView>(R.id.dlg_coordinates_txt_latitude_value)
        val longitude = view.findViewById<TextView>(R.id.dlg_coordinates_txt_longitude_value)
        val format = view.findViewById<CompoundButton>(R.id.dlg_coordinates_switch_format)

        view.findViewById<TextView>(R.id.dlg_coordinates_txt_format)?.setText(R.string.dlg_coordinates_format)
        view.findViewById<TextView>(R.id.dlg_coordinates_txt_latitude_name)?.setText(R.string.dlg_coordinates_txt_latitude)
        view.findViewById<TextView>(R.id.dlg_coordinates_txt_longitude_name)?.setText(R.string.dlg_coordinates_txt_longitude)
        view.findViewById<TextView>(R.id.dlg_coordinates_txt_x_name)?.setText(R.string.dlg_coordinates_txt_x)
        view.findViewById<TextView>(R.id.dlg_coordinates_txt_y_name)?.setText(R.string.dlg_coordinates_txt_y)
        // Locale.US keeps a dot as the decimal mark whatever the device locale, so an x of 1234.5
        // shows as 1234.50.
        view.findViewById<TextView>(R.id.dlg_coordinates_txt_x_value)?.text = String.format(Locale.US, "%.2f", point.x)
        view.findViewById<TextView>(R.id.dlg_coordinates_txt_y_value)?.text = String.format(Locale.US, "%.2f", point.y)

        // Checked shows degrees, minutes and seconds; the choice starts from the one kept for the
        // coordinates bar.
        val showLatLon = { isDms: Boolean ->
            val type = if (isDms) CoordinateTypeManager.CoordinateType.DMS else CoordinateTypeManager.CoordinateType.DD
            val coordinates = point.getCoordinates(type, SystemCoordinateData(0, ""))
            latitude?.text = coordinates?.y ?: ""
            longitude?.text = coordinates?.x ?: ""
        }
        // Any kept type other than DD counts as degrees, minutes and seconds and checks the
        // switch.
        val isDms = CoordinateTypeManager.coordinateType != CoordinateTypeManager.CoordinateType.DD
        // The switch is checked before its listener is attached, so this step redraws nothing. The
        // explicit call below fills the fields once.
        format?.isChecked = isDms
        format?.setOnCheckedChangeListener { _, isChecked -> showLatLon(isChecked) }
        // A tap anywhere on the format row flips the switch, and the switch's listener then
        // redraws latitude and longitude.
        view.findViewById<android.view.View>(R.id.dlg_coordinates_rel_format)?.setOnClickListener {
            format?.toggle()
        }
        showLatLon(isDms)

        dialog.show()
    }
}
