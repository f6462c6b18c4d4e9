/*
 * Runs the app's launcher activity under Robolectric with native graphics and reports what it
 * shows. It resolves the manifest's MAIN/LAUNCHER activity, creates it through setup, and lets two
 * seconds of main-looper work run. If that activity started another one, that one is built and
 * shown instead. The final window's view tree is printed with indentation, then measured, laid out
 * and drawn at 1080 by 1920 into a PNG.
 */
package com.zenvozo.carrymap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start: {@code mvn -q test -Dtest=Launcher} (plain test runs leave it out).
 * Starts the manifest's LAUNCHER activity, idles the main looper, prints the view tree and saves
 * target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Host.start binds the download service and clears FileProvider's cache before any
        // activity is built.
        android.content.Context context = Host.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(main, 0);
        String name = info.activityInfo.name;
        Class<? extends Activity> launcher;
        try {
            // If the manifest names a class that the classpath lacks, the run ends with a message
            // instead of failing.
            launcher = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("The launcher " + name + " is not in the build yet.");
            return;
        }
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // idleFor advances the looper's clock by two seconds, running messages posted with delays
        // up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The launcher hands on to the next screen (the library): show that one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            System.out.println(name + " started " + next.getComponent().getClassName());
            // Only the first started activity is followed, and it is built with the intent that
            // was sent, so its extras match.
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // EXACTLY specs force the 1080 by 1920 size, so the drawing fills the bitmap whatever the
        // window's own size is.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the file lands under target in the working directory, which
        // must already exist for the stream to open.
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // The id is named only when the view has one and has resources to look it up in.
        String id = view.getId() != View.NO_ID && view.getResources() != null
                ? " #" + safeName(view) : "";
        System.out.println(indent + view.getClass().getName() + id
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            // An id with no resource entry, such as one from generateViewId, is printed in hex
            // instead.
            return Integer.toHexString(view.getId());
        }
    }
}
