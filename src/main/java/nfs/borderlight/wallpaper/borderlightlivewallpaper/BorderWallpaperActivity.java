/*
 * Previews an animated border-light effect on a SurfaceView: a rotating four-colour sweep gradient
 * is stroked along a rounded screen outline, with an optional notch, and everything outside that
 * outline is painted black over an optional background image. Settings are read from shared
 * preferences in onCreate and kept current by a change listener that rebuilds the outline path or
 * the gradient. Surface callbacks set the dimensions and paints, and drawFrame reposts itself on
 * the handler, so frames keep coming while running is true and the surface exists. Stroke
 * thickness grows in with an overshoot and blends between lock-screen and unlocked values using
 * keyguard state.
 */
package nfs.borderlight.wallpaper.borderlightlivewallpaper;

import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;

import nfs.borderlight.wallpaper.borderlightlivewallpaper.service.BorderLightWallpaperService;

public class BorderWallpaperActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    /**
     * Rebuilt by updateGradient; drawFrame rotates it each frame through its local matrix.
     */
    public SweepGradient sweepGradient;
    private SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public Canvas canvas;
    public Handler handler;
    public boolean running;
    /**
     * Identity matrices at first; drawFrame sets saturation and brightness into them for the
     * background image.
     */
    public ColorMatrix scaleMatrix;
    public ColorMatrix saturationMatrix;
    public ColorMatrixColorFilter colorFilter;
    public Path outlinePath;
    public Path maskPath;
    public Paint fillPaint;
    public Paint strokePaint;
    public Paint imagePaint;
    /**
     * Null when no saved background file exists, so drawFrame skips the image.
     */
    public Bitmap backgroundImage;
    /**
     * nanoTime taken by setRunning; the grow-in and rotation are timed from it.
     */
    public long startTime;
    public Runnable drawFrameTask;
    public Runnable loadBackgroundTask;
    public SharedPreferences preferences;
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * Portrait-oriented size: surfaceChanged swaps the surface's sides in landscape, and drawFrame
     * rotates the canvas to match.
     */
    public int width;
    public int height;
    public boolean landscape;
    public float rotation;
    public float animationSpeed;
    public boolean locked;
    /**
     * True when the keyguard was off at setRunning, so the unlocked look shows at once with no
     * blend.
     */
    public boolean fullyVisible;
    /**
     * nanoTime at which checkKeyguard last saw the keyguard clear; zero when fullyVisible.
     */
    public long unlockTime;
    public int color1;
    public int color2;
    public int color3;
    public int color4;
    public float thickness;
    /**
     * Stroke width while locked; drawFrame blends it toward thickness after unlock.
     */
    public float lockScreenThickness;
    private ImageButton btnBack, btnSettings;
    private Button btnSetWall;

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_border_wallpaper);

        loadAdMobInter();

        surfaceView = findViewById(R.id.surfaceView);
        btnSetWall = findViewById(R.id.btnSetWall);

        btnBack = findViewById(R.id.btnBack);
        btnSettings = findViewById(R.id.btnSettings);

        // Both tasks are made first because setRunning posts drawFrameTask.
        drawFrameTask = new DrawFrameTask();
        loadBackgroundTask = new LoadBackgroundTask();
        try {
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            preferences = getSharedPreferences("nfs.borderlight.wallpaper.borderlightlivewallpaper", Context.MODE_PRIVATE);
            preferenceListener = new PreferenceChangeListener(this);
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

            // Stored ints become floats; the defaults apply until the settings screen writes
            // values.
            thickness = preferences.getInt("thiknesssize", 20);
            lockScreenThickness = preferences.getInt("thiknesssizelockscreen", 20);
            animationSpeed = preferences.getInt("animationspeed", 20);

            color1 = preferences.getInt("color.1", Color.RED);
            color2 = preferences.getInt("color.2", Color.argb(255, 255, 199, 0));
            color3 = preferences.getInt("color.3", Color.GREEN);
            color4 = preferences.getInt("color.4", Color.BLUE);

            // Needed now because updateGradient below sets a shader on it; surfaceChanged later
            // replaces it.
            strokePaint = new Paint();

            // Must exist before setRunning, which posts to it.
            handler = new Handler();

            // No surface exists yet, so the first posted frame gets no canvas and does not repost;
            // surfaceCreated starts the loop again.
            setRunning(true);

            // width and height are still zero here, so surfaceChanged rebuilds both with real
            // sizes.
            updateOutlinePath();
            updateGradient();

        } catch (Exception e) {
            // A setup failure is only printed; the listeners below are still attached.
            e.printStackTrace();
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        btnSetWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system live-wallpaper picker with this app's wallpaper service
                // preselected.
                final Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(BorderWallpaperActivity.this, BorderLightWallpaperService.class));
                startActivity(intent);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BorderWallpaperActivity.this, SettingsActivity.class));
                // Shows the interstitial only if one has finished loading.
                showInterstitial();
            }
        });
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

        public PreferenceChangeListener(BorderWallpaperActivity activity) {
        }

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
            // These keys change the outline shape, so the path and its mask are rebuilt; the lock
            // is on the listener object.
            if (key.equals("enablenotch") || key.equals("curvetop") ||
                    key.equals("curvebottom") || key.equals("notchwidth") ||
                    key.equals("notchheight") || key.equals("notchradiustop") ||
                    key.equals("notchradiusbottom") || key.equals("notchfullnessbottom")) {
                synchronized (this) {
                    updateOutlinePath();
                }
            } else if (key.equals("newimage") && preferences.getBoolean("newimage", false)) {
                preferences.edit().putBoolean("newimage", false).apply();
                // Drops a pending load so only one runs.
                handler.removeCallbacks(loadBackgroundTask);
                handler.post(loadBackgroundTask);
            } else if (key.equals("thiknesssize")) {
                thickness = sharedPreferences.getInt("thiknesssize", 20);
            } else if (key.equals("thiknesssizelockscreen")) {
                lockScreenThickness = sharedPreferences.getInt("thiknesssizelockscreen", 20);
            } else if (key.equals("animationspeed")) {
                animationSpeed = sharedPreferences.getInt("animationspeed", 10);
            } else if (key.equals("color.1")) {
                // Each colour change replaces the shader on strokePaint.
                color1 = sharedPreferences.getInt("color.1", Color.RED);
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
        // Centred on the portrait centre using integer halves; with null positions the four
        // colours are spread evenly around the circle.
        sweepGradient = new SweepGradient(width / 2, height / 2, new int[]{color1, color2, color3, color4}, null);
        strokePaint.setShader(sweepGradient);
    }

    /**
     * Builds a closed outline one pixel outside the screen on every side: it starts on the right
     * edge below the top-right corner, runs leftward along the top, down the left side, along the
     * bottom and back up the right side.
     */
    public final void updateOutlinePath() {

        float curveTop = preferences.getInt("curvetop", 70);
        float curveBottom = preferences.getInt("curvebottom", 70);

        float notchHeight = preferences.getInt("notchheight", 50);
        // The stored notch width is doubled.
        float notchWidth = preferences.getInt("notchwidth", 100) * 2;

        float notchRadiusTop = preferences.getInt("notchradiustop", 40);
        float notchRadiusBottom = preferences.getInt("notchradiusbottom", 0);

        float w = width + 2;
        float h = height + 2;

        // Straight top span between the two corner curves; for a width of 1080 and curveTop 70, w
        // is 1082 and xspace is 942.
        float xspace = w - (curveTop + curveTop);
        // Top segment on each side of the notch; continuing the example with notchWidth 200, x is
        // (942 - 200) / 2 = 371, and the notch moves add up to exactly -xspace.
        float x = (xspace - notchWidth) / 2;
        // Fullness 100 gives 0, so the lower notch curve's control point sits in the corner;
        // fullness 50 with radius 20 gives 10.
        float notchFullnessBottom = (1.0f - preferences.getInt("notchfullnessbottom", 100) / 100.0f) * notchRadiusBottom;

        outlinePath = new Path();

        outlinePath.moveTo(w - 1, -1 + curveTop);

        // curve top right corner
        outlinePath.rQuadTo(0, -curveTop, -curveTop, -curveTop);

        // In landscape, or with the notch off, the top is one straight line.
        if (landscape || !preferences.getBoolean("enablenotch", false)) {
            outlinePath.rLineTo(-xspace, 0);
        } else {
            // top line
            outlinePath.rLineTo(-x + notchRadiusTop, 0);
            // curve outwards
            outlinePath.rQuadTo(-notchRadiusTop, 0, -notchRadiusTop, notchRadiusTop);
            // side
            outlinePath.rLineTo(0, notchHeight - notchRadiusTop - notchRadiusBottom);
            // curve inwards
            outlinePath.rQuadTo(-notchFullnessBottom, notchRadiusBottom - notchFullnessBottom, -notchRadiusBottom, notchRadiusBottom);
            // line inward
            outlinePath.rLineTo(-notchWidth + notchRadiusBottom + notchRadiusBottom, 0);
            // curve inwards
            outlinePath.rQuadTo(-notchRadiusBottom + notchFullnessBottom, -notchFullnessBottom, -notchRadiusBottom, -notchRadiusBottom);
            // side
            outlinePath.rLineTo(0, -notchHeight + notchRadiusTop + notchRadiusBottom);
            // curve outwards
            outlinePath.rQuadTo(0, -notchRadiusTop, -notchRadiusTop, -notchRadiusTop);
            // top line
            outlinePath.rLineTo(-x + notchRadiusTop, 0);
        }

        // top corner
        outlinePath.rQuadTo(-curveTop, 0, -curveTop, curveTop);
        // side
        outlinePath.rLineTo(0, h - (curveTop + curveBottom));
        // bottom corner
        outlinePath.rQuadTo(0, curveBottom, curveBottom, curveBottom);
        // bottom line
        outlinePath.rLineTo(w - (curveBottom + curveBottom), 0);
        // bottom right corner
        outlinePath.rQuadTo(curveBottom, 0, curveBottom, -curveBottom);
        // side
        outlinePath.rLineTo(0, -(h - (curveTop + curveBottom)));
        outlinePath.close();

        // Inverse even-odd fill covers everything outside the outline, so filling it paints the
        // area beyond the rounded edges black.
        maskPath = new Path(outlinePath);
        maskPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
    }

    /**
     * Keeps locked true while the keyguard is up; the first call after it clears records
     * unlockTime, and later calls leave it alone.
     */
    public void checkKeyguard() {

        KeyguardManager keyguardManager = (KeyguardManager) this.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            locked = true;
        } else if (locked) {
            locked = false;
            unlockTime = System.nanoTime();
        }
    }

    /**
     * Linear blend: k 0 gives a, k 1 gives b; lerp(1, 0.5, 0.5) is 0.75.
     */
    private float lerp(float a, float b, float k) {
        return a + (b - a) * k;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // In landscape the sides are swapped so the path is always built in portrait coordinates;
        // drawFrame rotates by -90 degrees and shifts by width so that drawing fills the landscape
        // surface.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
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

        saturationMatrix = new ColorMatrix();
        scaleMatrix = new ColorMatrix();
        // Both matrices are identity here, so the first filter leaves colours unchanged.
        saturationMatrix.postConcat(scaleMatrix);
        colorFilter = new ColorMatrixColorFilter(saturationMatrix);
        imagePaint.setColorFilter(colorFilter);

        updateGradient();
        updateOutlinePath();

        // Reloads the background on every surface change.
        handler.post(loadBackgroundTask);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starts the frame loop once a surface exists.
        handler.post(drawFrameTask);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        handler.removeCallbacks(drawFrameTask);
    }

    public void drawFrame() {
        if (running) {

            checkKeyguard();

            // One retry when the first lockCanvas gives null.
            canvas = surfaceHolder.lockCanvas();
            if (canvas == null) {
                canvas = surfaceHolder.lockCanvas();
            }
            if (canvas != null) {
                if (landscape) {
                    Matrix mat = new Matrix();
                    mat.preRotate(-90);
                    mat.postTranslate(0, width);
                    canvas.setMatrix(mat);
                }

                final long now = System.nanoTime();
                // Milliseconds since startTime plus 300 ms, so the border starts 300 ms after
                // setRunning and is negative before then; it stays unclamped for the rotation.
                final int dt = (int) ((now - (startTime + 300000000)) / 1000000);
                // Clamped to 0..1000; 800 ms after start, dt is 500 and t is 500, so the
                // interpolator gets 0.5.
                final int t = Math.max(Math.min(dt, 1000), 0);
                float thickness = lockScreenThickness;
                // Grow-in factor: 0 at t 0, overshooting above 1 before settling at 1 when t
                // reaches 1000.
                float k = new OvershootInterpolator().getInterpolation(t / 1000.0f);
                float lockK;

                float diffThickness = this.thickness - thickness;
                if (locked) {
                    lockK = 0;
                } else {
                    // blend from the lock screen look to the unlocked look after unlocking
                    if (fullyVisible) {
                        lockK = 1;
                    } else {
                        // Blend time is 120 ms when the unlock came within 200 ms of start, else
                        // 500 ms; unlocked 250 ms ago after a late unlock gives 250 / 500 = 0.5.
                        long target = 200000000;
                        if (unlockTime - startTime < target) {
                            lockK = Math.min(1, ((System.nanoTime() - unlockTime) / 1000000) / 120.0f);
                        } else {
                            lockK = Math.min(1, ((System.nanoTime() - unlockTime) / 1000000) / 500.0f);
                        }
                    }
                }

                // Blends from lock-screen thickness (lockK = 0) to normal thickness (lockK = 1),
                // then scales by the grow-in factor.
                thickness = thickness + diffThickness * lockK;
                thickness *= k;

                // Clears the whole surface to transparent before each frame.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);

                if (backgroundImage != null && preferences.getBoolean("enableimage", false)) {
                    // Image brightness moves from the locked to the unlocked visibility percentage
                    // as lockK goes 0 to 1.
                    float alpha = lerp(preferences.getInt("imagevisibilitylocked", 100) / 100.0f, preferences.getInt("imagevisibilityunlocked", 100) / 100.0f, lockK);
                    // Desaturation percentages become saturation; the default 50 gives 0.5.
                    float saturation = lerp(1.0f - preferences.getInt("imagedesaturationlocked", 50) / 100.0f, 1.0f - preferences.getInt("imagedesaturationunlocked", 50) / 100.0f, lockK);

                    // setSaturation resets the matrix, then the brightness scale is applied after
                    // it, dimming RGB by alpha while leaving the alpha channel unchanged.
                    saturationMatrix.setSaturation(saturation);
                    scaleMatrix.setScale(alpha, alpha, alpha, 1.0f);
                    saturationMatrix.postConcat(new ColorMatrix(scaleMatrix));
                    imagePaint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
                    // Drawn unscaled and centred using integer offsets.
                    canvas.drawBitmap(backgroundImage, (width - backgroundImage.getWidth()) / 2, (height - backgroundImage.getHeight()) / 2, imagePaint);
                }

                // Degrees grow with dt: speed 20 divides by 1, one degree per ms; speed 11 divides
                // by about 19.95, about 50 degrees per second.
                rotation = (float) (dt / Math.pow((21 - animationSpeed), 1.3));
                Matrix matrix = new Matrix();
                matrix.preRotate(rotation, width / 2, height / 2);
                sweepGradient.setLocalMatrix(matrix);
                strokePaint.setStrokeWidth(thickness);
                // Skips the stroke while the grow-in factor is still about zero.
                if (thickness > 0.001f) {
                    canvas.drawPath(outlinePath, strokePaint);
                }
                // Painted after the stroke, so the stroke's outer half beyond the outline is
                // covered and only the inner half shows.
                canvas.drawPath(maskPath, fillPaint);

                surfaceHolder.getSurface().unlockCanvasAndPost(canvas);
                // Reposts itself so frames run back to back, paced by lockCanvas. Posting stops
                // when running is false or the surface is destroyed, and no repost happens when
                // both lockCanvas calls give null.
                handler.post(drawFrameTask);
            }
        }

    }

    public void loadBackground() {
        Context context = getApplicationContext();

        final boolean exists = new File(context.getFilesDir() + File.separator + "border_light_background.png").exists();
        // The decoded bitmap replaces the old one; when the file is missing the field becomes
        // null.
        backgroundImage = exists ? BitmapFactory.decodeFile(context.getFilesDir() + File.separator + "border_light_background.png") : null;
    }

    /**
     * Starting restarts the grow-in timer and records whether the screen is already unlocked;
     * stopping removes any pending frame, and drawFrame also checks running.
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate.
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Keeps the interstitial once loaded; a failed load or a failed show clears it, so
     * showInterstitial does nothing.
     */
    public void loadAdMobInter() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAdmob) {
                        interstitialAd = interstitialAdmob;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }

    private void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show(BorderWallpaperActivity.this);
        }
    }


}
