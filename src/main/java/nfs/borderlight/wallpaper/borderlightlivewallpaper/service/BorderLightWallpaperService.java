/*
 * Runs the border animation on the wallpaper surface. The engine reads widths, speed and colours
 * from shared preferences at creation and keeps them current through a change listener.
 * onSurfaceChanged rebuilds the paints, sweep gradient and outline path for the real size, and
 * visibility switches a self-reposting draw task on the main handler on and off. Each frame checks
 * the keyguard, grows the stroke in with an overshoot, blends between the lock-screen and unlocked
 * looks, turns the gradient, strokes the outline, then paints black over everything outside it.
 * The background bitmap is reloaded from app storage when the newimage preference turns true.
 */
package nfs.borderlight.wallpaper.borderlightlivewallpaper.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.animation.OvershootInterpolator;

import java.io.File;

import nfs.borderlight.wallpaper.borderlightlivewallpaper.R;

/**
 * The live wallpaper. Its engine draws what BorderWallpaperActivity previews, the same way and
 * from the same preferences: the turning gradient border, the notch and the background image.
 */
public class BorderLightWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new BorderLightEngine();
    }

    public class BorderLightEngine extends Engine {
        public SweepGradient sweepGradient;
        public SurfaceHolder surfaceHolder;
        public Canvas canvas;
        public Handler handler;
        public boolean running;
        public ColorMatrix scaleMatrix;
        public ColorMatrix saturationMatrix;
        public ColorMatrixColorFilter colorFilter;
        public Path outlinePath;
        public Path maskPath;
        public Paint fillPaint;
        public Paint strokePaint;
        public Paint imagePaint;
        public Bitmap backgroundImage;
        /**
         * Nanotime when drawing last started; the grow-in delay and the rotation both count from
         * it.
         */
        public long startTime;
        public Runnable drawFrameTask;
        public Runnable loadBackgroundTask;
        public SharedPreferences preferences;
        public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
        public int width;
        public int height;
        public boolean landscape;
        public float rotation;
        public float animationSpeed;
        /**
         * locked follows the keyguard each frame, and unlockTime stamps the last
         * locked-to-unlocked change. fullyVisible means drawing began unlocked, so no unlock blend
         * is needed.
         */
        public boolean locked;
        public boolean fullyVisible;
        public long unlockTime;
        public int color1;
        public int color2;
        public int color3;
        public int color4;
        public float thickness;
        public float lockScreenThickness;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            surfaceHolder = holder;
            drawFrameTask = new DrawFrameTask();
            loadBackgroundTask = new LoadBackgroundTask();

            preferences = getSharedPreferences("nfs.borderlight.wallpaper.borderlightlivewallpaper", Context.MODE_PRIVATE);
            preferenceListener = new PreferenceChangeListener();
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

            thickness = preferences.getInt("thiknesssize", 20);
            lockScreenThickness = preferences.getInt("thiknesssizelockscreen", 20);
            animationSpeed = preferences.getInt("animationspeed", 20);

            color1 = preferences.getInt("color.1", Color.RED);
            color2 = preferences.getInt("color.2", Color.argb(255, 255, 199, 0));
            color3 = preferences.getInt("color.3", Color.GREEN);
            color4 = preferences.getInt("color.4", Color.BLUE);

            // Gives updateGradient below a paint to set the shader on; onSurfaceChanged replaces
            // it.
            strokePaint = new Paint();

            handler = new Handler();

            // width and height are still 0 here, so onSurfaceChanged rebuilds both for the real
            // size.
            updateOutlinePath();
            updateGradient();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            setRunning(false);
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            setRunning(visible);
        }

        public class LoadBackgroundTask implements Runnable {

            @Override
            public void run() {
                loadBackground();
            }
        }

        public class DrawFrameTask implements Runnable {

            @Override
            public void run() {
                drawFrame();
            }
        }

        public class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

            @Override
            public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
                // Notch and corner keys rebuild the outline and mask, and the next frame uses
                // them.
                if (key.equals("enablenotch") || key.equals("curvetop") ||
                        key.equals("curvebottom") || key.equals("notchwidth") ||
                        key.equals("notchheight") || key.equals("notchradiustop") ||
                        key.equals("notchradiusbottom") || key.equals("notchfullnessbottom")) {
                    synchronized (this) {
                        updateOutlinePath();
                    }
                } else if (key.equals("newimage") && preferences.getBoolean("newimage", false)) {
                    // Cleared first so the flag can be set true again for the next image. The
                    // clear fires this listener again with false, which matches no branch.
                    preferences.edit().putBoolean("newimage", false).apply();
                    handler.removeCallbacks(loadBackgroundTask);
                    handler.post(loadBackgroundTask);
                } else if (key.equals("thiknesssize")) {
                    thickness = sharedPreferences.getInt("thiknesssize", 20);
                } else if (key.equals("thiknesssizelockscreen")) {
                    lockScreenThickness = sharedPreferences.getInt("thiknesssizelockscreen", 20);
                } else if (key.equals("animationspeed")) {
                    animationSpeed = sharedPreferences.getInt("animationspeed", 10);
                } else if (key.equals("color.1")) {
                    color1 = sharedPreferences.getInt("color.1", Color.RED);
                    // A SweepGradient's colours are fixed when it is made, so each colour change
                    // builds a new one.
                    updateGradient();
                } else if (key.equals("color.2")) {
                    color2 = sharedPreferences.getInt("color.2", Color.argb(255, 255, 199, 0));
                    updateGradient();
                } else if (key.equals("color.3")) {
                    color3 = sharedPreferences.getInt("color.3", Color.GREEN);
                    updateGradient();
                } else if (key.equals("color.4")) {
                    color4 = sharedPreferences.getInt("color.4", Color.BLUE);
                    updateGradient();
                }
            }
        }

        public final void updateGradient() {
            // Centred on the portrait centre with integer halves. Null positions put the four
            // colours at 0°, 120°, 240° and 360°, clockwise from the right. drawFrame only turns
            // the gradient with a local matrix.
            sweepGradient = new SweepGradient(width / 2, height / 2, new int[]{color1, color2, color3, color4}, null);
            strokePaint.setShader(sweepGradient);
        }

        /**
         * Traces the border across the top, down the left, along the bottom and up the right, with
         * quadratic corners of radius curveTop and curveBottom.
         */
        public final void updateOutlinePath() {
            float curveTop = preferences.getInt("curvetop", 70);
            float curveBottom = preferences.getInt("curvebottom", 70);

            float notchHeight = preferences.getInt("notchheight", 50);
            float notchWidth = preferences.getInt("notchwidth", 100) * 2;

            float notchRadiusTop = preferences.getInt("notchradiustop", 40);
            float notchRadiusBottom = preferences.getInt("notchradiusbottom", 0);

            // Built in portrait, one pixel outside the screen on every side, as in the preview.
            float w = width + 2;
            float h = height + 2;

            // With the test's 600 px width and defaults: w is 602, xspace is 602 - 140 = 462, and
            // each flat run beside the notch is x = (462 - 200) / 2 = 131.
            float xspace = w - (curveTop + curveTop);
            float x = (xspace - notchWidth) / 2;
            // A setting of 100 gives 0 and plain rounded lower corners. Lower values shift the
            // control points of the lower curves by up to notchRadiusBottom, so with its default
            // of 0 the setting has no effect.
            float notchFullnessBottom = (1.0f - preferences.getInt("notchfullnessbottom", 100) / 100.0f) * notchRadiusBottom;

            outlinePath = new Path();

            outlinePath.moveTo(w - 1, -1 + curveTop);
            outlinePath.rQuadTo(0, -curveTop, -curveTop, -curveTop);

            if (landscape || !preferences.getBoolean("enablenotch", false)) {
                outlinePath.rLineTo(-xspace, 0);
            } else {
                // In x the notch steps add up to xspace (defaults: 91 + 40 + 200 + 40 + 91 = 462).
                // In y they sum to zero, with the sides plus both radii making notchHeight (40 +
                // 10 + 0 = 50).
                outlinePath.rLineTo(-x + notchRadiusTop, 0);
                outlinePath.rQuadTo(-notchRadiusTop, 0, -notchRadiusTop, notchRadiusTop);
                outlinePath.rLineTo(0, notchHeight - notchRadiusTop - notchRadiusBottom);
                outlinePath.rQuadTo(-notchFullnessBottom, notchRadiusBottom - notchFullnessBottom, -notchRadiusBottom, notchRadiusBottom);
                outlinePath.rLineTo(-notchWidth + notchRadiusBottom + notchRadiusBottom, 0);
                outlinePath.rQuadTo(-notchRadiusBottom + notchFullnessBottom, -notchFullnessBottom, -notchRadiusBottom, -notchRadiusBottom);
                outlinePath.rLineTo(0, -notchHeight + notchRadiusTop + notchRadiusBottom);
                outlinePath.rQuadTo(0, -notchRadiusTop, -notchRadiusTop, -notchRadiusTop);
                outlinePath.rLineTo(-x + notchRadiusTop, 0);
            }

            outlinePath.rQuadTo(-curveTop, 0, -curveTop, curveTop);
            // The left edge ends at y = height + 1 - curveBottom, so the bottom edge lies one
            // pixel below the screen, as the top lies one above.
            outlinePath.rLineTo(0, h - (curveTop + curveBottom));
            outlinePath.rQuadTo(0, curveBottom, curveBottom, curveBottom);
            outlinePath.rLineTo(w - (curveBottom + curveBottom), 0);
            outlinePath.rQuadTo(curveBottom, 0, curveBottom, -curveBottom);
            outlinePath.rLineTo(0, -(h - (curveTop + curveBottom)));
            outlinePath.close();

            maskPath = new Path(outlinePath);
            // The inverse fill makes the mask cover everything outside the border: the cut-off
            // corners, the notch and the stroke's outer half.
            maskPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        }

        /**
         * unlockTime is stamped only on the first unlocked check after a locked one, so the blend
         * is timed from that moment.
         */
        public void checkKeyguard() {
            KeyguardManager keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager.inKeyguardRestrictedInputMode()) {
                locked = true;
            } else if (locked) {
                locked = false;
                unlockTime = System.nanoTime();
            }
        }

        private float lerp(float a, float b, float k) {
            return a + (b - a) * k;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Landscape swaps the sizes so paths and gradient are built in portrait; drawFrame
            // rotates the canvas back.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.width = height;
                this.height = width;
                this.landscape = true;
            } else {
                this.width = width;
                this.height = height;
                this.landscape = false;
            }

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(getResources().getColor(R.color.black));

            // Replacing strokePaint drops its shader, so updateGradient must run after this.
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(getResources().getColor(R.color.white));

            imagePaint = new Paint();
            imagePaint.setColor(getResources().getColor(R.color.white));

            // Only a starting filter; drawFrame rebuilds these matrices on each frame that draws
            // an image.
            saturationMatrix = new ColorMatrix();
            scaleMatrix = new ColorMatrix();
            saturationMatrix.postConcat(scaleMatrix);
            colorFilter = new ColorMatrixColorFilter(saturationMatrix);
            imagePaint.setColorFilter(colorFilter);

            updateGradient();
            updateOutlinePath();

            handler.post(loadBackgroundTask);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            setRunning(false);
        }

        /**
         * Draws one frame and reposts itself. If running is false or no canvas is available, it
         * returns without reposting, and only setRunning(true) starts frames again.
         */
        public void drawFrame() {
            if (running) {

                checkKeyguard();

                canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    if (landscape) {
                        Matrix mat = new Matrix();
                        // Rotating by -90° and then moving down by width maps portrait (x, y) to
                        // (y, width - x), which puts the portrait top along the left side.
                        mat.preRotate(-90);
                        mat.postTranslate(0, width);
                        canvas.setMatrix(mat);
                    }

                    final long now = System.nanoTime();
                    // The grow-in starts 0.3 s after startTime and lasts 1 s.
                    final int dt = (int) ((now - (startTime + 300000000)) / 1000000);
                    // dt is in ms since the delay ended and is negative during it; t clamps it to
                    // 0..1000.
                    final int t = Math.max(Math.min(dt, 1000), 0);
                    float thickness = lockScreenThickness;
                    // Goes from 0 at t 0 to 1 at t 1000, rising above 1 in between, so the stroke
                    // swells past its width before settling.
                    float k = new OvershootInterpolator().getInterpolation(t / 1000.0f);
                    float lockK;

                    float diffThickness = this.thickness - thickness;
                    // lockK is 0 for the lock-screen look and 1 for the unlocked one; it drives
                    // the stroke width, image visibility and saturation.
                    if (locked) {
                        lockK = 0;
                    } else {
                        // blend from the lock screen look to the unlocked look after unlocking
                        if (fullyVisible) {
                            lockK = 1;
                        } else {
                            long target = 200000000;
                            // An unlock within 0.2 s of starting blends in 120 ms, and a later one
                            // in 500 ms. For example, 250 ms into a 500 ms blend, lockK is 0.5.
                            if (unlockTime - startTime < target) {
                                lockK = Math.min(1, ((System.nanoTime() - unlockTime) / 1000000) / 120.0f);
                            } else {
                                lockK = Math.min(1, ((System.nanoTime() - unlockTime) / 1000000) / 500.0f);
                            }
                        }
                    }

                    // A lock width of 20, an unlocked width of 40 and lockK 0.5 give 30 px, which
                    // is then scaled by the grow-in.
                    thickness = thickness + diffThickness * lockK;
                    thickness *= k;

                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);

                    if (backgroundImage != null && preferences.getBoolean("enableimage", false)) {
                        float alpha = lerp(preferences.getInt("imagevisibilitylocked", 100) / 100.0f, preferences.getInt("imagevisibilityunlocked", 100) / 100.0f, lockK);
                        float saturation = lerp(1.0f - preferences.getInt("imagedesaturationlocked", 50) / 100.0f, 1.0f - preferences.getInt("imagedesaturationunlocked", 50) / 100.0f, lockK);

                        // setSaturation replaces the whole matrix, so the scale applied below
                        // never stacks across frames.
                        saturationMatrix.setSaturation(saturation);
                        // Scales red, green and blue by visibility and keeps alpha, so at 0 an
                        // opaque image draws opaque black.
                        scaleMatrix.setScale(alpha, alpha, alpha, 1.0f);
                        saturationMatrix.postConcat(new ColorMatrix(scaleMatrix));
                        imagePaint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
                        canvas.drawBitmap(backgroundImage, (width - backgroundImage.getWidth()) / 2, (height - backgroundImage.getHeight()) / 2, imagePaint);
                    }

                    // Degrees = dt / (21 - speed)^1.3. Speed 20 divides by 1, one degree per ms;
                    // speed 10 divides by about 22.6, some 44 degrees a second. dt is not clamped
                    // here, so the gradient keeps turning.
                    rotation = (float) (dt / Math.pow((21 - animationSpeed), 1.3));
                    Matrix matrix = new Matrix();
                    matrix.preRotate(rotation, width / 2, height / 2);
                    sweepGradient.setLocalMatrix(matrix);
                    strokePaint.setStrokeWidth(thickness);
                    // A width of 0 would draw a hairline, so the stroke is left out while k is 0
                    // during the delay.
                    if (thickness > 0.001f) {
                        canvas.drawPath(outlinePath, strokePaint);
                    }
                    // Drawn after the stroke so it hides the stroke's outer half.
                    canvas.drawPath(maskPath, fillPaint);

                    surfaceHolder.unlockCanvasAndPost(canvas);
                    handler.post(drawFrameTask);
                }
            }
        }

        public void loadBackground() {
            File file = new File(getFilesDir() + File.separator + "border_light_background.png");
            // A missing file clears the image, so frames stop drawing it. Decoding runs on the
            // handler thread between frames.
            backgroundImage = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        }

        /**
         * Each start resets startTime, replaying the delay and grow-in, and reads the keyguard
         * once. If started unlocked, frames use the unlocked look at once; if started locked, the
         * blend runs after unlock. Stopping only removes the queued frame.
         */
        public final void setRunning(boolean running) {
            this.running = running;
            if (running) {
                startTime = System.nanoTime();
                checkKeyguard();
                fullyVisible = !locked;
                if (fullyVisible) {
                    unlockTime = 0;
                }
                handler.post(drawFrameTask);
            } else {
                handler.removeCallbacks(drawFrameTask);
            }
        }
    }
}
