package com.zenvozo.ade.core.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.dispose.IDisposable;
import com.zenvozo.web_utils.stream.ProgressHandler;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Work that runs once off the main thread. onPreExecute, onProgressUpdate, onFinished and
 * onPostExecute run on the main thread; onFinished is skipped for a cancelled task, onPostExecute
 * always runs at the end. The task registers with its DisposeHelper, so disposing the owner
 * cancels it.
 */
public abstract class Task<Params, Progress, Result> implements IDisposable, ProgressHandler<Progress> {

    /**
     * Follows the start and the end of a task (views bound to it, images waiting for it).
     */
    public interface Listener {

        void onTaskStarted(Task<?, ?, ?> task);

        void onTaskFinished(Task<?, ?, ?> task, Object result);
    }

    /**
     * Shared cached pool: threads are created as needed and reused, with no limit on tasks running
     * at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * All callbacks and listener calls after the start reach the main thread through this handler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final DisposeHelper disposeHelper;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile fields, since the worker and the main thread both read them.
     */
    private volatile FutureTask<Result> future;
    private volatile boolean cancelled;
    private volatile boolean running;
    private volatile boolean finished;

    public Task(DisposeHelper disposeHelper) {
        this.disposeHelper = disposeHelper;
    }

    public static void cancel(Task<?, ?, ?> task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    @SafeVarargs
    public final Task<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(EXECUTOR, params);
    }

    @SafeVarargs
    public final Task<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        // Single use: a second execute throws, also after the task has finished.
        if (running || finished) {
            throw new IllegalStateException("A task can be executed only once");
        }
        // Set before onPreExecute and the listeners run, so isRunning is already true when they
        // ask.
        running = true;
        if (disposeHelper != null) {
            // Registered before the work starts, so disposing the owner cancels it.
            disposeHelper.register(this);
        }
        onPreExecute();
        for (Listener listener : listeners) {
            listener.onTaskStarted(this);
        }
        // done runs on whichever thread completed or cancelled the future; posting it makes
        // complete run on the main thread.
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                return onExecuteBackground(params);
            }
        }) {
            @Override
            protected void done() {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        complete();
                    }
                });
            }
        };
        // When onPreExecute or a listener cancelled the task, the future is cancelled unrun. done
        // still posts complete, so onPostExecute still runs.
        if (cancelled) {
            future.cancel(false);
        } else {
            executor.execute(future);
        }
        return this;
    }

    /**
     * Runs on the worker thread; subclasses that wrap the work (a cache, for one) override this.
     */
    protected Result onExecuteBackground(Params[] params) throws Exception {
        return onBackground(params);
    }

    @SuppressWarnings("unchecked")
    protected abstract Result onBackground(Params... params) throws InterruptedException;

    protected void onPreExecute() {
    }

    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Progress... values) {
    }

    protected void onFinished(Result result) {
    }

    protected void onPostExecute() {
    }

    /**
     * Hands progress to onProgressUpdate on the main thread; the task is also the progress
     * handler of the copies and scans it runs.
     */
    @SafeVarargs
    @Override
    public final void publishProgress(final Progress... values) {
        // Checked here and again on the main thread, since cancel can come between the post and
        // the run.
        if (cancelled) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    onProgressUpdate(values);
                }
            }
        });
    }

    private void complete() {
        // Guards against a second complete.
        if (finished) {
            return;
        }
        Result result = null;
        FutureTask<Result> task = future;
        if (!cancelled && task != null) {
            try {
                // The future is already done when complete is posted, so get does not block.
                result = task.get();
            } catch (CancellationException e) {
                cancelled = true;
            } catch (InterruptedException e) {
                cancelled = true;
            } catch (ExecutionException e) {
                // An interrupted background step is the usual cancel path and is not logged.
                if (!(e.getCause() instanceof InterruptedException)) {
                    Log.w("Task", "Task failed in background", e.getCause());
                }
                // A failed task ends like a cancelled one: no result, no onFinished.
                cancelled = true;
            }
        }
        // Flags change before the listeners run, so a bound view reading isRunning sees false.
        running = false;
        finished = true;
        if (disposeHelper != null) {
            // The helper stops holding a finished task.
            disposeHelper.unregister(this);
        }
        // Views bound to the task show its end before onFinished hands on the result.
        for (Listener listener : listeners) {
            // Listeners get null for a cancelled or failed task.
            listener.onTaskFinished(this, cancelled ? null : result);
        }
        if (!cancelled) {
            onFinished(result);
        }
        onPostExecute();
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        // True only for the first cancel of an unfinished task.
        if (finished || cancelled) {
            return false;
        }
        // Set before cancelling the future, so complete skips get and onFinished.
        cancelled = true;
        FutureTask<Result> task = future;
        // Null when cancel comes before execute; execute then sees the flag and cancels its future
        // unrun.
        if (task != null) {
            task.cancel(mayInterruptIfRunning);
        }
        return true;
    }

    public boolean cancel() {
        // Interrupts the worker, which stops at its next interruption check.
        return cancel(true);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isFinished() {
        return finished;
    }

    public void addListener(Listener listener) {
        // A listener is added once; the copy-on-write list lets listeners remove themselves while
        // being notified.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void dispose() {
        cancel(true);
    }

    @Override
    public boolean isDispose() {
        // Cancelled or finished counts as disposed, so DisposeHelper skips it.
        return cancelled || finished;
    }
}
