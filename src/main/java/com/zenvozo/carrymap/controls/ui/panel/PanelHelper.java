/*
 * Drives a sliding-up panel found in the host activity: it shows fragments in the panel's content
 * frame, moves the panel between its states, relays the layout's slide callbacks to listeners held
 * in a PanelGenerator, and treats back presses as collapse-then-hide. Calls must follow the order
 * constructor, onFindViews, then onSetListeners, because nearly every other method dereferences
 * panelLayout, which stays null until onFindViews runs. Hiding takes two steps: hide() collapses
 * the panel and sets isHide, and the collapsed callback then posts the switch to HIDDEN. The
 * hidden callback removes the content fragment. The instance registers with the activity's dispose
 * helper, and disposing it nulls the activity reference.
 */
package com.zenvozo.carrymap.controls.ui.panel;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.dispose.IDisposable;
import com.zenvozo.ade.ui.controll.drawer.IDrawerActivity;
import com.zenvozo.ade.ui.screen.Activity;
import com.zenvozo.ade.ui.screen.Fragment;
import com.zenvozo.ade.ui.screen.event.back.BackEvent;
import com.zenvozo.ade.ui.screen.event.back.OnBackListener;
import com.zenvozo.carrymap.controls.R;
import com.zenvozo.carrymap.controls.ui.panel.event.PanelGenerator;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

@SuppressWarnings("unused")
public class PanelHelper implements OnBackListener, IDisposable {

    /**
     * Receives every event from the single slide listener installed in onSetListeners and fans it
     * out to the listeners added through addSlideListener; group ids let a set of listeners be
     * removed together.
     */
    protected final PanelGenerator generator = new PanelGenerator();

    /**
     * Size read from resources; getHidePanelSize multiplies it by deviceDensity, so 50 at density
     * 2.0 gives 100 pixels.
     */
    private final int defaultPanelSize;
    public Integer customDefaultPanelSize;
    protected final float deviceDensity;
    /**
     * Fragment removed by hideButtons whenever the panel is hidden, its content fragment is
     * removed, or the helper is disposed.
     */
    protected transient Fragment buttonPanel;
    protected SlidingUpPanelLayout panelLayout;
    /**
     * While true, expanded and anchored callbacks immediately force the panel back to COLLAPSED.
     */
    protected boolean isLocked = false;
    /**
     * Set only by hide() when the panel is not collapsed, so the next collapsed callback completes
     * the hide instead of reporting a collapse.
     */
    protected boolean isHide;
    /**
     * When set, the keyboard is hidden at slide offsets at or below this value; when null, it is
     * hidden at offsets of 0.5 and above.
     */
    private Float keyboardLowerBoundary;
    /**
     * Becomes null after dispose, and isDispose tests exactly that.
     */
    protected IDrawerActivity activity;
    protected final int panelId;
    protected final int contentFrameId;
    private FrameLayout panelContainer;

    /**
     * The cast means the IDrawerActivity must also be an Activity, or a ClassCastException is
     * thrown; registering with the dispose helper ties dispose() to the activity's lifetime.
     */
    public PanelHelper(IDrawerActivity activity, int panelId, int contentFrameId) {
        this.activity = activity;
        this.panelId = panelId;
        this.contentFrameId = contentFrameId;

        Activity act = ((Activity) activity);
        this.defaultPanelSize = act.getResources().getInteger(R.integer.default_panel_size);
        this.deviceDensity = act.getResources().getDisplayMetrics().density;
        activity.getActivityDisposeHelper().register(this);
    }

    /**
     * Returns the space above the fully expanded panel: for example, a parent measured at 1920
     * with an expanded top at 200 gives 1720. Returns 0 when the parent is not a View, including a
     * detached layout with no parent.
     */
    public int getMaxHeight() {
        ViewParent parent = panelLayout.getParent();
        if (!(parent instanceof View)) {
            return 0;
        }
        View screen = (View) parent;
        return screen.getMeasuredHeight() - panelLayout.computePanelTopPosition(1.0f);
    }

    /**
     * Must run before any method that touches panelLayout.
     */
    public void onFindViews() {
        panelLayout = activity.findViewById(panelId);
        panelContainer = activity.findViewById(contentFrameId);
    }

    public void setKeyboardLowerBoundary(Float lowerBoundary) {
        this.keyboardLowerBoundary = lowerBoundary;
    }

    public void setButtonPanel(Fragment f) {
        buttonPanel = f;
    }

    public Fragment getButtonPanel() {
        return buttonPanel;
    }


    /**
     * Installs the only listener the layout itself holds; every other slide listener goes through
     * the generator.
     */
    public void onSetListeners() {
        this.activity.addBackListener(this);
        panelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The boundary check replaces the default 0.5 threshold rather than adding to it.
                if (keyboardLowerBoundary != null) {
                    if (slideOffset <= keyboardLowerBoundary)
                        activity.getKeyboardUtils().hide();
                } else if (slideOffset >= 0.5) {
                    activity.getKeyboardUtils().hide();
                }
                generator.firePanelSlide(panel, slideOffset);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                // isHide is cleared first so later collapses are reported normally. Posting defers
                // the switch to HIDDEN until this callback has returned, and no collapsed event
                // reaches the generator in this case.
                if (isHide) {
                    isHide = false;
                    panelLayout.getRootView().post(new Runnable() {
                        @Override
                        public void run() {
                            hideButtons();
                            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                        }
                    });
                } else {
                    generator.firePanelCollapsed(panel);
                }
            }

            @Override
            public void onPanelExpanded(View panel) {
                generator.firePanelExpanded(panel);
                // The lock undoes the expansion after listeners have already been told about it.
                if (isLocked) {
                    panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }

            @Override
            public void onPanelAnchored(View panel) {
                generator.firePanelAnchored(panel);
                if (isLocked) {
                    panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }

            @Override
            public void onPanelHidden(View view) {
                generator.firePanelHidden(view);
                // Every hide, including one from a fling, removes the content fragment.
                removeFragment();
            }

            @Override
            public void onPanelBeforeHidden(View view) {
            }
        });
    }

    public void disableFading() {
        panelLayout.setCoveredFadeColor(Color.TRANSPARENT);
    }

    public void setScrollableView(View scrollableView) {
        this.panelLayout.setScrollableView(scrollableView);
    }

    public void addSlideListener(SlidingUpPanelLayout.PanelSlideListener listener) {
        addSlideListener(listener, null);
    }

    public void addSlideListener(SlidingUpPanelLayout.PanelSlideListener listener, String groupId) {
        generator.addListener(listener, groupId);
    }

    public void removeSlideListener(SlidingUpPanelLayout.PanelSlideListener listener) {
        generator.removeListener(listener);
    }

    public void removeSlideListenersByGroupId(String groupId) {
        generator.removeListenersByGroupId(groupId);
    }

    /**
     * Passes a slide range of 1 to the layout alongside the flag; unlockPanel passes null to clear
     * it.
     */
    public void lockPanel() {
        panelLayout.setCustomSlideRange(1);
        isLocked = true;
    }

    public void unlockPanel() {
        panelLayout.setCustomSlideRange(null);
        isLocked = false;
    }

    public SlidingUpPanelLayout getPanelLayout() {
        return panelLayout;
    }

    public void setHeight(int height) {
        panelLayout.setPanelHeight(height);
    }

    /**
     * Converts with the display metrics from ADE rather than from the activity and truncates the
     * result: 48 dp at density 2.0 gives 96 pixels.
     */
    public void setHeightDpi(int dp) {
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ADE.getResources().getDisplayMetrics());
        panelLayout.setPanelHeight(pixel);
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.panelLayout.setTouchEnabled(touchEnabled);
    }

    public void setDragView(View dragView) {
        this.panelLayout.setDragView(dragView);
    }

    public View getDragView() {
        return panelLayout.getDragView();
    }

    public SlidingUpPanelLayout.PanelState getPanelState() {
        return panelLayout.getPanelState();
    }

    /**
     * Any state other than HIDDEN counts as shown, including BEFOREHIDDEN while a hide is in
     * progress.
     */
    public boolean isShow() {
        return panelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN;
    }

    /**
     * The layout is refreshed and collapsed only when it is hidden; an already visible panel keeps
     * its state and only its fragment is swapped.
     */
    public void show(Fragment<?> f) {
        if (!isShow()) {
            panelLayout.requestLayout();
            panelLayout.invalidate();
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        replaceFragment(f);
    }

    public void showExpanded(Fragment<?> f) {
        if (!isShow()) {
            panelLayout.requestLayout();
            panelLayout.invalidate();
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
        replaceFragment(f);
    }

    public void showExpanded(androidx.fragment.app.Fragment f) {
        if (!isShow()) {
            panelLayout.requestLayout();
            panelLayout.invalidate();
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }

        replaceFragment(f);
    }

    /**
     * Unlike the other show methods, the requested state is applied even when the panel is already
     * visible.
     */
    public void show(Fragment<?> f, SlidingUpPanelLayout.PanelState state) {
        if (!isShow()) {
            panelLayout.requestLayout();
            panelLayout.invalidate();
        }
        panelLayout.setPanelState(state);
        replaceFragment(f);
    }

    public void show(androidx.fragment.app.Fragment f) {
        if (!isShow()) {
            panelLayout.requestLayout();
            panelLayout.invalidate();
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        replaceFragment(f);
    }

    public void expand() {
        if (isShow()) {
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    public void anchor() {
        if (isShow()) {
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        }
    }

    public void collapse() {
        if (isShow()) {
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * From a non-collapsed state the panel collapses first and the collapsed callback finishes the
     * hide. From COLLAPSED it goes directly to BEFOREHIDDEN.
     */
    public void hide() {
        if (isShow()) {

            if (getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                isHide = true;
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.BEFOREHIDDEN);
            }
        }
    }

    /**
     * Only a collapsed panel may be hidden at once; any other visible state throws. A panel that
     * is already hidden is left alone.
     */
    public void hideImmediately(Context context) {
        if (isShow()) {
            if (getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                throw new UnsupportedOperationException("Can't hide immediately, panel state not COLLAPSED");
            }
            ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
            hideButtons();
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    private androidx.fragment.app.Fragment getFragment() {
        return activity.getSupportFragmentManager().findFragmentById(contentFrameId);
    }

    /**
     * Not added to the back stack, and commit() throws if the activity state is already saved.
     * executePendingTransactions makes the swap take effect before the method returns; its
     * exceptions are printed and ignored.
     */
    protected void replaceFragment(Fragment<?> f) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(contentFrameId, f, f.getClass().getName());
        ft.commit();
        try {
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other overload, this one adds to the back stack and tolerates state loss;
     * exceptions from running the transaction are swallowed.
     */
    protected void replaceFragment(androidx.fragment.app.Fragment f) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(contentFrameId, f, f.getClass().getName());
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        try {
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            Log.d("", "");
        }
    }

    /**
     * Skipped when the fragment's state is saved, because commit() would throw at that point; the
     * button panel is removed together with the content.
     */
    protected void removeFragment() {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        androidx.fragment.app.Fragment f = fragmentManager.findFragmentById(contentFrameId);
        if (f != null && !f.isStateSaved()) {
            hideButtons();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(f);
            ft.commit();
        }
    }

    /**
     * The content fragment gets the back event first, and the panel hides only when the fragment
     * does not consume it.
     */
    private void finish(BackEvent backEvent) {
        androidx.fragment.app.Fragment f = getFragment();
        boolean handle;
        if (f instanceof OnBackListener) {
            handle = ((OnBackListener) f).onBackPressed(backEvent);
        } else {
            handle = false;
        }

        if (!handle) {
            hide();
        }
    }

    /**
     * Consumes back whenever the panel is visible. From EXPANDED or ANCHORED the first press
     * collapses the panel, and a second press goes to the fragment or hides the panel.
     */
    @Override
    public boolean onBackPressed(BackEvent backEvent) {
        if (!isShow()) {
            return false;
        }

        switch (panelLayout.getPanelState()) {
            case COLLAPSED: {
                finish(backEvent);
                break;
            }
            default: {
                collapse();
                break;
            }
        }

        return true;
    }

    @Override
    public boolean isDispose() {
        return activity == null;
    }

    /**
     * Must run while activity is still set, since hideButtons and removeBackListener use it;
     * dispose nulls it only afterwards.
     */
    protected void onDispose() {
        hide();
        hideButtons();
        activity.removeBackListener(this);
    }

    /**
     * Repeated calls do nothing once activity is null.
     */
    @Override
    public void dispose() {
        if (!isDispose()) {
            onDispose();
            activity = null;
        }
    }

    public void setAnchorPoint(float point) {
        this.panelLayout.setAnchorPoint(point);
    }

    public float getHidePanelSize() {
        return defaultPanelSize * deviceDensity;
    }

    /**
     * IllegalStateException, which commit throws after the activity state is saved, is ignored, so
     * the button panel may then stay.
     */
    public void hideButtons() {
        try {
            if (buttonPanel != null) {
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .remove(buttonPanel)
                        .commit();
            }
        } catch (IllegalStateException ignore) {
        }
    }

    public boolean isLocked() {
        return this.isLocked;
    }

    public boolean isHideWithFling() {
        return panelLayout.isHideWithFling();
    }

    /**
     * The null check allows the call before onFindViews; isHideWithFling has no such check.
     */
    public void setHideWithFling(boolean hideWithFling) {
        if (this.panelLayout != null) {
            this.panelLayout.setHideWithFling(hideWithFling);
        }
    }
}
