/*
 * Android view side of the scale bar. It finds the map and scale-bar widgets in the fragment
 * layout, applies the length-unit and fade settings, and passes taps on to the presenter only when
 * the map is ready. Depending on the presenter, it shows either a numeric input dialog that keeps
 * a "1:" prefix and is checked by ScaleBarValidator, or a list of ready-made scales, and reports
 * the choice through the callbacks. zoomTo then animates the camera to the chosen planar scale
 * around the current position. Until onFindViews fills the fields, most methods do nothing because
 * they reach the widgets through safe calls.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.scalebar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.carrymap.R
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager
import com.zenvozo.carrymap.dialog.model.ChooseItem
import com.zenvozo.carrymap.dialog.presenter.ChooseItemListener
import com.zenvozo.carrymap.dialog.view.ChooseItemDialog
import com.zenvozo.carrymap.mvp.view.ILifecycleView
import com.zenvozo.carrymap.sdk.map.MapCamera
import com.zenvozo.carrymap.sdk.util.calculator.Calculator
import com.zenvozo.carrymap.sdk.util.calculator.meters.LengthMetersCalc
import com.zenvozo.carrymap.sdk.view.control.ScaleBar
import com.zenvozo.carrymap.sdk.view.map.MapView

/**
 * Представление масштабной линейки.
 *
 * @property scaleBar вьюшка масштабной линейки
 */
class ScaleBarView(val activity: Activity?) : IScaleBarView,
        ILifecycleView {
    /** Масштабная линейка */
    private var scaleBar: ScaleBar? = null
    
    /** Карта */
    private var mapView: MapView? = null
    
    /** Презентер представления масштабной линейки */
    var presenter: ScaleBarPresenter? = null
    
    /**
     * Settings are read again on every resume, replacing the meters calculator set in onFindViews
     * with the one for the chosen measure units.
     */
    override fun onResume() {
        val ctx = activity ?: return
        
        val units = SettingsManager(ctx)
                .getMeasureUnits()
        val calculator = units
                ?.getLengthCalculator()
        scaleBar?.setCalculator(calculator)
        val fadeScaleBar = SettingsManager(ctx)
                .isFadeScaleBar()
        
        scaleBar?.setShouldFade(fadeScaleBar)
        // When fading is on, the bar's visibility is left to the bar itself.
        if (!fadeScaleBar) {
            scaleBar?.setVisibility(View.VISIBLE)
        }
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    override fun onPause() {}
    
    override fun onSaveInstanceState(outState: Bundle) {}
    
    /**
     * Dropping the references makes later calls to this object fall through their safe calls
     * instead of touching destroyed views.
     */
    override fun onDestroyView() {
        mapView = null
        scaleBar = null
    }
    
    override fun onFindViews(view: View?) {
        mapView = view?.findViewById(R.id.frg_map_map_view)
        scaleBar = view?.findViewById(R.id.frg_map_scale_bar)
        
        val calculator: Calculator
        // Default meter-based calculator with m/km labels, used until onResume applies the user's
        // units.
        calculator = LengthMetersCalc(
                0,
                R.string.length_m,
                R.string.length_km
                                     )
        
        scaleBar?.setCalculator(calculator)
        scaleBar?.setShouldFade(SettingsManager(activity)
                                        .isFadeScaleBar())
    }
    
    override fun onSetListeners() {
        // Слушатель нажатия на масштабную линейку
        // Производит попытку вызова окна с вводом масштаба
        scaleBar?.setOnClickListener { v ->
            
            try {
                // Нажатие игнорируется, пока слои не отрисованы или система координат неизвестна
                if (mapView != null && !mapView!!.isDrawLayers()) {
                    // A null mapView passes this check, so the tap still reaches the presenter.
                    return@setOnClickListener // ignore
                }
                
                // A missing map state or spatial reference counts as valid (the elvis yields
                // false). Any exception thrown by these checks is swallowed and the tap is still
                // forwarded.
                val renderState = mapView?.getMapState()
                val invalidSpatial = renderState
                        ?.getSpatialReference()
                        ?.isUnknown()
                        ?: false
                
                if (invalidSpatial) {
                    return@setOnClickListener // ignore
                }
            } catch (e: Exception) {
            }
            
            presenter?.onScaleBarClicked()
        }
    }
    
    /**
     * Устанавливает нижний отступ масштабной линейки так, чтобы она располагалась над указанной координатой.
     *
     * @param topY координата Y, над которой располагается масштабная линейка
     */
    fun setLayoutOffset(topY: Float) {
        // Sets the bottom margin to the map's bottom edge, or the screen height without a map,
        // minus topY. For example, a bottom of 1920 and a topY of 1500 give a margin of 420 px, so
        // the bar ends at y 1500.
        val ctx = activity ?: return
        
        val layoutParams = scaleBar?.getLayoutParams() as RelativeLayout.LayoutParams
        
        val windowManager = ctx.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (windowManager == null) return
        
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        
        val height = size.y
        val maxHeight = mapView?.getBottom() ?: height
        
        layoutParams.bottomMargin = maxHeight - topY.toInt()
        scaleBar?.setLayoutParams(layoutParams)
    }
    
    override fun showInputDialog(callback: IScaleBarView.InputValueCallback) {
        val ctx = activity ?: return
        
        // Prefills the current planar scale truncated to Int, for example 25000.7 becomes
        // "1:25000". Without a map state, or on an error, only the prefix is shown.
        var scale = "1:"
        
        try {
            if (mapView?.getMapState() != null) {
                scale = "1:" + scaleBar?.getPlanarScale()?.toInt()
            }
        } catch (exception: Exception) {
            // Ignore, keep the "1:" prefix only
        }
        
        val scaleValidator = ScaleBarValidator()
        
        // autoDismiss(false) keeps the buttons from closing the dialog, so every path dismisses it
        // explicitly. With alwaysCallInputCallback the input lambda runs on each edit and enables
        // OK only while the text is valid.
        val builder = MaterialDialog.Builder(ctx)
                .title(R.string.header_enter_scale_value)
                .autoDismiss(false)
                .cancelable(true)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input("", scale, false) { d, i ->
                    val result = scaleValidator.validate(i.toString())
                    if (!result.isValid) {
                        d.getInputEditText()
                                ?.setError(ctx.getString(R.string.msg_incorrect_scale_value))
                    }
                    d.getActionButton(DialogAction.POSITIVE)
                            .isEnabled = result.isValid
                }
                .alwaysCallInputCallback()
                .canceledOnTouchOutside(false)
                .negativeText(R.string.menu_btn_cancel)
                .onNegative { dialog, which -> dialog.dismiss() }
                .positiveText(R.string.dlg_btn_ok)
                .onPositive { dialog, which ->
                    dialog.dismiss()
                    
                    // The value passed on still has its "1:" prefix. The presenter removes the
                    // first two characters before parsing.
                    callback.onSetValue(dialog.getInputEditText()?.getText()
                                                .toString())
                }
        
        val dialog = builder.build()
        
        // Keeps the text in the "1:N" form. "1:007" is rewritten to "1:07" and then "1:7". setText
        // triggers this watcher again, but the second pass finds nothing to change.
        dialog.getInputEditText()?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                var current = s.toString()
                if (current.contains("1:0")) {
                    // Leading zeros after the prefix are removed one by one
                    while (current.contains("1:0")) {
                        current = current.replace("1:0", "1:")
                    }
                    dialog.getInputEditText()?.setText(current)
                    try {
                        // put cursor at end of new value
                        dialog.getInputEditText()
                                ?.setSelection(current.length)
                    } catch (exception: Exception) {
                    }
                    
                } else if (!current.contains("1:")) {
                    // If the prefix was lost, the whole text is reset to "1:", which discards any
                    // digits, for example "12" becomes "1:".
                    dialog.getInputEditText()?.setText("1:")
                    try {
                        // put cursor at end
                        dialog.getInputEditText()
                                ?.setSelection(2)
                    } catch (exception: Exception) {
                    }
                    
                }
            }
            
            override fun beforeTextChanged(
                    s: CharSequence, start: Int, count: Int, after: Int) {
            }
            
            override fun onTextChanged(
                    s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        
        dialog.getInputEditText()?.setImeOptions(EditorInfo.IME_ACTION_DONE)
        dialog.getInputEditText()
                ?.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI)
        // Done runs the same validation as Enter. Returning true consumes the action even when the
        // value is invalid and the dialog stays open.
        dialog.getInputEditText()
                ?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                    if (EditorInfo.IME_ACTION_DONE == actionId) {
                        handleResult(scaleValidator, dialog, callback)
                    }
                    return@OnEditorActionListener true
                })
        dialog.getInputEditText()
                ?.setOnKeyListener(object : View.OnKeyListener {
                    override fun onKey(v: View?, keyCode: Int,
                                       event: KeyEvent?): Boolean {
                        // Fall back to 0 when the edit text is missing, which makes the delete
                        // guard below block the key.
                        val start = dialog.getInputEditText()?.getSelectionStart() ?: 0
                        val end = dialog.getInputEditText()?.getSelectionEnd() ?: 0
                        
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            // Index 2 is the end of "1:", so backspace is swallowed while the
                            // cursor or the selection end is inside the prefix. This keeps the
                            // prefix from being erased.
                            if (start <= 2) {
                                return true
                            }
                            if (end <= 2) {
                                return true
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            // Enter returns true and stays consumed when the input is invalid.
                            // When it is valid, it returns false after the dialog is dismissed.
                            return handleResult(scaleValidator, dialog, callback)
                        }
                        return false
                    }
                })
        
        dialog.show()
    }
    
    /**
     * Validates the current text. If it is valid, it reports the text with its prefix, dismisses
     * the dialog and returns false; otherwise it returns true and leaves the dialog open.
     */
    internal fun handleResult(scaleValidator: ScaleBarValidator, dialog: MaterialDialog,
                              callback: IScaleBarView.InputValueCallback): Boolean {
        val isDialogClosing: Boolean
        
        val result = scaleValidator.validate(dialog.getInputEditText()
                                                     ?.getText()
                                                     .toString())
        isDialogClosing = if (result.isValid) {
            callback.onSetValue(dialog.getInputEditText()
                                        ?.getText()
                    .toString())
            dialog.dismiss()
            
            false
        } else {
            true
        }
        
        return isDialogClosing
    }
    
    /**
     * Wraps ChooseItemDialog. The listener is attached after showDialog and forwards the data of
     * the selected item, which ScaleBarPresenter expects to be a Double scale.
     */
    override fun showTypes(title: Int, types: List<ChooseItem>, callback: IScaleBarView.TypeChooseCallback) {
        val ctx = activity ?: return
        
        val dialog = ChooseItemDialog()
        
        dialog.showDialog(
                ctx,
                title,
                types
        )
        dialog.setListener(object : ChooseItemListener {
            override fun onItemSelected(item: Any) {
                callback.onTypeChoosed(item)
            }
        })
    }
    
    /**
     * Keeps the current camera position and changes only the planar scale, with animation. Without
     * a map state nothing happens, and errors while building or setting the camera are swallowed.
     */
    override fun zoomTo(scale: Double) {
        try {
            val state = mapView?.getMapState() ?: return
            val camera = MapCamera(
                    state.getPosition(),
                    scale,
                    MapCamera.ScaleType.PLANAR
            )
            mapView?.setMapCamera(camera.animate(), true)
        } catch (e: Exception) {
        }
        
    }
    
}
