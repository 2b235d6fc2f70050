/*
 * Lets engine and activity tests run their real drawing code and then read pixels. Every locked
 * canvas draws on one shared ARGB bitmap, and frames tells a test how many frames were started.
 * The other members are no-ops or report the bitmap's size.
 */
package nfs.borderlight.wallpaper.borderlightlivewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Test helper: a SurfaceHolder whose canvas draws on a Bitmap, as Robolectric's holders give no
 * canvas. It counts the frames locked.
 */
class BitmapSurfaceHolder implements SurfaceHolder {
    final Bitmap bitmap;
    int frames;

    BitmapSurfaceHolder(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public Canvas lockCanvas() {
        frames++;
        // A fresh Canvas each time, but all on the same bitmap, so each frame paints over the
        // last.
        return new Canvas(bitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        // Delegates so that dirty-rect locks are counted too.
        return lockCanvas();
    }

    /**
     * Nothing to post: the pixels are already in the bitmap.
     */
    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
    }

    @Override
    public Surface getSurface() {
        return new Surface() {
            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }
        };
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
