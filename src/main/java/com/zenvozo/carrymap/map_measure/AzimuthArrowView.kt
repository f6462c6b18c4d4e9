/*
 * Draws a red north arrow as a bitmap and places it over a screen point, rotated by an azimuth,
 * with a text label on a circle around it that follows the arrow's tip. Setting uiData styles and
 * measures the label, which sets northSize. The northSize setter grows the view by one label-sized
 * margin on every side, shifts the arrow into that margin and parks the label straight above.
 * apply() then shows or hides the view, centres it on the point, rotates the arrow and moves the
 * label by the same angle. Set uiData before apply so that size includes the label margin.
 */
package com.zenvozo.carrymap.map_measure

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import kotlin.math.cos
import kotlin.math.sin

class AzimuthArrowView : RelativeLayout {
    /**
     * A null value or a null azimuth is stored but leaves the label and the layout as they were.
     */
    var uiData: MapMeasureContract.UIData? = null
        set(value) {
            field = value
            if (value == null) return
            val northData = value.azimuth ?: return

            northView.text = northData.northText
            northView.setTextSize(TypedValue.COMPLEX_UNIT_SP, northData.northTextSizeSP.toFloat())
            northView.setTypeface(Typeface.DEFAULT_BOLD)
            val color = context.getColor(northData.northColorRID)
            northView.setTextColor(color)

            val widthMS = MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST)
            val heightMS = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            northView.measure(widthMS, heightMS)

            // The measured height is used for both sides, so the label gets a square slot.
            val northSize = northView.measuredHeight
            northView.layoutParams = LayoutParams(northSize, northSize)
            this.northSize = northSize
        }

    val northView: TextView
    val arrowView: ImageView
    val imageSize: Int
    /**
     * Side of the whole view is 2 * northSize + imageSize. For example, with imageSize 160 and
     * northSize 40 the side is 240 and the arrow sits at (40, 40), centred with a 40 px margin.
     * The label goes back to the unrotated top position (PI / 2).
     */
    var northSize: Int = 0
        set(value) {
            field = value
            val size = value * 2 + imageSize
            layoutParams = LayoutParams(size, size)

            arrowView.x = value.toFloat()
            arrowView.y = value.toFloat()

            updateNorthView(Math.PI / 2)
        }

    /**
     * Recomputed on each read, so it always reflects the current northSize.
     */
    val size
        get() = imageSize + 2 * northSize

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    /**
     * northSize is still 0 here, so the first layout is just the bitmap's size. imageSize is the
     * bitmap height, which is 2 * arrowSize px.
     */
    init {
        arrowView = ImageView(context)
        northView = TextView(context)
        addView(arrowView)
        addView(northView)

        val arrowImg = createArrowImage(context)
        arrowView.setImageBitmap(arrowImg)
        northView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER)

        arrowView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        northView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        imageSize = arrowImg.height

        layoutParams = ViewGroup.LayoutParams(size, size)
    }

    fun apply(northData: MapMeasureContract.IView.NorthData?) {
        visibility = if (northData == null) View.GONE else View.VISIBLE
        if (northData == null) return

        // Integer halving of size puts the view's centre on devicePoint.
        x = northData.devicePoint.x - size / 2
        y = northData.devicePoint.y - size / 2

        val azimuthDeg = -northData.azimuthDegrees // for mirror in cartesian coordinates
        val azimuthRad = Math.toRadians(azimuthDeg).toFloat()

        arrowView.rotation = azimuthDeg.toFloat()

        updateNorthView(Math.PI / 2 - azimuthRad)
    }

    /**
     * Puts the label's centre on a circle of radius imageSize/2 + northSize/2 around the view
     * centre. rad is counterclockwise from +x, and y is flipped for the screen. Example: imageSize
     * 160 and northSize 40 give size 240, centre 120 and radius 100; rad PI / 2 gives x = 120 - 20
     * = 100 and y = 120 - 100 - 20 = 0.
     */
    private fun updateNorthView(rad: Double) {
        val size = size // redundant calls on this property
        val arrowRadius = imageSize / 2
        val centerPoint = (size / 2).toFloat()
        val halfNorth = northSize / 2
        val northRadius = (arrowRadius + halfNorth).toFloat()

        northView.x = cos(rad).toFloat() * northRadius + centerPoint - halfNorth
        northView.y = centerPoint - northRadius * sin(rad).toFloat() - halfNorth
    }

    companion object {
        /**
         * toInt truncates the scaled value toward zero.
         */
        fun dipToPixel(dip: Int, context: Context): Int {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip.toFloat(), context.resources.displayMetrics).toInt()
        }

        /**
         * Draws in a square of side 2 * arrowSize, centred at cX: a triangle tip at y = 0, then up
         * to three bars, each half as wide as the tip's base. At density 1: stickHeight is 13 and
         * linesHeight is 37, giving bars of 18, 12 and 6 px. The drawing ends at y = 59, above the
         * centre at 80. The lower half is therefore empty, and rotating the view about its centre
         * swings the tip around the anchor point.
         */
        fun createArrowImage(context: Context): Bitmap {
            val arrow = Path()

            val stickWidth = dipToPixel(12, context)
            val arrowSize = dipToPixel(80, context) // all arrow
            val stickHeight = arrowSize / 6

            val lineWidth = stickWidth / 2

            // отступ между чертами
            val gapPx = dipToPixel(5, context)
            // минимальная высота черты
            val minHeightPx = dipToPixel(5, context)

            // высота, которую занимают черты
            val linesHeight = arrowSize - stickHeight - gapPx * 2 - dipToPixel(20, context)

            val cX = arrowSize

            /* arrow figure */ run {
                arrow.moveTo(cX.toFloat(), 0f)
                arrow.lineTo(cX - stickWidth / 2f, stickHeight.toFloat())
                arrow.lineTo(cX + stickWidth / 2f, stickHeight.toFloat())
                arrow.lineTo(cX.toFloat(), 0f)

                // максимально возможное количество черт
                val maxBars = 3
                val lineHeights = getLineHeights(maxBars, minHeightPx, linesHeight)

                val halfLine = lineWidth / 2f
                val leftX = cX - halfLine
                val rightX = cX + halfLine

                // Each bar starts gapPx below the previous one. The first bar starts at the
                // triangle's base.
                var y = stickHeight.toFloat()
                for (h in lineHeights) {
                    val arrowY = y
                    val bottomY = h + arrowY
                    arrow.moveTo(leftX, arrowY)
                    arrow.lineTo(leftX, bottomY)
                    arrow.lineTo(rightX, bottomY)
                    arrow.lineTo(rightX, arrowY)
                    arrow.lineTo(leftX, arrowY)
                    y = gapPx + bottomY
                }
            }


            val bm = Bitmap.createBitmap(arrowSize * 2, arrowSize * 2, Bitmap.Config.ARGB_8888)
            val cv = Canvas(bm)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)

            paint.style = Paint.Style.FILL
            paint.strokeWidth = dipToPixel(1, context).toFloat()
            paint.color = context.getColor(android.R.color.holo_red_light)

            cv.drawPath(arrow, paint)

            return bm
        }

        /**
         * Splits totalHeight into count bars whose heights are proportional to count, count-1, ...,
         * 1; e.g. count 3, totalHeight 120 gives unit 120/6 = 20 and heights 60, 40, 20. Bars are
         * dropped while the unit would fall below minHeight.
         */
        private fun getLineHeights(count: Int, minHeight: Int, totalHeight: Int): List<Int> {
            // With zero bars the arrow has only its tip; with one bar that bar takes the whole
            // height.
            if (count < 1) return emptyList()
            if (count == 1) return listOf(totalHeight)

            var maxNumber = count
            var sum = countParts(maxNumber)

            // Integer division: the unit is truncated, so the bars can total slightly less than
            // totalHeight.
            while (maxNumber > 1 && totalHeight / sum < minHeight) {
                maxNumber--

                sum = countParts(maxNumber)
            }

            val list = mutableListOf<Int>()
            // Heights are emitted largest first, so the tallest bar sits under the tip. If even a
            // single bar misses minHeight, the loop stops at one full-height bar. Example:
            // totalHeight 8 and minHeight 5 give [8].
            while (maxNumber > 0) {
                list.add(totalHeight / sum * maxNumber)
                maxNumber--
            }

            return list
        }

        /**
         *
         * @param to До какого числа считаем
         */
        private fun countParts(to: Int): Int {
            // This is the triangular number to * (to + 1) / 2, e.g. 3 gives 6. It is 0 when to is
            // below 1.
            var sum = 0
            for (i in 1..to) {
                sum += i
            }

            return sum
        }
    }
}
