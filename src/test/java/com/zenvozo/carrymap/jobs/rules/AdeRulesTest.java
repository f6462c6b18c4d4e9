/*
 * Tests three pieces of the core library one at a time under Robolectric. Task threading and
 * cancelling are checked with the Probe task, whose latch holds its background step until the test
 * lets it go. runUntilFinished drives the main looper by hand so that the task's main-thread
 * callbacks can run. The project and feature class name validators are given good and bad names.
 * An SDKObservable is followed through silent and notifying edits and then through an unsubscribe.
 */
package com.zenvozo.carrymap.jobs.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.task.Task;
import com.zenvozo.ade.core.validation.validator.Result;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.manager.project.validator.ProjectNameValidator;
import com.zenvozo.carrymap.base.core.validation.FeatureClassNameValidator;
import com.zenvozo.carrymap.sdk.IObservable;
import com.zenvozo.carrymap.sdk.SDKObservable;
import com.zenvozo.carrymap.sdk.SDKObservableKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Background tasks, name validators and observables, as the library, map and track screens use them. */
@RunWith(RobolectricTestRunner.class)
public class AdeRulesTest {

    /** Records on which thread each step of the task ran. */
    static class Probe extends Task<Void, Void, String> {
        /**
         * Holds onBackground until counted down; a probe built without waiting opens it in the
         * constructor, so its background step returns at once.
         */
        final CountDownLatch release = new CountDownLatch(1);
        /**
         * Filled from the threads that the task actually runs its steps on, so the test can
         * compare them with the main looper's thread.
         */
        Thread background, finished;
        String result;
        boolean postExecuted;

        /**
         * When waits is true the latch stays closed, and the task stays in onBackground until it
         * is cancelled.
         */
        Probe(boolean waits) {
            super(null);
            if (!waits) release.countDown();
        }

        @Override
        protected String onBackground(Void... params) throws InterruptedException {
            background = Thread.currentThread();
            // A waiting probe blocks here, which keeps it running long enough for cancel() to find
            // it unfinished.
            release.await();
            return "done";
        }

        @Override
        protected void onFinished(String value) {
            // Set only when the task delivers a result; it stays null for a cancelled task.
            finished = Thread.currentThread();
            result = value;
        }

        @Override
        protected void onPostExecute() {
            // Recorded for both finished and cancelled tasks, so the cancel test can see the
            // post-execute step still runs.
            postExecuted = true;
        }
    }

    /**
     * Polls at most 500 times with a 10 ms sleep, about five seconds in all, and idles the main
     * looper each round so that callbacks posted to it run; on timeout it returns quietly and the
     * asserts that follow fail instead.
     */
    private static void runUntilFinished(Task<?, ?, ?> task) throws InterruptedException {
        for (int i = 0; i < 500 && !task.isFinished(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void taskResultOnMainThreadAndCancelSkipsOnFinished() throws Exception {
        Probe done = new Probe(false);
        done.execute();
        runUntilFinished(done);
        // The background step must run off the main thread, and onFinished must come back onto it.
        assertNotSame(Looper.getMainLooper().getThread(), done.background);
        assertSame(Looper.getMainLooper().getThread(), done.finished);
        assertEquals("done", done.result);
        assertTrue(done.postExecuted);

        Probe cancelled = new Probe(true);
        cancelled.execute();
        // Cancelled before the latch is opened, so onBackground has not returned yet and cancel()
        // reports success.
        assertTrue(cancelled.cancel());
        runUntilFinished(cancelled);
        assertTrue(cancelled.isCancelled());
        // A cancelled task never hands a result to onFinished.
        assertEquals(null, cancelled.finished);
        assertTrue(cancelled.postExecuted);
    }

    @Test
    public void projectAndFeatureClassNames() {
        ProjectNameValidator project = new ProjectNameValidator();
        assertTrue(project.validate("My map 2").isValid());
        Result empty = project.validate("  ");
        assertFalse(empty.isValid());
        assertEquals(ADE.getString(R.string.msg_project_name_empty), empty.getMessage().getDescription());
        // Hidden names, path separators, reserved characters and a tab all fail with the same
        // file-name message. Blank input gets the separate empty-name message.
        for (String bad : new String[]{".hidden", "a/b", "a:b", "a?b", "tab\there"}) {
            Result r = project.validate(bad);
            assertFalse(bad, r.isValid());
            assertEquals(ADE.getString(R.string.msg_failed_name_file), r.getMessage().getDescription());
        }

        FeatureClassNameValidator layer = new FeatureClassNameValidator();
        // Layer names may start with a letter or underscore and may hold digits and spaces. A
        // leading digit, hyphen, dot or semicolon makes them invalid, and so does an empty name.
        assertTrue(layer.validate("roads_2").isValid());
        assertTrue(layer.validate("_wells east").isValid());
        for (String bad : new String[]{"", "2roads", "roads-2", "a.b", "x;drop"}) {
            assertFalse(bad, layer.validate(bad).isValid());
        }
    }

    @Test
    public void observableNotifiesSubscribersUntilUnsubscribed() {
        SDKObservable<String> observable = new SDKObservable<>("a");
        List<String> seen = new ArrayList<>();
        IObservable.ISubscription subscription =
                SDKObservableKt.subscribeAndCall(observable, (next, previous) -> seen.add(previous + ">" + next));
        assertEquals(List.of("a>a"), seen);

        // With true the edit notifies; with false it only sets the value. So "c" reaches no
        // subscriber, but it becomes the previous value for "d", giving "c>d".
        observable.getEditor().accept("b", true);
        observable.getEditor().accept("c", false);
        assertEquals("c", observable.getCurrentValue());
        observable.getEditor().accept("d", true);
        assertEquals(List.of("a>a", "a>b", "c>d"), seen);

        // After unsubscribing, a notifying edit adds nothing, and the list stays at three entries.
        subscription.unsubscribe();
        observable.getEditor().accept("e", true);
        assertEquals(3, seen.size());
    }
}
