/*
 * Checks the wallpaper grid and the preview it opens. One test lays out the grid, compares the
 * positions of the first three tiles to confirm two columns, and checks that tapping a tile sends
 * its position as the "CustomWallpaper" extra. The other builds the preview directly for positions
 * 0 and 1, renders its view to a bitmap and compares a pixel of the top border with the first
 * colour of the matching WALLPAPER_COLORS row.
 */
package nfs.borderlight.wallpaper.borderlightlivewallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import nfs.borderlight.wallpaper.borderlightlivewallpaper.adapter.BorderWallpaperAdapter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperListActivityTest {

    @Test
    public void gridLaysOutTwoColumnsAndTapOpensPreviewOfThatTile() {
        // visible() and the idle that follows let the RecyclerView lay out its children; before
        // that getChildAt returns null.
        WallpaperListActivity activity = Robolectric.buildActivity(WallpaperListActivity.class).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.recyclerViewWall);
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        View third = grid.getChildAt(2);
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() > first.getLeft());
        // With two columns, tile 0 and tile 1 share the first row and tile 2 wraps under tile 0;
        // with three or more columns, tile 2 would stay on the first row and the next check fails.
        assertEquals(first.getLeft(), third.getLeft());
        assertTrue(third.getTop() > first.getTop());

        third.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomWallpaperViewActivity.class.getName(), started.getComponent().getClassName());
        // Index 2 matches the third child only while the grid is unscrolled and starts at position
        // 0.
        assertEquals(2, started.getIntExtra("CustomWallpaper", -1));
    }

    /** The colour of the preview's top border at the middle of the screen. */
    private int previewTopBorder(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomWallpaperViewActivity.class)
                .putExtra("CustomWallpaper", position);
        View view = Robolectric.buildActivity(CustomWallpaperViewActivity.class, intent).setup().visible().get()
                .findViewById(R.id.customTextView);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, 12);
    }

    /**
     * Each channel may differ by up to 39; for example, an expected red of 18 accepts an actual 50
     * (gap 32) but rejects 60 (gap 42).
     */
    private static void assertNear(int expected, int actual) {
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    @Test
    public void previewDrawsThePickedWallpapersGradient() {
        int first = previewTopBorder(0);
        int second = previewTopBorder(1);
        assertNear(BorderWallpaperAdapter.WALLPAPER_COLORS[0][0], first);
        assertNear(BorderWallpaperAdapter.WALLPAPER_COLORS[1][0], second);
        // Fails if the preview ignores the extra and draws the same border for every position.
        assertNotEquals(first, second);
    }
}
