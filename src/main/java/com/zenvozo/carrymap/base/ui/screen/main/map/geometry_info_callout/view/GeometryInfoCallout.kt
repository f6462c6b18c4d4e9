/*
 * Shows a map callout with a description text and a close control, styled from an InfoCallout
 * style resource. onCreateView inflates the layout and onViewCreated looks up its views.
 * onLoadStyle then reads the style and, when it draws its own background, uses a balloon for GEO
 * pins and a side rectangle for SCREEN pins. It also sets the paddings, the close-control margins
 * and the text's width limits. onCalloutCreated wires the close handler and copies the description
 * from the arguments Bundle. The view fields stay null until findViews runs, and most later steps
 * reach them through safe calls, so running those steps earlier changes little.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.geometry_info_callout.view

import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.DefaultIcons
import com.zenvozo.carrymap.sdk.R as SdkR
import com.zenvozo.carrymap.sdk.map.manager.callout.Callout
import com.zenvozo.carrymap.sdk.map.manager.callout.CalloutManager
import com.zenvozo.carrymap.sdk.util.SDKAttrs
import com.zenvozo.carrymap.sdk.util.SDKUtils

open class GeometryInfoCallout : Callout() {
    enum class StyleType {
        BALLOON, SIDE
    }

    // Elementos de la interfaz de usuario
    private var contentRelativeLayout: RelativeLayout? = null
    private var descriptionTextView: TextView? = null
    private var closeImageButton: ImageView? = null
    private var closeView: ImageView? = null
    /**
     * Half the stroke width, set in onLoadStyle and returned by getOffsetX; it stays 0 until a
     * drawn background is built.
     */
    private var offsetX = 0

    private var mainLayout: RelativeLayout? = null
    /**
     * Notified after the close control hides the callout.
     */
    private var outsideListener: GeometryInfoCalloutListener? = null
    fun setOutsideListener(listener: GeometryInfoCalloutListener) {
        this.outsideListener = listener
    }

    interface GeometryInfoCalloutListener {
        fun onCloseCallout()
    }

    /**
     * Null until findViews has found the text view.
     */
    val description: CharSequence?
        get() = if (descriptionTextView != null) {
            descriptionTextView!!.text
        } else null

    /**
     * GEO maps to BALLOON, SCREEN to SIDE, and an unset pin type falls back to BALLOON.
     */
    val styleType: StyleType
        get() = when (calloutManager.pinType) {
            CalloutManager.PinType.GEO -> StyleType.BALLOON
            CalloutManager.PinType.SCREEN -> StyleType.SIDE
            null -> StyleType.BALLOON
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.callout_geometry_info, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews()
    }

    override fun onLoadStyle(style: Int) {
        super.onLoadStyle(style)
        var ta: TypedArray? = null
        try {
            ta = context.obtainStyledAttributes(style, SdkR.styleable.InfoCallout)
            val screenWidth = Resources.getSystem().displayMetrics.widthPixels
            // Nullable only because of the safe call; it is forced non-null when the width limit
            // is computed.
            val maximumWidth = ta?.getDimensionPixelSize(SdkR.styleable.InfoCallout_android_maxWidth,
                resources.getDimensionPixelSize(R.dimen.callout_info_maximum_width))
            val minimumWidth = ta!!.getDimensionPixelSize(SdkR.styleable.InfoCallout_android_minWidth,
                resources.getDimensionPixelSize(SdkR.dimen.callout_info_min_w))

            // Dimensiones para el globo
            val infoBubbleHeigth = ta.getDimensionPixelSize(SdkR.styleable.InfoCallout_arrowHeight,
                resources.getDimensionPixelSize(R.dimen.callout_info_bg_arrow_height))
            val drawableBackId = SdkR.styleable.InfoCallout_android_background
            var strokeWidth = 0
            val bkOri = SDKAttrs.setBackground(ta, drawableBackId, contentRelativeLayout)
            // Only these two results of SDKAttrs.setBackground lead to a drawn background; for any
            // other result strokeWidth stays 0 and offsetX keeps its earlier value.
            if (bkOri == 0 || bkOri == 2) {
                val arrowWidth = ta.getDimensionPixelSize(SdkR.styleable.InfoCallout_arrowWidth,
                    resources.getDimensionPixelSize(R.dimen.callout_info_bg_arrow_width))
                // The same background attribute is read here as a colour for the drawn shape.
                val backgroundColor = ta.getColor(SdkR.styleable.InfoCallout_android_background,
                    resources.getColor(R.color.color_white, null))
                val strokeColor = ta.getColor(SdkR.styleable.InfoCallout_strokeColor,
                    resources.getColor(R.color.color_shadow_grey, null))
                strokeWidth = ta.getDimensionPixelSize(SdkR.styleable.InfoCallout_strokeWidth,
                    resources.getDimensionPixelSize(SdkR.dimen.callout_info_bg_stroke_w))
                offsetX = strokeWidth / 2
                val cornerRadius = resources.getDimensionPixelSize(SdkR.dimen.callout_info_bg_corner_d)
                when (styleType) {
                    StyleType.BALLOON -> setBackgroundBalloon(
                        arrowWidth.toFloat(), infoBubbleHeigth.toFloat(), 30f,
                        backgroundColor, strokeColor, strokeWidth.toFloat(), cornerRadius.toFloat())
                    StyleType.SIDE -> setBackgroundSideRectangle(
                        backgroundColor, strokeColor, strokeWidth.toFloat(),
                        cornerRadius.toFloat())
                }
            }

            // Ajusta el padding según el tipo de estilo elegido
            val topPadding = if (styleType == StyleType.BALLOON) infoBubbleHeigth else 0
            // Each side is padded by the stroke width, and for balloons the top also gets the
            // arrow height: stroke 2 and arrow 10 give a top padding of 12.
            contentRelativeLayout?.setPadding(strokeWidth, strokeWidth + topPadding, strokeWidth,
                strokeWidth)

            // Texto descriptivo
            if (!SDKAttrs.setTextAppearance(
                    ta.getResourceId(SdkR.styleable.InfoCallout_descriptionTextAppearance, -1),
                    descriptionTextView)) {
                descriptionTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelSize(SdkR.dimen.font_size_normal).toFloat())
                descriptionTextView?.setTypeface(descriptionTextView?.typeface, Typeface.NORMAL)
                descriptionTextView?.setTextColor(resources.getColor(R.color.text_black, null))
            }
            descriptionTextView?.setMinWidth(minimumWidth)

            // Botón de cerrar
            closeImageButton?.setImageDrawable(DefaultIcons.bubble_close())
            val closeButtonWidth = DefaultIcons.bubble_close().minimumWidth
            val closeViewWidth = resources.getDimensionPixelSize(R.dimen.callout_info_close_view_width)
            val params = closeImageButton?.layoutParams
            val paramsCV = closeView?.layoutParams
            val paramsCR = contentRelativeLayout?.layoutParams
            when (styleType) {
                StyleType.BALLOON -> {
                    (params as? ViewGroup.MarginLayoutParams)?.topMargin =
                        infoBubbleHeigth - strokeWidth - closeButtonWidth / 2
                    (paramsCV as? ViewGroup.MarginLayoutParams)?.topMargin =
                        infoBubbleHeigth - strokeWidth * 2 - closeViewWidth / 2
                    (paramsCR as? ViewGroup.MarginLayoutParams)?.topMargin = 0
                }
                StyleType.SIDE -> {
                    (params as? ViewGroup.MarginLayoutParams)?.topMargin =
                        -closeButtonWidth / 2 - strokeWidth
                    (paramsCV as? ViewGroup.MarginLayoutParams)?.topMargin =
                        -closeViewWidth / 2 - strokeWidth
                    (paramsCR as? ViewGroup.MarginLayoutParams)?.topMargin = closeViewWidth / 2
                }
            }
            (params as? ViewGroup.MarginLayoutParams)?.marginEnd = -closeButtonWidth / 2
            // Assigning the params back makes the views lay out again with the changed margins.
            closeImageButton?.layoutParams = params
            closeView?.layoutParams = paramsCV
            contentRelativeLayout?.layoutParams = paramsCR
            val buttonCloseWidth = closeImageButton?.drawable?.intrinsicWidth?:0
            // This runs after setPadding because calculateMaxWidth subtracts the content's current
            // horizontal padding.
            val maxWidth: Int = calculateMaxWidth(maximumWidth!!, screenWidth, buttonCloseWidth)
            closeImageButton?.visibility = View.VISIBLE
            descriptionTextView?.maxWidth = maxWidth
        } finally {
            // Recycled in finally so the TypedArray is released even when styling throws.
            ta?.recycle()
        }
    }


    private fun setBackgroundBalloon(
        arrowWidth: Float, arrowHeight: Float, closeButtonWidth: Float, backgroundColor: Int,
        strokeColor: Int, strokeWidth: Float, cornerDiameter: Float) {
        SDKUtils.setBackground(contentRelativeLayout,
            BalloonDrawable(arrowWidth, arrowHeight, closeButtonWidth, backgroundColor, strokeColor, 230,
                strokeWidth, cornerDiameter))
    }

    private fun setBackgroundSideRectangle(
        backgroundColor: Int, strokeColor: Int, strokeWidth: Float, cornerRadius: Float) {
        SDKUtils.setBackground(contentRelativeLayout,
            RectangleSideDrawable(backgroundColor, strokeColor, 230, strokeWidth, cornerRadius))
    }

    override fun onCalloutCreated(calloutManager: CalloutManager, savedInstanceState: Bundle?) {
        super.onCalloutCreated(calloutManager, savedInstanceState)
        setListeners()
        loadData()
    }

    private fun findViews() {
        mainLayout = findViewById(R.id.callout_info_main) as RelativeLayout
        contentRelativeLayout = findViewById(R.id.callout_info_rel_content) as RelativeLayout
        descriptionTextView = findViewById(R.id.callout_info_txt_description) as TextView
        closeImageButton = findViewById(R.id.callout_info_btn_close) as ImageView
        closeImageButton?.setImageDrawable(DefaultIcons.bubble_close())
        closeView = findViewById(R.id.callout_info_view_close) as ImageView
    }

    private fun setListeners() {
        // The content is made non-clickable so that taps reach the main layout, whose empty
        // listener swallows them.
        contentRelativeLayout?.isClickable = false
        contentRelativeLayout?.isFocusable = false
        contentRelativeLayout?.isFocusableInTouchMode = false
        // Consume taps on the callout body
        mainLayout?.setOnClickListener {  }
        // The close handler is attached only if the button is VISIBLE at this moment; the tap
        // target is closeView, not the button image.
        if (closeImageButton != null && closeImageButton!!.visibility == View.VISIBLE && closeView != null) {
            closeView?.setOnClickListener {
                // The callout is hidden through the manager first, and only then is
                // outsideListener notified.
                calloutManager.hideCallout()
                outsideListener?.onCloseCallout()
            }
        }
    }

    fun loadData() {
        // Missing arguments are treated as an empty Bundle, which leaves the text empty and
        // hidden.
        val data = arguments ?: Bundle()
        descriptionTextView?.text =
            data.getString(KEY_BUNDLE_DESCRIPTION, "")
        // Visibility follows whether the key exists, not whether its text is empty, so a key
        // holding an empty string still shows the view.
        if (data.containsKey(KEY_BUNDLE_DESCRIPTION)) {
            descriptionTextView?.visibility = View.VISIBLE
        } else descriptionTextView?.visibility = View.GONE
    }

    fun loadStyle() {
        onLoadStyle(0)
    }

    private fun calculateMaxWidth(
        maxWidth: Int, screenWidth: Int, buttonCloseWidth: Int): Int {
        var maximumWidth = maxWidth
        // Only a limit at or above the screen width is reduced: screen 1080, limit 1200, button 48
        // and paddings of 2 and 2 give 1080 - 24 - 4 = 1052.
        if (maximumWidth >= screenWidth) {
            maximumWidth = (screenWidth - buttonCloseWidth / 2) - (contentRelativeLayout?.paddingLeft?:0) -
                    (contentRelativeLayout?.paddingRight?:0)
        }
        return maximumWidth
    }

    override fun getOffsetX(): Int {
        return offsetX
    }

    companion object {
        private val TAG = GeometryInfoCallout::class.java.name
        @JvmField
        val KEY_BUNDLE_DESCRIPTION = "${TAG}.key_bundle_description"
    }
}
