package com.zenvozo.carrymap.base.ui.screen.gpkg.property.feature.dialog

import android.content.Context
import android.widget.DatePicker
import android.widget.TimePicker
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.carrymap.base.R
import java.util.Calendar

/**
 * Keeps the chosen date and time in fields so the time listener can update them while the dialog
 * is open.
 */
class DateTimeDialog : TimePicker.OnTimeChangedListener {
    interface Listener {
        fun onDateTimeSelected(calendar: Calendar)
        fun onDateTimeDeleted()
    }

    private var year = 0
    private var month = 0
    private var day = 0
    private var hour = 0
    private var minute = 0

    private var dialog: MaterialDialog? = null
    private var datePicker: DatePicker? = null
    private var timePicker: TimePicker? = null

    private var _listener: Listener? = null

    fun setListener(listener: Listener) {
        this._listener = listener
    }

    fun showDialog(
        context: Context,
        calendar: Calendar?,
        deletable: Boolean
    ) {
        // A null calendar starts the pickers at the current time; the selected value is then
        // written into this fresh instance.
        val cal = calendar ?: Calendar.getInstance()
        year = cal.get(Calendar.YEAR)
        month = cal.get(Calendar.MONTH)
        day = cal.get(Calendar.DAY_OF_MONTH)
        hour = cal.get(Calendar.HOUR_OF_DAY)
        minute = cal.get(Calendar.MINUTE)
        // autoDismiss is off, so every button handler has to dismiss the dialog itself.
        val builder = MaterialDialog.Builder(context)
            .autoDismiss(false)
            .customView(R.layout.frg_date_time, true)
            .cancelable(true)
            .canceledOnTouchOutside(false)
            .positiveText(R.string.dlg_btn_ok)
            .negativeText(R.string.dlg_btn_cancel)
            .onNegative { dlg, _ ->
                dlg.dismiss()
            }
            .onPositive { dlg, _ ->
                datePicker?.let {
                    // OK does nothing until both pickers have been found in the custom view.
                    timePicker?.let {
                        year = datePicker!!.year
                        month = datePicker!!.month
                        day = datePicker!!.dayOfMonth
                        hour = timePicker!!.hour
                        minute = timePicker!!.minute
                        // Only the fields up to the minute are set, so seconds and milliseconds
                        // keep the values of the calendar that was passed in, or of the current
                        // time.
                        cal.set(year, month, day, hour, minute)
                        _listener?.onDateTimeSelected(cal)
                        dlg.dismiss()
                    }
                }
            }
        if (deletable) {
            builder.neutralText(R.string.action_delete)
                .onNeutral { dlg, _ ->
                    _listener?.onDateTimeDeleted()
                    dlg.dismiss()
                }
        }

        dialog = builder.build()
        // If the built dialog has no custom view, it is never shown.
        val view = dialog?.customView ?: return

        datePicker = view.findViewById(R.id.frg_date_time_date)
        timePicker = view.findViewById(R.id.frg_date_time_time)

        // No date listener is set; the date is read from the picker only when OK is pressed.
        datePicker?.init(year, month, day, null)
        timePicker?.let {
            timePicker?.hour = hour
            timePicker?.minute = minute
            timePicker?.setIs24HourView(true)
            timePicker?.setOnTimeChangedListener(this)
        }
        dialog?.show()
    }

    fun hide() {
        dialog?.dismiss()
    }

    override fun onTimeChanged(view: TimePicker?, hourOfDay: Int, minute: Int) {
        hour = hourOfDay
        this.minute = minute
    }
}
