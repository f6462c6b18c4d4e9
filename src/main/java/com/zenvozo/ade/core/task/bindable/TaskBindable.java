package com.zenvozo.ade.core.task.bindable;

import com.zenvozo.ade.core.bind.Binder;
import com.zenvozo.ade.core.task.Task;

/**
 * Keeps the task of a screen part and shows its state on whatever TaskViews are bound now.
 */
public class TaskBindable implements Binder.Bindable<TaskViews>, Task.Listener {

    private TaskViews views;
    private Task<?, ?, ?> task;

    @Override
    public void onBind(TaskViews views) {
        // Applies the current state right away, so new views show whether the task runs; null
        // views are only stored.
        this.views = views;
        invalidate();
    }

    /**
     * Follows the given task in place of the previous one; returns it so it can be executed in
     * the same expression.
     */
    public <T extends Task<?, ?, ?>> T bindTask(T task) {
        // Stops following the previous task, so its end no longer changes these views.
        if (this.task != null) {
            this.task.removeListener(this);
        }
        this.task = task;
        if (task != null) {
            task.addListener(this);
        }
        invalidate();
        return task;
    }

    public boolean isRunning() {
        // No task, or one not yet started or already finished, counts as not running.
        return task != null && task.isRunning();
    }

    @Override
    public void onTaskStarted(Task<?, ?, ?> task) {
        invalidate();
    }

    @Override
    public void onTaskFinished(Task<?, ?, ?> task, Object result) {
        invalidate();
    }

    private void invalidate() {
        if (views != null) {
            views.apply(isRunning());
        }
    }
}
