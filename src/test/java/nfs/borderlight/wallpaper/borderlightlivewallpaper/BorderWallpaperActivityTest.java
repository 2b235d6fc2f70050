/*
 * Tests BorderWallpaperActivity's own drawing on a BitmapSurfaceHolder, handed in through its
 * surfaceHolder field and sized by calling surfaceChanged, and checks the intents its two buttons
 * start. assertBorderFrame is shared with the engine test, so the preview and the wallpaper are
 * held to the same frame.
 */
package nfs.borderlight.wallpaper.borderlightlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import nfs.borderlight.wallpaper.borderlightlivewallpaper.service.BorderLightWallpaperService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BorderWallpaperActivityTest {
    private BorderWallpaperActivity activity;
    private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder(600, 1000);

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(BorderWallpaperActivity.class);
        // Replaces the activity's surface holder before surfaceChanged so frames go to the test
        // bitmap.
        activity.surfaceHolder = holder;
        activity.surfaceChanged(holder, 0, 600, 1000);
        // as if started 2 s ago: past the 0.3 s delay and the 1 s grow-in
        activity.startTime -= 2000000000L;
    }

    /** Checks a frame: the gradient stroke on the border, black corners, a clear middle. */
    static void assertBorderFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        // y 3 and height - 4 both sit in the visible inner half of a 20 px stroke, which runs
        // about 10 px in from an edge one pixel off screen.
        int top = frame.getPixel(width / 2, 3);
        int bottom = frame.getPixel(width / 2, height - 4);
        assertEquals(255, Color.alpha(top));
        assertNotEquals(Color.BLACK, top);
        assertNotEquals(Color.BLACK, bottom);
        // The sweep gradient gives different colours at top centre and bottom centre.
        assertNotEquals(top, bottom);
        // The corners are outside the rounded outline, so the mask paints them black.
        assertEquals(Color.BLACK, frame.getPixel(0, 0));
        assertEquals(Color.BLACK, frame.getPixel(width - 1, height - 1));
        assertEquals(Color.TRANSPARENT, frame.getPixel(width / 2, height / 2));
    }

    @Test
    public void frameDrawsGradientBorderAndFollowsColourChange() {
        activity.drawFrame();
        assertBorderFrame(holder.bitmap);

        SharedPreferences.Editor editor = activity.getSharedPreferences("nfs.borderlight.wallpaper.borderlightlivewallpaper", Context.MODE_PRIVATE).edit();
        for (int i = 1; i <= 4; i++) {
            // Commits each key so the activity sees every change before the next drawFrame.
            editor.putInt("color." + i, Color.WHITE).commit();
        }
        activity.drawFrame();
        // the gradient turns with time; with all four colours white every border pixel is white
        assertEquals(Color.WHITE, holder.bitmap.getPixel(300, 3));
        assertEquals(Color.WHITE, holder.bitmap.getPixel(300, 996));
        assertEquals(Color.WHITE, holder.bitmap.getPixel(3, 500));
        assertEquals(Color.WHITE, holder.bitmap.getPixel(596, 500));

        editor.putInt("thiknesssizelockscreen", 50).commit();
        // The field is updated by the commit alone, without drawing a frame.
        assertEquals(50f, activity.lockScreenThickness, 0);
    }

    @Test
    public void buttonsOpenSettingsAndLiveWallpaperChooser() {
        assertEquals(SettingsActivity.class.getName(), LaunchTest.clickAndGetStarted(activity, R.id.btnSettings).getComponent().getClassName());

        // The set-wallpaper button opens the system live wallpaper chooser with this app's service
        // preselected.
        Intent chooser = LaunchTest.clickAndGetStarted(activity, R.id.btnSetWall);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(activity, BorderLightWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }
}
