/*
 * Drives the launcher activity in Robolectric against a test forum server and records what it
 * shows. It builds the activity from the manifest's launch intent, waits for the progress view to
 * disappear, and prints the title and every visible text. Then it renders the window to a PNG and
 * returns its width and height. The server is stopped whatever happens.
 */
package com.homemade.protein.shake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import forumserver.ForumServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;

/**
 * Launches the manifest's launcher activity, waits for its screen to load, prints the texts it
 * shows and writes a screenshot.
 */
public final class Screenshots {

    public static int[] launchAndCapture(File out) throws Exception {
        String theme = System.getProperty("theme");
        // An unset or empty theme property keeps the settings' colour.
        if (theme != null && !theme.isEmpty()) {
            // Set before the activity is built, so it is in place when the screen is created.
            TestForum.app().configManager.config.PrimaryBgColor = theme;
        }
        ForumServer server = TestForum.startServer();
        try {
            Intent launch = TestForum.app().getPackageManager().getLaunchIntentForPackage(TestForum.app().getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // setup() drives the activity through create, start and resume until it is visible.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // The launcher's layout must contain R.id.progress.
            final View progress = activity.findViewById(R.id.progress);
            TestForum.waitFor(() -> progress.getVisibility() == View.GONE);
            View root = activity.getWindow().getDecorView();
            System.out.println("title: " + activity.getTitle());
            printTexts(root);
            // Sized from the decor view's laid-out width and height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // Images start fading in at their first draw: let the clock run to the fade's end.
            root.draw(new Canvas(bitmap));
            // Runs the main-looper tasks due within one second of simulated time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            root.draw(new Canvas(bitmap));
            try (OutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            return new int[] {bitmap.getWidth(), bitmap.getHeight()};
        } finally {
            // Runs on success and on any exception, so no server is left running.
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. Buttons are TextViews, so their labels print too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
