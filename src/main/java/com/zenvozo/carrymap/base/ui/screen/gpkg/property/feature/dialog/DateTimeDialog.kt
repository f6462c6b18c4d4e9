/*
 * Offers two date-time pickers. DateTimeDialog wraps date and time pickers in a MaterialDialog,
 * seeds them from a given calendar or the current time, and reports the picked value or a delete
 * through its Listener. DateTimeDialogKt is a DialogFragment set up through chained setters that
 * store _init values; onStart copies these into the live state, finds the views, seeds the pickers
 * and shows either the date or the time panel. Its OK and delete buttons dismiss it and then call
 * the result listener. On a configuration change it can replace itself with a fresh copy that
 * carries the current selection and the visible panel.
 */
package com.zenvozo.carrymap.base.ui.screen.gpkg.property.feature.dialog

import android.content.Context
import android.widget.DatePicker
import android.widget.TimePicker
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.carrymap.base.R
import java.util.Calendar
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import com.zenvozo.carrymap.base.core.SimpleIconName
import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale

/**
 * It listens for time changes so the hour and minute fields follow the time picker while the
 * dialog is open.
 */
class DateTimeDialog : TimePicker.OnTimeChangedListener {
    interface Listener {
        fun onDateTimeSelected(calendar: Calendar)
        fun onDateTimeDeleted()
    }

    /**
     * These hold the selection as Calendar fields: month is zero-based as in Calendar.MONTH, and
     * hour runs 0 to 23 as in HOUR_OF_DAY.
     */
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

    /**
     * Each call builds a new dialog and replaces the dialog and picker references, so hide only
     * affects the latest one.
     */
    fun showDialog(
        context: Context,
        calendar: Calendar?,
        deletable: Boolean
    ) {
        // With no calendar given, the result starts from now; the later set call does not reset
        // seconds or milliseconds.
        val cal = calendar ?: Calendar.getInstance()
        year = cal.get(Calendar.YEAR)
        month = cal.get(Calendar.MONTH)
        day = cal.get(Calendar.DAY_OF_MONTH)
        hour = cal.get(Calendar.HOUR_OF_DAY)
        minute = cal.get(Calendar.MINUTE)
        // autoDismiss(false) leaves dismissal to each button handler, so OK closes the dialog only
        // when both pickers were found.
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
                    timePicker?.let {
                        year = datePicker!!.year
                        month = datePicker!!.month
                        day = datePicker!!.dayOfMonth
                        hour = timePicker!!.hour
                        minute = timePicker!!.minute
                        // This writes into the calendar the caller passed in, when there was one,
                        // so that same instance is changed and handed back.
                        cal.set(year, month, day, hour, minute)
                        _listener?.onDateTimeSelected(cal)
                        dlg.dismiss()
                    }
                }
            }
        // The delete button is added only when deletable is true.
        if (deletable) {
            builder.neutralText(R.string.action_delete)
                .onNeutral { dlg, _ ->
                    _listener?.onDateTimeDeleted()
                    dlg.dismiss()
                }
        }

        dialog = builder.build()
        // If the dialog has no custom view, it is built but never shown.
        val view = dialog?.customView ?: return

        datePicker = view.findViewById(R.id.frg_date_time_date)
        timePicker = view.findViewById(R.id.frg_date_time_time)

        // No date-change listener is set, so the date is read from the picker only when OK is
        // pressed.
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

/**
 * Settings go into the _init fields and are read in onStart, so setters called after the dialog
 * starts only take effect on its next start.
 */
class DateTimeDialogKt : DialogFragment() {

    companion object {
        /**
         * These day.month.year patterns use a 24-hour clock and are built with the default locale
         * when the class loads.
         */
        val dateTimeFormat: SimpleDateFormat =
            SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
        val dateFormat: SimpleDateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    }

    /**
     * DATE hides the time button, and DATE_AND_FORCED_TIME is handled the same as DATE_AND_TIME in
     * this class.
     */
    enum class DateMode { DATE, DATE_AND_TIME, DATE_AND_FORCED_TIME }

    interface IDateDialogListener {
        fun onResult(result: DateDialogResult)
        fun onDeleted()
    }

    /**
     * In this class isTruncated is always false, and tag is the fragment's own tag.
     */
    data class DateDialogResult(
        val calendar: GregorianCalendar,
        val isTruncated: Boolean,
        val tag: Any?
    )

    private var _btnCancel: Button? = null
    private var _btnDelete: Button? = null
    private var _btnOk: Button? = null
    private var _btnShowDate: ImageButton? = null
    private var _btnShowTime: ImageButton? = null
    private var _datePicker: DatePicker? = null
    private var _timePicker: TimePicker? = null
    private var _layoutTime: ViewGroup? = null
    private var _listener: IDateDialogListener? = null
    private var _dateMode: DateMode



    private var _initIsNeedFirstDisplayTime: Boolean = false
    private var _initIsNeedCheckConfigurationChanged: Boolean = true
    private var _initDate: GregorianCalendar = GregorianCalendar()
    private var _initDateMode: DateMode = DateMode.DATE_AND_TIME
    private var _initIsUseTimeChecked: Boolean = false
    private var _initIsDeletable: Boolean = true

    private var _initResultListener: IDateDialogListener? = null

    /**
     * _dateMode starts at the default mode and is overwritten in onStart.
     */
    init {
        _dateMode = _initDateMode
    }

    fun setIsNeedCheckConfigurationChanged(value: Boolean): DateTimeDialogKt {
        _initIsNeedCheckConfigurationChanged = value
        return this
    }

    /**
     * A null date keeps the previous value, which defaults to the time the object was constructed.
     */
    fun setDate(date: GregorianCalendar?): DateTimeDialogKt {
        if (date != null) {
            _initDate = date
        }
        return this
    }

    fun setDateMode(value: DateMode): DateTimeDialogKt {
        _initDateMode = value
        return this
    }

    fun setUseTimeChecked(value: Boolean): DateTimeDialogKt {
        _initIsUseTimeChecked = value
        return this
    }

    fun setIsNeedFirstDisplayTime(value: Boolean): DateTimeDialogKt {
        this._initIsNeedFirstDisplayTime = value
        return this
    }

    fun setResultListener(value: IDateDialogListener?): DateTimeDialogKt {
        this._initResultListener = value
        return this
    }

    fun setIsDeletable(isDeletable: Boolean): DateTimeDialogKt {
        this._initIsDeletable = isDeletable
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dlg_date_time, container, false)
    }

    /**
     * All of this runs on every start, so whenever the fragment restarts the pickers are seeded
     * again from _initDate and the panel is reset.
     */
    override fun onStart() {
        super.onStart()
        _dateMode = _initDateMode
        _listener = _initResultListener
        onFindViews()
        onPostFindViews()
        onSetListeners()
        // The time panel opens first only when that was requested and the mode allows time.
        if (_initIsNeedFirstDisplayTime && _initDateMode != DateMode.DATE) {
            showTimePickerMode()
        } else {
            showDatePickerMode()
        }
        // Fixed width in landscape, content width otherwise
        val widthDp = 500
        val disp = Resources.getSystem().displayMetrics
        // In landscape the width is 500 dp converted with the system density, for example 1250 px
        // at density 2.5; otherwise the window wraps its content.
        val widhPx =
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) (disp.density * widthDp).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
        val heightPx = ViewGroup.LayoutParams.WRAP_CONTENT
        val dlg = dialog
        if (dlg != null && dlg.window != null) {

            dlg.window!!.setLayout(widhPx, heightPx)
        }
    }

    private fun onFindViews() {
        _datePicker = view?.findViewById(R.id.dlg_date_date_picker)
        _timePicker = view?.findViewById(R.id.dlg_date_time_picker)
        _layoutTime = view?.findViewById(R.id.dlg_date_time_picker_layout)
        _btnShowDate = view?.findViewById(R.id.dlg_date_show_date_picker)
        _btnShowDate?.setImageDrawable(SimpleIconName.img_datetime_dlg_calendar.action())
        _btnShowTime = view?.findViewById(R.id.dlg_date_show_time_picker)
        _btnShowTime?.setImageDrawable(SimpleIconName.img_datetime_dlg_clock.action())
        _btnCancel = view?.findViewById(R.id.dlg_date_cancel)
        _btnDelete = view?.findViewById(R.id.dlg_date_delete)
        // Visibility follows the deletable setting, which defaults to visible.
        _btnDelete?.visibility = if (_initIsDeletable) View.VISIBLE else View.GONE
        _btnOk = view?.findViewById(R.id.dlg_date_ok)
    }

    private fun onPostFindViews() {
        _timePicker?.setIs24HourView(true)
        val c = _initDate
        _datePicker?.init(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH], null)
        _timePicker?.hour = c[Calendar.HOUR_OF_DAY]
        _timePicker?.minute = c[Calendar.MINUTE]
    }

    private fun onSetListeners() {
        _btnShowTime?.setOnClickListener { showTimePickerMode() }
        _btnShowDate?.setOnClickListener { showDatePickerMode() }
        _btnCancel?.setOnClickListener { dismiss() }
        // The dialog is dismissed before the listener is notified.
        _btnDelete?.setOnClickListener {
            dismiss()
            _listener?.onDeleted()
        }
        _btnOk?.setOnClickListener {
            dismiss()
            _listener?.onResult(DateDialogResult(getCurrentDate(), false, tag))
        }
    }

    private fun showDatePickerMode() {
        _datePicker?.visibility = View.VISIBLE
        _layoutTime?.visibility = View.GONE
        _btnShowDate?.visibility = View.GONE
        if (_dateMode == DateMode.DATE) {
            _btnShowTime?.visibility = View.GONE
        } else {
            _btnShowTime?.visibility = View.VISIBLE
        }
    }

    private fun showTimePickerMode() {
        // The date picker becomes INVISIBLE rather than GONE, so it keeps its space while the time
        // panel shows.
        _datePicker?.visibility = View.INVISIBLE
        _layoutTime?.visibility = View.VISIBLE
        _btnShowTime?.visibility = View.GONE
        _btnShowDate?.visibility = View.VISIBLE
    }

    private fun getTime(): Pair<Int, Int> {
        // Without a time picker the time falls back to midnight.
        val timePicker = _timePicker ?: return Pair(0, 0)
        val h: Int = timePicker.hour
        val m: Int = timePicker.minute
        return Pair(h, m)
    }

    private fun getCurrentDate(): GregorianCalendar {
        // Without a date picker the current date and time are used; otherwise seconds and
        // milliseconds are zero because the five-field constructor is used.
        val date = _datePicker ?: return GregorianCalendar()
        val time: Pair<Int, Int> = getTime()
        return GregorianCalendar(
            date.year,
            date.month,
            date.dayOfMonth,
            time.first, time.second
        )
    }

    /**
     * Unless checking was turned off, this rebuilds the dialog with the current picker values,
     * mode, visible panel, listener and deletable flag.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!_initIsNeedCheckConfigurationChanged) {
            return
        }
        dismiss()
        DateTimeDialogKt()
            .setIsNeedCheckConfigurationChanged(_initIsNeedCheckConfigurationChanged)
            .setDate(getCurrentDate())
            .setDateMode(_dateMode)
            .setIsNeedFirstDisplayTime(_layoutTime != null && _layoutTime!!.visibility == View.VISIBLE)
            .setResultListener(_listener)
            .setIsDeletable(_initIsDeletable)
            .show(fragmentManager ?: return, tag)
    }

}
