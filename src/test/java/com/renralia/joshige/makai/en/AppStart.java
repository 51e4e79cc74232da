package com.renralia.joshige.makai.en;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import com.renralia.joshige.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as a phone's launcher would, with Robolectric as the host.
 * Starts the stand-in server, launches LogoActivity (its Application is App), runs the main looper,
 * follows each activity the app starts, prints each screen reached with a screenshot under
 * target/screens/, and stops at the first screen that waits for the user or after a time limit.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Upper bound on the whole run in wall-clock time.
     */
    private static final long LIMIT_MILLIS = 60_000;
    /**
     * Quiet period with no new screen or dialog after which the run stops as waiting for the user.
     */
    private static final long WAITING_MILLIS = 8_000;

    /**
     * Counter used for screenshot file prefixes, for example 01-LogoActivity.png and then 02-….
     */
    private int screens = 0;

    @Test
    public void start() throws Exception {
        StandInServer.start(18080);
        try {
            run();
        } finally {
            StandInServer.stop();
        }
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A launcher-style intent (ACTION_MAIN with CATEGORY_LAUNCHER), so LogoActivity starts as
        // it would from the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LogoActivity.class.getName());
        ActivityController<? extends Activity> current = show(Robolectric.buildActivity(LogoActivity.class, launcher));
        // Remembers the last dialog reported, so the same dialog neither prints again nor keeps
        // resetting the quiet timer.
        Dialog shownDialog = null;
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (System.currentTimeMillis() - start < LIMIT_MILLIS) {
            // The host's part: run what is due on the main looper, give background tasks time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Real time in which background threads can make progress between looper steps.
            Thread.sleep(20);
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents for other packages, such as a browser or a mail app, are still taken from
            // the queue but are otherwise ignored.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> previous = current;
                // Drawn only when it is left: a drawing by hand stops the screen's own animations here.
                screenshot(previous.get());
                // The new screen is fully set up before the previous one is paused and stopped.
                current = show(Robolectric.buildActivity(type, next));
                previous.pause().stop();
                if (previous.get().isFinishing()) {
                    // Only a screen that called finish is destroyed; any other stays stopped, and
                    // the loop never returns to it.
                    previous.destroy();
                }
                quietSince = System.currentTimeMillis();
                continue;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                shownDialog = dialog;
                System.out.println("  dialog on " + current.get().getClass().getSimpleName());
                quietSince = System.currentTimeMillis();
            }
            // For example, if no screen changes and no dialog appears for more than 8 seconds, the
            // final screen is captured and the run ends.
            if (System.currentTimeMillis() - quietSince > WAITING_MILLIS) {
                System.out.println("Waiting for the user on " + current.get().getClass().getSimpleName());
                screenshot(current.get());
                return;
            }
        }
        // Reaching the time limit ends the run without a screenshot of the last screen.
        System.out.println("Time limit reached on " + current.get().getClass().getSimpleName());
    }

    private ActivityController<? extends Activity> show(ActivityController<? extends Activity> controller) throws Exception {
        // setup takes the activity through create, start and resume and makes it visible.
        controller.setup();
        // Lets work the screen posted during setup run before the screen is reported.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        System.out.println("Screen: " + controller.get().getClass().getSimpleName());
        return controller;
    }

    private void screenshot(Activity activity) throws Exception {
        View view = activity.getWindow().getDecorView();
        // A view that has not been laid out has no size, and Bitmap.createBitmap rejects a zero
        // width or height.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Holds the code reported by the callback; -1 means the callback has not run yet.
        int[] result = {-1};
        // The callback is posted to the main looper, so the idle on the next line is what delivers
        // it.
        PixelCopy.request(activity.getWindow(), bitmap, code -> result[0] = code, new Handler(Looper.getMainLooper()));
        ShadowLooper.idleMainLooper();
        // Covers both a failed copy and a callback that never ran.
        if (result[0] != PixelCopy.SUCCESS) {
            return;
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot " + file.getPath());
    }
}
