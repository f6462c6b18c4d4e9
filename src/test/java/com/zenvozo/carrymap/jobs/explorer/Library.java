/*
 * Static helpers that the explorer tests share for driving the library screens under Robolectric.
 * open starts the host, runs the splash screen and builds OpenActivity from the intent the splash
 * started. tab selects a pager page and returns its ExplorerFragment, find locates a row by name,
 * and tap, row, choose, action and groupAction act on that row. settle is the common wait: it
 * pumps the main looper and polls a condition until a real-time deadline. Most other helpers call
 * it after acting, so that work posted to the main thread has run.
 */
package com.zenvozo.carrymap.jobs.explorer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenvozo.carrymap.Host;
import com.zenvozo.carrymap.base.core.manager.explorer.LocalManager;
import com.zenvozo.carrymap.base.ui.screen.explorer.ExplorerAdapter;
import com.zenvozo.carrymap.base.ui.screen.explorer.ExplorerFragment;
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity;
import com.zenvozo.carrymap.base.ui.screen.splash.SplashActivity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;

import com.zenvozo.carrymap.base.R;
import com.google.android.material.tabs.TabLayout;
import com.zenvozo.carrymap.base.core.manager.explorer.action.GroupActions;
import com.zenvozo.carrymap.base.core.manager.explorer.action.ItemActions;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Block;
import com.zenvozo.carrymap.base.ui.screen.explorer.ItemsFragment;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.Actions;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Reaches the library screen as the program does: the launcher hands its own intent on. */
final class Library {

    private Library() {
    }

    static OpenActivity open() {
        Host.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by two seconds, so posts the splash screen delays run
        // before its started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The library is built from the splash screen's own intent, so its action and extras are
        // whatever the splash screen set.
        OpenActivity library = Robolectric.buildActivity(OpenActivity.class, next).setup().get();
        // A condition that is never true makes settle pump for the whole 300 ms, giving the
        // library's first load time to post its results.
        settle(() -> false, 300);
        return library;
    }

    /** Lets background tasks finish and runs what they post to the main thread. */
    static boolean settle(BooleanSupplier done, int millis) {
        // The deadline is wall-clock time because background threads run in real time. For millis
        // 100, the loop makes about five passes of looper work plus a 20 ms sleep.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked right after each pump, so it sees what background work
            // posted since the last pass.
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // The sleep gives background threads time between pumps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        // One more pump and check after the deadline catch work posted during the last sleep, so a
        // condition met then still returns true.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** A file in the library folder, as a user copies it there. */
    static File put(String name, byte[] content) throws Exception {
        // A LocalManager is built before its static localPath is read.
        new LocalManager();
        File file = new File(LocalManager.localPath, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /** The page of the library's pager at this position. */
    static ExplorerFragment tab(androidx.fragment.app.FragmentActivity library, int position) {
        ((TabLayout) library.findViewById(R.id.tabs)).getTabAt(position).select();
        // Pumping lets the pager create the selected page before it is looked up.
        settle(() -> false, 100);
        // The tag is the one FragmentPagerAdapter gives its pages, made of the container id and
        // the position. The result is null if that page has not been created.
        return (ExplorerFragment) library.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + com.zenvozo.carrymap.base.R.id.container + ":" + position);
    }

    static ExplorerAdapter adapter(ExplorerFragment fragment) {
        return (ExplorerAdapter) fragment.getContentListView().getExpandableListAdapter();
    }

    /** Group and child position of the listed item of this name, or null. */
    static int[] find(ExplorerFragment fragment, String name) {
        ExplorerAdapter adapter = adapter(fragment);
        // Groups and children are searched in list order, and the first match wins. A name matches
        // either the item's display name or the file name at the end of its source's pointer, so
        // "small.cmf2" finds the gallery item titled Small.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Item item = (Item) adapter.getChild(g, c);
                String pointer = item.getSource() == null ? null : item.getSource().getPointer();
                if (name.contentEquals(item.getName())
                        || (pointer != null && name.equals(new File(pointer).getName()))) {
                    return new int[]{g, c};
                }
            }
        }
        return null;
    }

    static Item item(ExplorerFragment fragment, String name) {
        int[] at = find(fragment, name);
        return at == null ? null : (Item) adapter(fragment).getChild(at[0], at[1]);
    }

    /** A tap on the row of this item, as the list reports it. */
    static void tap(ExplorerFragment fragment, String name) {
        int[] at = find(fragment, name);
        ExpandableListView list = fragment.getContentListView();
        // The item must be listed, or at is null here. Its group and child pair is packed and
        // turned into the flat position the list uses, which counts group headers too.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(at[0], at[1]));
        // performItemClick hands this flat position to the list's click listener, with 0 as the
        // id.
        list.performItemClick(row(fragment, name), flat, 0);
        // Only one pump: what the click posted runs now, while longer background work is left to
        // the caller's settle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(ExplorerFragment fragment, String name) {
        int[] at = find(fragment, name);
        ExpandableListView list = fragment.getContentListView();
        // getChildView gets no view to reuse, so the returned row reflects the item's current
        // state in the adapter.
        return adapter(fragment).getChildView(at[0], at[1], false, null, list);
    }

    /** Opens the row's action menu and picks the entry with this title. */
    static void action(ExplorerFragment fragment, String name, String title) {
        choose(fragment, name, title);
        // Pumps for 100 ms, so the action's posted work has run when this returns.
        settle(() -> false, 100);
    }

    /** Picks the entry as {@link #action} does, leaving the main thread's queue to the caller. */
    static void choose(ExplorerFragment fragment, String name, String title) {
        View button = row(fragment, name).findViewById(R.id.lst_explorer_item_img_action);
        // The action button must be visible, so a row that offers no actions fails here.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The row's pop-up menu lists what the fragment's ItemActions offer and hands the picked
        // one to the fragment.
        Item item = item(fragment, name);
        ((ItemsFragment) fragment).onActionClick(item, pick(new ItemActions(false).create(item), title));
    }

    /** Opens the action menu of the block of this name and picks the entry with this title. */
    static void groupAction(ExplorerFragment fragment, String blockName, String title) {
        ExplorerAdapter adapter = adapter(fragment);
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Block names are compared with contentEquals, so a block whose name is any
            // CharSequence matches the given String.
            if (blockName.contentEquals(adapter.getGroup(g).getName())) {
                View button = adapter.getGroupView(g, true, null, fragment.getContentListView())
                        .findViewById(R.id.lst_explorer_group_item_item_img_action);
                assertEquals(View.VISIBLE, button.getVisibility());
                button.performClick();
                Block block = adapter.getGroup(g);
                ((ItemsFragment) fragment).onActionClick(block, pick(new GroupActions().create(block), title));
                settle(() -> false, 100);
                return;
            }
        }
        // Reached only if no group has this name.
        throw new AssertionError("no block " + blockName);
    }

    private static Action pick(Actions actions, String title) {
        for (int i = 0; i < actions.size(); i++) {
            // Titles are compared with String.equals against each description in turn, and the
            // first equal one is taken.
            if (title.equals(actions.get(i).getDescription())) {
                return actions.get(i);
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** A tap on the fragment's add-data button, and the file picked in the document picker. */
    static void pick(android.app.Activity library, ExplorerFragment fragment, File file) {
        fragment.getView().findViewById(R.id.frg_explorer_add_data).performClick();
        settle(() -> false, 100);
        // getNextStartedActivityForResult removes the request it returns. A chooser wraps the
        // document intent in EXTRA_INTENT, so it is unwrapped only for the check.
        Intent picker = shadowOf(library).getNextStartedActivityForResult().intent;
        Intent documents = Intent.ACTION_CHOOSER.equals(picker.getAction())
                ? (Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT) : picker;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, documents.getAction());
        // The result is delivered for the intent that was started, the chooser when there is one,
        // so that it matches the pending request. The picked file arrives as a file URI.
        shadowOf(library).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(file)));
    }

    static String string(int id, Object... args) {
        // The arguments fill the resource's format placeholders, as in msg_confirm_refresh with an
        // item name.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The message of the alert on screen. */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null only when no alert has been shown. An alert without a message gives the text
        // "null", because String.valueOf of a null object returns that.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** What the list shows, for failure messages. */
    static String names(ExplorerFragment fragment) {
        // Output has one bracket per group, such as [Maps: city.cmf2 keep.cmf2], built from
        // display names.
        StringBuilder names = new StringBuilder();
        ExplorerAdapter adapter = adapter(fragment);
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            names.append('[').append(adapter.getGroup(g).getName()).append(':');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                names.append(' ').append(((Item) adapter.getChild(g, c)).getName());
            }
            names.append(']');
        }
        return names.toString();
    }
}
