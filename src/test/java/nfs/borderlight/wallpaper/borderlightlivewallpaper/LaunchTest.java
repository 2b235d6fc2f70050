/*
 * Checks the app's start path: the splash waits three seconds, starts the main screen and
 * finishes, and the main screen's buttons start the preview and the grid. clickAndGetStarted is
 * shared with BorderWallpaperActivityTest.
 */
package nfs.borderlight.wallpaper.borderlightlivewallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensMainScreenAfterThreeSecondsAndFinishes() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

        // At 2.5 s, before the three-second delay, no activity has started and the splash is not
        // finishing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenButtonsOpenPreviewAndGrid() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        assertEquals(BorderWallpaperActivity.class.getName(), clickAndGetStarted(main, R.id.btnBorderLight).getComponent().getClassName());
        assertEquals(WallpaperListActivity.class.getName(), clickAndGetStarted(main, R.id.btnWallpapers).getComponent().getClassName());
    }

    /**
     * Clicks a view by id and pops the intent it started from Robolectric's record, so successive
     * calls see successive intents; the result is null if nothing started.
     */
    static Intent clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
