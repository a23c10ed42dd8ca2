/*
 * Starts a local stub server, then resolves the manifest's launcher activity, builds it through
 * its lifecycle, lets the main looper run, and captures the result. The visible view tree is
 * printed as an indented outline, and the decor view is rendered to a PNG. The server runs only
 * for the span of show() and is stopped even when capturing fails.
 */
package com.obtevo.shogilive.sub2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import stubserver.StubServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: starts the local replacement server, then Robolectric creates MainApplication
 * and the manifest's launcher activity, as Android does; prints what the screen shows and writes
 * target/screenshots/launch.png. Not matched by Surefire's default includes: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StubServer server = new StubServer(new File("stubs/server/data"), new File("target/stub-keys"));
        // Started before show() so the server is already listening when the activity is built.
        server.start();
        try {
            show();
        } finally {
            server.stop();
        }
    }

    private void show() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.obtevo.shogilive.sub2");
        // Takes the first match; with no launcher entry, get(0) throws and the test fails.
        String launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        // asSubclass throws ClassCastException if the resolved launcher class is not an Activity.
        Class<? extends android.app.Activity> type = Class.forName(launcher).asSubclass(android.app.Activity.class);
        try (ActivityController<? extends android.app.Activity> controller = Robolectric.buildActivity(type).setup()) {
            // Twenty rounds of idle plus a 100 ms sleep give at least 2 seconds for main-thread
            // work and background results posted back to it before the screen is read.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            View root = controller.get().getWindow().getDecorView();
            System.out.println("=== " + launcher + " (application " + controller.get().getApplication().getClass().getName() + ")");
            dump(root, 0);
            File dir = new File("target/screenshots");
            dir.mkdirs();
            File png = new File(dir, "launch.png");
            // The bitmap takes the laid-out decor size; the configured 360×640 dp at xhdpi's
            // factor of 2 is a 720×1280 pixel screen.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== screenshot: " + png.getAbsolutePath());
        }
    }

    private static void dump(View v, int depth) {
        // Views that are INVISIBLE or GONE are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each depth level adds two spaces of indent.
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry, such as generated ones, throw NotFoundException and
                // are printed in hex instead.
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}
