/*
 * Drives a real BorderLightEngine under Robolectric with native graphics, drawing onto a
 * BitmapSurfaceHolder and running the main looper by hand. setUp calls the engine's lifecycle
 * methods in order, then backdates startTime so frames draw at full width. The tests check the
 * drawn border, a live notch change, the locked and unlocked image looks, and that hiding stops
 * the frame loop.
 */
package nfs.borderlight.wallpaper.borderlightlivewallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import nfs.borderlight.wallpaper.borderlightlivewallpaper.service.BorderLightWallpaperService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BorderLightWallpaperServiceTest {
    private BorderLightWallpaperService service;
    private BorderLightWallpaperService.BorderLightEngine engine;
    private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder(600, 1000);

    @Before
    public void setUp() {
        service = Robolectric.buildService(BorderLightWallpaperService.class).create().get();
        engine = (BorderLightWallpaperService.BorderLightEngine) service.onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        // Same size as the bitmap, so the border lies on its edges.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 600, 1000);
        // This call resets startTime, so the backdating that follows must come after it.
        engine.onVisibilityChanged(true);
        // as if made visible 2 s ago: past the 0.3 s delay and the 1 s grow-in
        engine.startTime -= 2000000000L;
    }

    /**
     * Runs queued main-looper tasks until one frame is drawn, at most three, since a background
     * load can be queued ahead of the frame task.
     */
    private void drawNextFrame() {
        int frames = holder.frames;
        for (int i = 0; i < 3 && holder.frames == frames; i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
    }

    @Test
    public void visibleEngineDrawsGradientBorderFrameAfterFrame() {
        drawNextFrame();
        BorderWallpaperActivityTest.assertBorderFrame(holder.bitmap);
        drawNextFrame();
        // The first frame posted the second, so frames continue with no further calls.
        assertEquals(2, holder.frames);
    }

    @Test
    public void notchPreferenceChangesNextFrame() {
        drawNextFrame();
        // Without a notch, y 3 at the middle lies in the stroke and y 55 is in the clear middle.
        assertNotEquals(Color.BLACK, holder.bitmap.getPixel(300, 3));
        assertEquals(Color.TRANSPARENT, holder.bitmap.getPixel(300, 55));

        service.getSharedPreferences("nfs.borderlight.wallpaper.borderlightlivewallpaper", Context.MODE_PRIVATE)
                .edit().putBoolean("enablenotch", true).putInt("thiknesssizelockscreen", 50).commit();
        // The listener updates the field at commit, before any frame is drawn.
        assertEquals(50f, engine.lockScreenThickness, 0);
        drawNextFrame();
        // the top edge now dips round the notch, 50 px deep
        assertEquals(Color.BLACK, holder.bitmap.getPixel(300, 3));
        // y 55 now lies in the stroke that runs along the notch's bottom edge at y 49.
        assertEquals(255, Color.alpha(holder.bitmap.getPixel(300, 55)));
        assertNotEquals(Color.BLACK, holder.bitmap.getPixel(300, 55));
    }

    @Test
    public void newBackgroundImageIsDimmedOnLockScreenAndShownAfterUnlock() throws Exception {
        Bitmap image = Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(new File(service.getFilesDir(), "border_light_background.png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        KeyguardManager keyguard = (KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE);
        // Locks the keyguard after setUp, so the engine started unlocked and only these frames see
        // the lock.
        shadowOf(keyguard).setInRestrictedInputMode(true);
        service.getSharedPreferences("nfs.borderlight.wallpaper.borderlightlivewallpaper", Context.MODE_PRIVATE).edit()
                .putBoolean("enableimage", true).putInt("imagevisibilitylocked", 0).putBoolean("newimage", true).commit();

        // The listener queued a load ahead of the frames. While locked, lockK is 0 and visibility
        // 0 scales the white image to black.
        drawNextFrame();
        drawNextFrame();
        assertEquals(Color.BLACK, holder.bitmap.getPixel(300, 500));

        shadowOf(keyguard).setInRestrictedInputMode(false);
        drawNextFrame();
        // as if unlocked 1 s ago: the blend to the unlocked look is over
        engine.unlockTime -= 1000000000L;
        drawNextFrame();
        // Unlocked, visibility defaults to 100, and 50% desaturation leaves white white.
        assertEquals(Color.WHITE, holder.bitmap.getPixel(300, 500));
    }

    @Test
    public void hiddenEngineDrawsNoMoreFrames() {
        drawNextFrame();
        engine.onVisibilityChanged(false);
        // Runs everything left queued; the frame task was removed, so the count stays at one.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, holder.frames);
    }
}
