/*
 * Builds the splash screen, advances the main looper's clock so its delayed hand-off runs, then
 * builds whatever activity the splash started from that same intent, so the landing screen
 * receives the same extras. The landing screen is drawn from its decor view into a bitmap, which
 * gives real pixels only under native graphics mode.
 */
package nfs.borderlight.wallpaper.borderlightlivewallpaper;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric from its launcher, SplashActivity, lets the 3 s splash pass,
 * prints the screen it lands on and saves a PNG of it under target/. Run by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // idleFor moves the clock forward three seconds and runs the tasks due in that time; a
        // longer splash delay would leave next null.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> screenClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window so the decor view is laid out; at width or height zero,
        // createBitmap would throw.
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().visible().get();

        String name = screen.getClass().getSimpleName();
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or the stream cannot open.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Landed on " + name + "; screen saved as target/" + name + ".png");
    }
}
