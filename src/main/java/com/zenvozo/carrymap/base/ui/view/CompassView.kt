/*
 * Draws a compass made of a ring bitmap inside a SmoothRotatableView, twelve text labels at
 * 30-degree steps around it, and an arrow view offset from the bearing by diff. init builds the
 * ring, the rotatable view and the labels. onDraw renders the ring to a bitmap and calls draw,
 * which feeds bearing and diff into the two rotation engines and centers the ring. The engines
 * call back onSmoothRotate and onSmoothRotateArrow with animated angles, and those callbacks
 * reposition the labels and the arrow. The arrow stays hidden while diff is null.
 */
package com.zenvozo.carrymap.base.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.sdk.util.SDKUtils
import java.lang.ref.WeakReference
import kotlin.math.cos
import kotlin.math.sin

class CompassView : FrameLayout, SmoothRotatableView.IListener {

    private val _directionsMap = HashMap<Int, String>()
    private var _paddingArrowFromRing = 0
    private var _paddingArrowFromCenter = 0
    private var _directionsMarkerLength = 0f
    private var _ringView: CompassRingView? = null
    private var _parentRingView: SmoothRotatableView? = null
    private var _currentArrowView: ArrowView? = null
    private val _arrowCache = HashMap<Int, ArrowView>()
    /**
     * Stores the negated heading, normalized by getDegreeDiff against 0, so the ring turns
     * opposite to the heading.
     */
    var bearing = 0f
        set(value) {
            field = getDiff(-value)
        }

    /**
     * The setter only reacts when diff switches between null and non-null: it toggles arrow
     * visibility and invalidates the ring engine. A change between two non-null values shows up on
     * the next draw.
     */
    var diff: Float? = null
        set(value) {
            val old = field

            field = value

            if (value == null && old != null || value != null && old == null) {
                _currentArrowView?.let {
                    it.setHidden(value == null)
                }
                _parentRingView?.let {
                    it.engine?.callInvalidate()
                }
            }
        }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init(context)
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    /**
     * Returns quietly until init has created the ring and its parent view.
     */
    fun draw() {
        val rsView = _parentRingView ?: return
        val ring = _ringView ?: return

        rsView.engine.rotationUpdate(bearing, true)
        rsView.arrowEngine.rotationUpdate(diff ?: 0f, true)

        // Centers the ring view. For example, a width of 400 and a ring width of 300 give x = 50.
        rsView.x =
            (width / 2 - ring.width / 2).toFloat()
        rsView.y =
            (height / 2 - ring.height / 2).toFloat()
    }

    override fun onSmoothRotate(angle: Float) {
        // The arrow angle is the ring's animated angle plus diff, so the arrow turns with the
        // ring.
        drawArrow(angle + (diff ?: 0f))
        drawBearing(angle)
    }

    override fun onSmoothRotateArrow(angle: Float) {
        // Adds the arrow's animated offset to the ring engine's current angle, or to bearing when
        // that angle is unavailable.
        val a = _parentRingView?.engine?.currentAngle ?: bearing
        drawArrow(a + angle)
    }

    override fun onDraw(canvas: Canvas) {
        val ring = _ringView ?: return

        super.onDraw(canvas)

        // The ring is re-rendered on every onDraw as a square bitmap whose side is the smaller of
        // width and height.
        val bm = loadBitmapFromView(
            ring,
            width.coerceAtMost(height),
            width.coerceAtMost(height)
        )
        _parentRingView?.setImageBitmap(bm)

        draw()
    }

    private fun getDiff(newDir: Float): Float {
        return SDKUtils.getDegreeDiff(newDir.toDouble(), 0.0).toFloat()
    }

    private fun init(context: Context) {
        // Without resources nothing is built; _ringView stays null, so draw, onDraw and the label
        // placement do nothing.
        val resources = context.resources ?: return

        _directionsMarkerLength =
            resources.getDimensionPixelSize(R.dimen.compass_view_directions_marker_length)
                .toFloat()
        _directionsMap[0] = resources.getString(R.string.cardinal_north)
        _directionsMap[90] = resources.getString(R.string.cardinal_east)
        _directionsMap[180] = resources.getString(R.string.cardinal_south)
        _directionsMap[270] = resources.getString(R.string.cardinal_west)
        _paddingArrowFromRing =
            resources.getDimensionPixelSize(R.dimen.compass_view_padding_arrow_from_ring)
        _paddingArrowFromCenter = resources.getDimensionPixelSize(
            R.dimen.compass_view_padding_arrow_from_center
        )

        val northColor = ResourcesCompat.getColor(
            resources, R.color.color_compass_north, null
        )
        val textColor = ResourcesCompat.getColor(
            resources, R.color.color_compass_text, null
        )
        val defaultSize =
            resources.getDimension(R.dimen.compass_view_text_size)
        val directionsSize =
            resources.getDimension(R.dimen.compass_view_directions_text_size)

        _ringView = CompassRingView(context)

        this@CompassView._parentRingView = SmoothRotatableView(context)

        _parentRingView!!.setListener(WeakReference(this))
        _parentRingView!!.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        addView(_parentRingView)

        val size = SDKUtils.dipToPixel(30f).toInt()
        // Cardinal angles use their names and directionsSize; the others show the degree number,
        // such as "30". The tag equals the text so drawBearing can find each label.
        for (i in 0 until 12) {
            val posDegrees = i * 30
            val r = _directionsMap[posDegrees]
            val textSize = if (r != null) directionsSize else defaultSize
            val direction =
                r ?: posDegrees.toString()
            val stv = StrokeTextView(context)
            stv.setTextSize(textSize)
            stv.tag = direction
            stv.text = direction
            if (posDegrees == 0) stv.setTextColor(northColor) else stv.setTextColor(textColor)

            addView(stv, LayoutParams(size, size))
        }
    }

    private fun drawArrow(arrowAngle: Float) {
        val rsViewMarginLeft = width / 2
        val rsViewMarginTop = height / 2

        // Arrow height is the ring radius minus the padding; without a ring it becomes the
        // negative padding.
        val arrowHeight: Int = _ringView?.let { it.radius - _paddingArrowFromRing }
            ?: -_paddingArrowFromRing

        val radians = Math.toRadians(arrowAngle - 90.0)
        // The current or cached arrow is reused unless its height differs, for example after the
        // ring radius changes. A replacement takes the current arrow's place in the layout and is
        // hidden when diff is null.
        val existingArrowView = _currentArrowView ?: _arrowCache[arrowHeight]

        var av = if (existingArrowView == null || existingArrowView.arrowViewHeight != arrowHeight) {
            val arrowView: ArrowView = ArrowView(context).setArrowViewHeight(arrowHeight)
            arrowView.setHidden(diff == null)
            _arrowCache[arrowHeight] = arrowView
            removeView(_currentArrowView)
            addView(arrowView, LayoutParams(arrowView.arrowViewWidth, arrowHeight))
            _currentArrowView = arrowView
            arrowView
        } else existingArrowView


        // Places the arrow's center half its height from the view center along the angle. At angle
        // 0, radians is -π/2, giving cos 0 and sin -1, so the arrow sits straight above the
        // center.
        val offset = (arrowHeight / 2).toDouble()
        av.x = rsViewMarginLeft + (offset * cos(radians)).toInt()
            .toFloat() - av.arrowViewWidth / 2f
        av.y = rsViewMarginTop + (offset * sin(radians)).toInt()
            .toFloat() - arrowHeight / 2f
        av.rotation = arrowAngle
    }

    private fun drawBearing(bearing: Float) {
        val rsViewMarginLeft = width / 2
        val rsViewMarginTop = height / 2

        val ringRadius = _ringView?.radius ?: 0
        val markerLength = _ringView?.markerLength ?: 0f
        // The width of the "300" label sets the radial offset for every label.
        val textViewW = findViewWithTag<View>("300")?.width?.toFloat() ?: 0f
        // The label radius is the ring radius plus the ring's marker length, the direction marker
        // length, half a label width and 5 pixels.
        val offsetFromRing =
            (ringRadius + markerLength + _directionsMarkerLength + textViewW / 2 + 5).toDouble()

        for (i in 0 until 12) {
            val degrees = i * 30
            // Subtracting 90 turns compass degrees (0 at the top) into screen angles (0 to the
            // right, y pointing down).
            val radians =
                Math.toRadians((degrees + bearing - 90).toDouble())
            val cos = cos(radians)
            val sin = sin(radians)

            val degreesF = _directionsMap[degrees] ?: degrees.toString()
            val tv = this.findViewWithTag<StrokeTextView?>(degreesF)
            if (tv != null) {
                // shr 1 halves the label size so the label is centered on its point on the circle.
                tv.x = rsViewMarginLeft + (offsetFromRing * cos).toFloat() - (tv.width shr 1)
                tv.y = rsViewMarginTop + (offsetFromRing * sin).toFloat() - (tv.height shr 1)
            }
        }
    }

    companion object {
        /**
         * Lays v out at the given size and draws it into a newly allocated ARGB_8888 bitmap on
         * each call.
         */
        fun loadBitmapFromView(v: View, width: Int, height: Int): Bitmap {
            val b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            v.layout(0, 0, width, height)
            v.draw(c)

            return b
        }
    }
}
