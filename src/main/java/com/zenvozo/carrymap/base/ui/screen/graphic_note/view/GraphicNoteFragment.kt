/*
 * Drives the bottom graphic-note panel over the map: it slides the panel open or closed by
 * animating a view's height, builds a color picker, and passes button taps and color picks to a
 * handler built by GraphicNote.Builder. Freehand and arrow notes are passed straight to the map
 * view's paintManager. Text notes place an editable text container on screen and turn map touches
 * off; when the note ends, the container's screen corners become a map polygon that is rotated
 * like the view. The handler reads the shared `state` (type, color, isPresented). Text start must
 * come before text end, and graphicNoteViewDidLoad fires only after the opening animation ends.
 */
package com.zenvozo.carrymap.base.ui.screen.graphic_note.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout

import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.manager.explorer.gallery.request.catalog.model.DeviceInfo
import com.zenvozo.carrymap.base.core.manager.gpkg.action.ColorAction
import com.zenvozo.carrymap.base.ui.Fragment
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.dialog.ColorDialog
import com.zenvozo.carrymap.base.ui.screen.graphic_note.GraphicNote
import com.zenvozo.carrymap.base.ui.screen.graphic_note.presenter.IGraphicNoteViewHandler
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.sdk.geometry.transform
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.map.MapState
import com.zenvozo.carrymap.sdk.map.renderer.ArrowRendererStyle
import com.zenvozo.carrymap.sdk.view.map.MapView

import java.util.Timer
import java.util.TimerTask

@Layout(layoutName = "frg_graphic_note")
class GraphicNoteFragment : Fragment<MainActivity>(), IGraphicNoteView {
    /**
     * Assigned in onPostFindViews; every use goes through ?., so taps before that do nothing.
     */
    var handler: IGraphicNoteViewHandler? = null
    /**
     * Shared with the handler through graphicNoteViewState; each present resets type and color,
     * and animate sets isPresented.
     */
    val state = GraphicNote.State()

    /**
     * Holds the delayed task from updateMoveBlock; cancelling the old Timer before making a new
     * one drops its pending task, so only the latest focus gain's task runs.
     */
    private var _timer: Timer? = null

    private var graphic_note_cancel: View? = null
    private var graphic_note_save: View? = null
    /**
     * animate resizes this view's layoutParams height; while it is null the animation changes
     * nothing on screen but still runs its completion.
     */
    var frameLayout: View? = null

    /**
     * Measured size of the text container, taken once on the first text start; 0 means not taken
     * yet, so a measured 0 is read again next time.
     */
    var minW: Int = 0
    var minH: Int = 0

    /**
     * These four getters look up views through the activity on every access rather than caching
     * them.
     */
    val editText: EditText?
        get() = getCastActivity()?.graphicNoteTextParent?.editText

    val textPanView: PannableViewGroup?
        get() = getCastActivity()?.graphicNoteTextPanView

    val textParent: GraphicNoteTextParent?
        get() = getCastActivity()?.graphicNoteTextParent

    val coreView: MapView?
        get() = getCastActivity()?.mapListener?.mapView

    override fun onFindViews() {
        super.onFindViews()
        this.graphic_note_cancel = findViewById(R.id.graphic_note_cancel)
        this.graphic_note_save = findViewById(R.id.graphic_note_save)
    }

    override fun onPostFindViews(savedInstanceState: Bundle?) {
        super.onPostFindViews(savedInstanceState)
        this.handler = GraphicNote.Builder().createViewHandler(this)
    }

    override fun onSetListeners() {
        super.onSetListeners()
        graphic_note_cancel?.setOnClickListener {
            handler?.graphicNoteViewCancelDidTap()
        }
        graphic_note_save?.setOnClickListener {
            handler?.graphicNoteViewSaveDidTap()
        }
        // Only gaining focus rebinds the drag behaviour; losing focus does nothing here.
        editText?.setOnFocusChangeListener { view, b ->
            if (b) {
                updateMoveBlock()
            }
        }
        // When the text changes, the pan view takes the text block's position as the point the
        // next drag starts from.
        textParent?.setAfterChangeTextBlock { x, y ->
            textPanView?.setXY(
                x,
                y
            )
        }

    }

    /**
     * Uses state.color as the first selection and appends the picker to the container, so callers
     * must clear the container first or a second picker is stacked.
     */
    private fun setupColorView() {
        // 生成色彩选择器
        val view = ColorDialog(getCastActivity()).createView(
            GraphicNote.colorActions,
            state.color,
            object : ColorAction.Handler {
                override fun onColorSelected(color: Int) {
                    handler?.graphicNoteViewColorDidSelect(color)
                }
            }
        )

        view.setBackground(null)


        val other = findViewById<View>(R.id.graphic_note_color_layout) // 色彩选择容器
        val container = (other as? RelativeLayout)
        container?.let {
            it.addView(view)
        }
    }

    /**
     * Opens when endHeight > startHeight; isPresented changes at once, not at the end. Map touches
     * are turned off only when opening, and turned back on at the end in both directions. For
     * example, present runs 0 to graphic_note_height over 500 ms, and dismiss runs the reverse.
     */
    private fun animate(startHeight: Int, endHeight: Int, completion: (() -> Unit)?): Unit {
        val open = endHeight > startHeight

        state.isPresented = open
        if (open) {
            coreView?.setEnableTouches(false)
        }

        val anim = ValueAnimator.ofInt(startHeight, endHeight)
        anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val layoutParams = frameLayout?.layoutParams
                layoutParams?.let {
                    it.height = valueAnimator.animatedValue as Int
                }
                frameLayout?.layoutParams = layoutParams
            }
        })


        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // Both end overloads do the same work, so the result is the same whichever one the
            // platform invokes.
            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                coreView?.setEnableTouches(true)
                completion?.invoke()
            }

            override fun onAnimationEnd(animation: Animator) {
                coreView?.setEnableTouches(true)
                completion?.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator, isReverse: Boolean) {

            }
        })


        anim.setDuration(500)
        anim.start()
    }

    /**
     * Binds a drag block that only moves the text container, then after 700 ms swaps in one that
     * also drops focus and hides the keyboard. A drag at 300 ms only moves the text; a drag after
     * 700 ms also ends editing. Timer runs off the main thread, hence the post to the main looper.
     */
    private fun updateMoveBlock(): Unit {
        textPanView?.setDrawBlock { x, y ->
            textParent?.setX(x)
            textParent?.setY(y)
        }
        _timer?.cancel()
        _timer = Timer()
        _timer?.schedule(object : TimerTask() {
            override fun run() {
                Handler(Looper.getMainLooper()).post {
                    textPanView?.setDrawBlock { x, y ->
                        textParent?.setX(x)
                        textParent?.setY(y)
                        editText?.clearFocus()
                        // The keyboard is hidden only if focus really left the field.
                        if (editText?.isFocused == false)
                            getCastActivity()?.getKeyboardUtils()?.hide()
                    }
                }
            }
        }, 700)
    }

    override val graphicNoteViewActivity: MainActivity?
        get() = getCastActivity()

    override val graphicNoteViewState: GraphicNote.State
        get() = state

    override val graphicNoteViewMapState: MapState?
        get() = coreView?.mapState

    /**
     * Types other than the three listed log nothing. The picker is rebuilt after the color reset
     * so it shows startColor.
     */
    override fun graphicNoteViewPresent(type: GraphicNote) {
        // 记录事件
        when (type) {
            GraphicNote.FREEHAND -> getCastActivity().logEvent("create_note_pen")
            GraphicNote.ARROW -> getCastActivity().logEvent("create_note_arrow")
            GraphicNote.TEXT -> getCastActivity().logEvent("create_note_text")
            else -> {}
        }

        state.type = type
        state.color = GraphicNote.startColor
        // 重置控件
        val other = findViewById<View>(R.id.graphic_note_color_layout) // 色彩选择容器
        (other as? RelativeLayout)?.removeAllViews()

        // 更新色彩
        setupColorView()

        // 呈现视图
        animate(0, ADE.getDimensionPixelSize(R.dimen.graphic_note_height)) {
            handler?.graphicNoteViewDidLoad()
        }
    }

    /**
     * No completion: isPresented turns false at once and touches return when the animation ends.
     */
    override fun graphicNoteViewDismiss() {
        // 取消视图呈现
        animate(ADE.getDimensionPixelSize(R.dimen.graphic_note_height), 0, null)
    }

    override fun graphicNoteViewStartFreehandPaint(color: Int, widthInMM: Double) {
        // 开始徒手笔绘
        coreView?.paintManager?.freehandStart(color, widthInMM, false, 0)
    }

    override fun graphicNoteViewStartArrowPaint() {
        // 开始曲结箭头笔绘
        coreView?.paintManager?.arrowStart()
    }

    /**
     * Reassigning layoutParams makes the area relayout at full height.
     */
    override fun graphicNoteViewStartTextPaint(color: Int) {
        // 初始化
        getCastActivity()?.graphicNoteArea?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        getCastActivity()?.graphicNoteArea?.layoutParams = getCastActivity()?.graphicNoteArea?.layoutParams
        textParent?.clear()
        if (minW == 0)
            minW = textParent?.measuredWidth ?: 0
        if (minH == 0)
            minH = textParent?.measuredHeight ?: 0

        // 初始化文本编辑器
        editText?.setTextColor(color)
        editText?.requestFocus()
        getCastActivity()?.getKeyboardUtils()?.show()


        // Centres the container above the panel. With a 1080x1920 screen, minW 400, minH 200 and a
        // 300 px panel: x = (1080-400)/2 = 340 and y = (1920-200-300)/2 = 710.
        val widthOffset = (DeviceInfo(context).getScreenWidth() - minW) / 2
        val heightOffset = (DeviceInfo(context).getScreenHeight() - minH - ADE.getDimensionPixelSize(R.dimen.graphic_note_height)) / 2

        textParent?.setX(widthOffset.toFloat())
        textParent?.setY(heightOffset.toFloat())
        textParent?.clearRotation()
        // The pan view starts from the same point so the first drag does not jump.
        textPanView?.setXY(widthOffset.toFloat(), heightOffset.toFloat())


        // Map touches stay off until graphicNoteViewEndTextPaint turns them back on.
        coreView?.setEnableTouches(false)
    }

    override fun graphicNoteViewEndFreehandPaint(): Geometry? {
        return coreView?.paintManager?.freehandEnd()
    }

    override fun graphicNoteViewEndArrowPaint(): Geometry? {
        return coreView?.paintManager?.arrowEnd()
    }

    override fun graphicNoteViewEndTextPaint(): IGraphicNoteView.TextResult? {
        // A missing map view, map state or text container returns null before the area is
        // collapsed or touches are turned back on.
        val mapView = coreView ?: return null
        val mapState = mapView.mapState ?: return null
        val parent = textParent ?: return null
        // A missing EditText gives empty text rather than null.
        val text = editText?.text ?: ""

        getCastActivity()?.graphicNoteArea?.layoutParams?.height = 0
        getCastActivity()?.graphicNoteArea?.layoutParams = getCastActivity()?.graphicNoteArea?.layoutParams

        mapView.setEnableTouches(true)

        // Corners come from the unrotated box; setX/setY set these same values. With x=340, y=710,
        // w=400, h=200 the corners are (340,710), (740,710), (740,910), (340,910), in that ring
        // order.
        val x = parent.x
        val y = parent.y
        val w = parent.measuredWidth
        val h = parent.measuredHeight

        val p1 = mapState.deviceToMap(PointF(x, y))
        val p2 = mapState.deviceToMap(PointF(x + w, y))
        val p3 = mapState.deviceToMap(PointF(x + w, y + h))
        val p4 = mapState.deviceToMap(PointF(x, y + h))

        val geometry =
            Geometry(Geometry.Type.POLYGON, true, false, mapState.spatialReference)
        geometry.addPoint(p1)
        geometry.addPoint(p2)
        geometry.addPoint(p3)
        geometry.addPoint(p4)
        geometry.close()

        // View rotation in degrees, applied next in map space.
        val rotate = parent.rotation

        // 绕外包矩形中心旋转
        val transform = Matrix()
        val extent = geometry.extent
        val center = extent.center
        transform.preTranslate(-center.x.toFloat(), -center.y.toFloat())
        transform.postRotate(rotate)
        transform.postTranslate(center.x.toFloat(), center.y.toFloat())
        val newGeo = transform.transform(geometry)


        // Returns the plain text, the rotated polygon and the angle, so the note can be redrawn at
        // the same turn.
        return IGraphicNoteView.TextResult(text.toString(), newGeo, rotate)
    }

    /**
     * The style changes the stroke now being drawn as well as later ones.
     */
    override fun graphicNoteViewSetFreehandPaintStyle(color: Int, widthInMM: Double) {
        // 设置徒手笔风格
        coreView?.paintManager?.freehandSetStyle(color, widthInMM, 0)
    }

    override fun graphicNoteViewSetArrowPaintStyle(style: ArrowRendererStyle) {
        // 设置曲结箭头笔风格
        coreView?.paintManager?.arrowSetStyle(style)
    }

    /**
     * The color is set on the live EditText, so typed text changes color at once.
     */
    override fun graphicNoteViewSetTextPaintStyle(color: Int) {
        // 设置文本笔风格
        editText?.setTextColor(color)
    }
}
