package com.zenvozo.ade.core.task.bindable;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Views that follow a task: the "show" views are visible while it runs, the "hide" views are
 * visible only when it does not run.
 */
public class TaskViews {

    private final View root;
    private final List<View> show = new ArrayList<>();
    private final List<View> hide = new ArrayList<>();

    public TaskViews(View root) {
        this.root = root;
    }

    public TaskViews setShow(View... views) {
        // Adds to the views given before; it does not replace them.
        show.addAll(Arrays.asList(views));
        return this;
    }

    public TaskViews setHide(View... views) {
        hide.addAll(Arrays.asList(views));
        return this;
    }

    public View getRoot() {
        return root;
    }

    /**
     * Only TaskBindable applies state, from the same package.
     */
    void apply(boolean running) {
        for (View view : show) {
            // Null entries are skipped.
            if (view != null) {
                // GONE, not INVISIBLE, so views not shown free their layout space.
                view.setVisibility(running ? View.VISIBLE : View.GONE);
            }
        }
        for (View view : hide) {
            if (view != null) {
                view.setVisibility(running ? View.GONE : View.VISIBLE);
            }
        }
    }
}
