/*
 * Drives a start-up under Robolectric the way a launcher would. The launcher intent opens the
 * splash, the main looper is idled past the splash delay, and the activity the splash started is
 * then built. The main screen gets two seconds of real sleeps interleaved with looper idling so
 * its buttons can appear. Their labels are then printed, and save renders the window's decor view
 * into a PNG before and after the content is scrolled.
 */
package com.dravezo.rasul_allah;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as a launcher would, prints the main screen's buttons and saves a screenshot of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.knowSounds();
        Context context = RuntimeEnvironment.getApplication();
        Activity splash = Host.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).get();
        // MainScreenTest shows the splash starts the main screen only after about 2150 ms, so 2200
        // ms is enough for the next line to find a started intent instead of null.
        ShadowLooper.idleMainLooper(2200, TimeUnit.MILLISECONDS);
        Activity main = Host.start(shadowOf(splash).getNextStartedActivity()).get();
        // The button reveal runs on a thread that really sleeps, so wall-clock sleeps alternate
        // with looper idling: 20 rounds of 100 ms give it two seconds of each.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        for (int id : new int[] {R.id.btn_read_about_mohamed, R.id.btn_level, R.id.btn_ask_random, R.id.btn_rate_app, R.id.btn_about})
            System.out.println(((TextView) main.findViewById(id)).getText());
        save(main, "target/main-screen.png");
        // On a small screen the last buttons are reached by scrolling the content.
        ((View) main.findViewById(R.id.btn_about).getParent().getParent()).scrollTo(0, 1000);
        // Runs the work the scroll posted before the second capture.
        ShadowLooper.idleMainLooper();
        save(main, "target/main-screen-scrolled.png");
    }

    static void save(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out width and height, so the view must already be
        // measured; the PNG is written at full quality.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
