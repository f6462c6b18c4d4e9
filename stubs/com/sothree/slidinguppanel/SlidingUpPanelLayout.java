/*
 * Stand-in for SlidingUpPanelLayout as the app was built against it: a modified copy of the
 * slidinguppanel library with a BEFOREHIDDEN state, per-state listener callbacks, a custom slide
 * range, hide-by-fling and a public computePanelTopPosition/smoothSlideTo. No registry serves that
 * copy (the served 3.4.0 has another listener API), so this own code holds only the members the app
 * calls. It lays out two children, the main content filling the layout and the panel sliding over
 * it from the bottom: slide offset 0 shows panelHeight pixels of the panel (collapsed), 1 shows it
 * whole (expanded), anchorPoint in between (anchored) and a negative offset puts it below the
 * bottom edge (hidden). The panel is dragged by its drag view (the whole panel when none is set).
 */
package com.sothree.slidinguppanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING,
        /** The panel is on its way out; it becomes HIDDEN once it has slid below the edge. */
        BEFOREHIDDEN
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);

        void onPanelBeforeHidden(View panel);
    }

    /** A listener that does nothing, for subclasses that want only some of the callbacks. */
    public static class SimplePanelSlideListener implements PanelSlideListener {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelCollapsed(View panel) {
        }

        @Override
        public void onPanelExpanded(View panel) {
        }

        @Override
        public void onPanelAnchored(View panel) {
        }

        @Override
        public void onPanelHidden(View panel) {
        }

        @Override
        public void onPanelBeforeHidden(View panel) {
        }
    }

    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
    private static final int DEFAULT_FADE_COLOR = 0x99000000;
    private static final int SLIDE_DURATION_MS = 300;
    /** Fling speed, in dp per second, above which a release moves to the next state. */
    private static final int MIN_FLING_DP = 400;

    private int panelHeight;
    private float anchorPoint = 1f;
    private int coveredFadeColor = DEFAULT_FADE_COLOR;
    private final Paint fadePaint = new Paint();
    private boolean touchEnabled = true;
    private boolean hideWithFling;
    private Integer customSlideRange;
    private View dragView;
    private View scrollableView;
    private PanelSlideListener panelSlideListener;

    private PanelState panelState = PanelState.COLLAPSED;
    private float slideOffset;
    private boolean firstLayout = true;
    private ValueAnimator animator;

    private final int touchSlop;
    private final float minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private boolean downInDragArea;
    private boolean dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        panelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minFlingVelocity = MIN_FLING_DP * density;
        setWillNotDraw(false);
        if (attrs != null) {
            readInitialState(attrs);
        }
        slideOffset = offsetOf(panelState);
    }

    /** Reads umanoInitialState (expanded, collapsed, anchored or hidden; 0 to 3 once compiled). */
    private void readInitialState(AttributeSet attrs) {
        // Only umanoInitialState is picked up, by matching raw attribute names, so any other umano
        // XML attribute on the layout (panel height, fade colour, drag view and so on) has no
        // effect in this stub, unlike the library, which reads its attributes through its
        // styleable set.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (!"umanoInitialState".equals(attrs.getAttributeName(i))) {
                continue;
            }
            String value = attrs.getAttributeValue(i);
            PanelState[] initial = {PanelState.EXPANDED, PanelState.COLLAPSED, PanelState.ANCHORED, PanelState.HIDDEN};
            for (int s = 0; s < initial.length; s++) {
                if (initial[s].name().equalsIgnoreCase(value) || String.valueOf(s).equals(value)) {
                    panelState = initial[s];
                }
            }
        }
    }

    // region properties

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.panelSlideListener = listener;
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    public void setPanelHeight(int height) {
        this.panelHeight = height;
        if (panelState == PanelState.HIDDEN) {
            slideOffset = offsetOf(PanelState.HIDDEN);
        }
        requestLayout();
    }

    public float getAnchorPoint() {
        return anchorPoint;
    }

    /** A point above 0 and up to 1, the share of the slide range the anchored panel is raised. */
    public void setAnchorPoint(float anchorPoint) {
        if (anchorPoint > 0 && anchorPoint <= 1) {
            this.anchorPoint = anchorPoint;
        }
    }

    public void setCoveredFadeColor(int color) {
        this.coveredFadeColor = color;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragView(View dragView) {
        this.dragView = dragView;
    }

    public View getDragView() {
        return dragView;
    }

    /** A view inside the panel that scrolls; the expanded panel leaves drags to it while it can scroll. */
    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    /** Fixes the distance between collapsed and expanded, in pixels; null goes back to the panel's height. */
    public void setCustomSlideRange(Integer range) {
        this.customSlideRange = range;
        requestLayout();
    }

    public boolean isHideWithFling() {
        return hideWithFling;
    }

    /** Whether a downward fling on the collapsed panel hides it. */
    public void setHideWithFling(boolean hideWithFling) {
        this.hideWithFling = hideWithFling;
    }

    public PanelState getPanelState() {
        return panelState;
    }

    // endregion

    // region states

    /**
     * Slides the panel to the state and tells the listener once it is there. Before the first
     * layout the state is only taken. BEFOREHIDDEN tells onPanelBeforeHidden, then slides the panel
     * out and ends HIDDEN. DRAGGING can't be set.
     */
    public void setPanelState(PanelState state) {
        if (state == null || state == PanelState.DRAGGING) {
            throw new IllegalArgumentException("Panel state can't be " + state);
        }
        if (firstLayout || getSlideableView() == null) {
            cancelAnimation();
            panelState = state == PanelState.BEFOREHIDDEN ? PanelState.HIDDEN : state;
            slideOffset = offsetOf(panelState);
            requestLayout();
            return;
        }
        if (state == panelState) {
            return;
        }
        if (state == PanelState.BEFOREHIDDEN) {
            panelState = PanelState.BEFOREHIDDEN;
            if (panelSlideListener != null) {
                panelSlideListener.onPanelBeforeHidden(getSlideableView());
            }
            slideTo(offsetOf(PanelState.HIDDEN), PanelState.HIDDEN, 0);
        } else {
            panelState = PanelState.DRAGGING;
            slideTo(offsetOf(state), state, 0);
        }
    }

    /**
     * Slides to the offset; the state it ends in follows from the offset (expanded at 1, anchored
     * at the anchor point, hidden below 0, else collapsed). A velocity in pixels per second above
     * 0 shortens the slide.
     */
    public boolean smoothSlideTo(float offset, int velocity) {
        if (getSlideableView() == null || firstLayout) {
            return false;
        }
        panelState = PanelState.DRAGGING;
        slideTo(offset, stateOf(offset), velocity);
        return true;
    }

    /** The panel's top, in this layout's coordinates, at the slide offset. */
    public int computePanelTopPosition(float offset) {
        int collapsedTop = getMeasuredHeight() - getPaddingBottom() - panelHeight;
        return collapsedTop - (int) (offset * getSlideRange());
    }

    private int getSlideRange() {
        if (customSlideRange != null) {
            return customSlideRange;
        }
        View panel = getSlideableView();
        return panel == null ? 0 : Math.max(0, panel.getMeasuredHeight() - panelHeight);
    }

    private float offsetOf(PanelState state) {
        switch (state) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return anchorPoint;
            case HIDDEN:
            case BEFOREHIDDEN:
                int range = getSlideRange();
                return range > 0 ? -(float) panelHeight / range - 0.0001f : -1f;
            default:
                return 0f;
        }
    }

    private PanelState stateOf(float offset) {
        if (offset >= 1f) return PanelState.EXPANDED;
        if (offset < 0f) return PanelState.HIDDEN;
        if (offset > 0f && Math.abs(offset - anchorPoint) < 0.0001f) return PanelState.ANCHORED;
        if (offset == 0f) return PanelState.COLLAPSED;
        return offset >= anchorPoint ? PanelState.EXPANDED : PanelState.ANCHORED;
    }

    private void slideTo(final float target, final PanelState endState, int velocity) {
        cancelAnimation();
        int distance = Math.abs(computePanelTopPosition(target) - computePanelTopPosition(slideOffset));
        long duration = SLIDE_DURATION_MS;
        if (velocity > 0) {
            duration = Math.max(80, Math.min(SLIDE_DURATION_MS, distance * 1000L / velocity));
        }
        animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (cancelled) {
                    return;
                }
                applyOffset(target);
                panelState = endState;
                dispatchState(endState);
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    private void applyOffset(float offset) {
        slideOffset = offset;
        View panel = getSlideableView();
        if (panel == null) {
            return;
        }
        panel.offsetTopAndBottom(computePanelTopPosition(offset) - panel.getTop());
        invalidate();
        if (panelSlideListener != null) {
            panelSlideListener.onPanelSlide(panel, offset);
        }
    }

    private void dispatchState(PanelState state) {
        View panel = getSlideableView();
        if (panelSlideListener == null) {
            return;
        }
        switch (state) {
            case EXPANDED:
                panelSlideListener.onPanelExpanded(panel);
                break;
            case ANCHORED:
                panelSlideListener.onPanelAnchored(panel);
                break;
            case COLLAPSED:
                panelSlideListener.onPanelCollapsed(panel);
                break;
            case HIDDEN:
                panelSlideListener.onPanelHidden(panel);
                break;
            default:
                break;
        }
    }

    // endregion

    // region layout

    private View getMainView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getSlideableView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This stub measures at most the first two children and never throws, unlike the library,
        // which throws IllegalStateException when the layout does not have exactly two children.
        // The main view is also given the full inner height here, whereas the library, unless its
        // overlay option is on, shortens the main view by panelHeight so that it ends where the
        // collapsed panel starts.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int childHeightSpec;
            if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
            } else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            }
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        View main = getMainView();
        if (main != null && main.getVisibility() != GONE) {
            main.layout(left, getPaddingTop(), left + main.getMeasuredWidth(), getPaddingTop() + main.getMeasuredHeight());
        }
        View panel = getSlideableView();
        if (panel != null && panel.getVisibility() != GONE) {
            if (animator == null && !dragging) {
                // A settled panel follows its state, so a new height, range or anchor takes effect.
                slideOffset = panelState == PanelState.DRAGGING ? slideOffset : offsetOf(panelState);
            }
            int top = computePanelTopPosition(slideOffset);
            panel.layout(left, top, left + panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
        firstLayout = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        firstLayout = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
        if (panelState == PanelState.DRAGGING || panelState == PanelState.BEFOREHIDDEN) {
            panelState = stateOf(slideOffset);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Only the fade over the main content is drawn; this stub draws no shadow above the panel,
        // unlike the library.
        boolean result = super.drawChild(canvas, child, drawingTime);
        View panel = getSlideableView();
        // The main content darkens as the panel rises above its collapsed position.
        if (child == getMainView() && panel != null && slideOffset > 0 && (coveredFadeColor >>> 24) > 0) {
            int alpha = (int) (((coveredFadeColor >>> 24) & 0xff) * Math.min(1f, slideOffset));
            fadePaint.setColor((alpha << 24) | (coveredFadeColor & 0xffffff));
            canvas.drawRect(new Rect(child.getLeft(), child.getTop(), child.getRight(), panel.getTop()), fadePaint);
        }
        return result;
    }

    // endregion

    // region touch

    private boolean isUnder(View view, float x, float y) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        int[] viewLocation = new int[2];
        int[] parentLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        getLocationOnScreen(parentLocation);
        float screenX = parentLocation[0] + x;
        float screenY = parentLocation[1] + y;
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.getWidth()
                && screenY >= viewLocation[1] && screenY < viewLocation[1] + view.getHeight();
    }

    private boolean canDrag() {
        return touchEnabled && animator == null && getSlideableView() != null
                && panelState != PanelState.HIDDEN && panelState != PanelState.BEFOREHIDDEN;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            dragging = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                downInDragArea = isUnder(dragView != null ? dragView : getSlideableView(), ev.getX(), ev.getY());
                dragging = false;
                trackVelocity(ev, true);
                return false;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                float dy = ev.getY() - downY;
                if (!downInDragArea || Math.abs(dy) <= touchSlop) {
                    return false;
                }
                // The expanded panel leaves the drag to its scrollable view while that can still
                // scroll the same way.
                if (panelState == PanelState.EXPANDED && scrollableView != null
                        && isUnder(scrollableView, ev.getX(), downY)
                        && (dy < 0 || scrollableView.canScrollVertically(-1))) {
                    return false;
                }
                dragging = true;
                lastY = ev.getY();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canDrag() && !dragging) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                downInDragArea = isUnder(dragView != null ? dragView : getSlideableView(), ev.getX(), ev.getY());
                trackVelocity(ev, true);
                return downInDragArea;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                if (!dragging) {
                    if (!downInDragArea || Math.abs(ev.getY() - downY) <= touchSlop) {
                        return downInDragArea;
                    }
                    dragging = true;
                }
                dragBy(ev.getY() - lastY);
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackVelocity(ev, false);
                if (dragging) {
                    dragging = false;
                    release();
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return true;
            default:
                return dragging;
        }
    }

    private void trackVelocity(MotionEvent ev, boolean reset) {
        if (velocityTracker == null || reset) {
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void dragBy(float dy) {
        int range = getSlideRange();
        if (range <= 0) {
            return;
        }
        panelState = PanelState.DRAGGING;
        // Up is positive offset; the panel stays between collapsed and expanded while dragged.
        float offset = slideOffset - dy / range;
        applyOffset(Math.max(0f, Math.min(1f, offset)));
    }

    /** Settles a released panel: a fling goes on to the next state that way, else the nearest state. */
    private void release() {
        float velocityY = 0;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            velocityY = velocityTracker.getYVelocity();
        }
        float[] stops = anchorPoint < 1f ? new float[]{0f, anchorPoint, 1f} : new float[]{0f, 1f};
        float target;
        if (velocityY < -minFlingVelocity) {
            target = 1f;
            for (float stop : stops) {
                if (stop > slideOffset) {
                    target = stop;
                    break;
                }
            }
        } else if (velocityY > minFlingVelocity) {
            if (hideWithFling && slideOffset <= 0.0001f) {
                setPanelState(PanelState.BEFOREHIDDEN);
                return;
            }
            target = 0f;
            for (int i = stops.length - 1; i >= 0; i--) {
                if (stops[i] < slideOffset) {
                    target = stops[i];
                    break;
                }
            }
        } else {
            target = stops[0];
            for (float stop : stops) {
                if (Math.abs(stop - slideOffset) < Math.abs(target - slideOffset)) {
                    target = stop;
                }
            }
        }
        slideTo(target, target == 1f ? PanelState.EXPANDED : target == 0f ? PanelState.COLLAPSED : PanelState.ANCHORED,
                (int) Math.abs(velocityY));
    }

    // endregion
}
