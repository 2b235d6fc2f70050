/*
 * Edits the border-light settings, which are kept in one private SharedPreferences file: eleven
 * seek bars, a notch switch, a background switch, four color swatches and a background image.
 * onCreate restores each control from its stored value, or from a hard-coded default, before it
 * attaches that control's listener. After that, every listener writes its key straight back with
 * apply(), so the stored file is the only state other code can see. The swatches open picker
 * dialogs, and each picked color comes back through onColorSelected by dialog id 1 to 4. The
 * background switch and the preview image both launch an image chooser with request code 101, and
 * onActivityResult handles the result.
 */
package nfs.borderlight.wallpaper.borderlightlivewallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SettingsActivity extends AppCompatActivity implements
        ColorPickerDialogListener {

    /**
     * Each layout is visible only while its matching switch is on.
     */
    private Switch switchNotch, switchBackground;
    private LinearLayout layoutNotch, layoutBackground;
    private ImageView imageViewBG;
    /**
     * These views act as color swatches; their backgrounds are the colorDrawable fields below.
     */
    private TextView txtColor1,txtColor2,txtColor3, txtColor4;

    private SeekBar notchSeekBar, mainSeekBar;

    /**
     * These mirror the last switch state. onCreate restores from the stored preferences, not from
     * these fields.
     */
    private boolean notchEnabled,backgroundEnabled;
    private SharedPreferences sharedPreferences;
    private ImageButton btnBack;

    /**
     * Each drawable is installed as one swatch's background once in onCreate. onColorSelected
     * later recolors it in place, so the swatch repaints without setting the background again.
     */
    private GradientDrawable colorDrawable1;
    private GradientDrawable colorDrawable2;
    private GradientDrawable colorDrawable3;
    private GradientDrawable colorDrawable4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The banner ad is requested again on every create.
        AdView mAdView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // This preferences file name must match the one read elsewhere.
        sharedPreferences = getSharedPreferences("nfs.borderlight.wallpaper.borderlightlivewallpaper", Context.MODE_PRIVATE);

        btnBack = findViewById(R.id.btnBack);
        switchNotch = findViewById(R.id.switchNotch);
        layoutNotch = findViewById(R.id.layoutNotch);
        switchBackground = findViewById(R.id.switchBackground);
        layoutBackground = findViewById(R.id.layoutBackground);
        imageViewBG = findViewById(R.id.imageViewBG);

        txtColor1 = findViewById(R.id.txtColor1);
        txtColor2 = findViewById(R.id.txtColor2);
        txtColor3 = findViewById(R.id.txtColor3);
        txtColor4 = findViewById(R.id.txtColor4);

        // Each init call rebinds its shared field (mainSeekBar or notchSeekBar), so that field only
        // ever holds the last bar set up; listeners carry their own key instead.
        initMainSeekBar(R.id.seekbarAnimSpeed, "animationspeed");
        initMainSeekBar(R.id.seekbarBorderSize, "thiknesssize");
        initMainSeekBar(R.id.seekbarCurveBottom, "curvebottom");
        initMainSeekBar(R.id.seekbarCurveTop, "curvetop");

        initNotchSeekBar(R.id.seekbarNotchWidth, "notchwidth");
        initNotchSeekBar(R.id.seekbarNotchHeight, "notchheight");
        initNotchSeekBar(R.id.seekbarNotchCurveTop, "notchradiustop");
        initNotchSeekBar(R.id.seekbarNotchCurveBottom, "notchradiusbottom");
        initNotchSeekBar(R.id.seekbarNotchBottomFullness, "notchfullnessbottom");
        initNotchSeekBar(R.id.seekbarVisibilityHome, "imagevisibilityunlocked");
        initNotchSeekBar(R.id.seekbarVisibilityLock, "imagevisibilitylocked");

        // The switch is set before its listener is attached below, so restoring the saved
        // state does not fire the listener and rewrite the preference.
        if(!sharedPreferences.getBoolean("enablenotch",false)) {
            notchEnabled = false;
            switchNotch.setChecked(sharedPreferences.getBoolean("enablenotch", false));
            layoutNotch.setVisibility(View.GONE);
        } else {
            notchEnabled = true;
            switchNotch.setChecked(sharedPreferences.getBoolean("enablenotch", true));
            layoutNotch.setVisibility(View.VISIBLE);
        }
        switchNotch.setOnCheckedChangeListener(new NotchSwitchListener());

        // Uses the same ordering as the notch switch. When the image is enabled, the preview is
        // filled from the PNG that onActivityResult saved; if that file is missing, the preview
        // keeps its layout default.
        if(!sharedPreferences.getBoolean("enableimage",false)) {
            backgroundEnabled = false;
            switchBackground.setChecked(sharedPreferences.getBoolean("enableimage", false));
            layoutBackground.setVisibility(View.GONE);
        } else {
            backgroundEnabled = true;
            switchBackground.setChecked(sharedPreferences.getBoolean("enableimage", true));
            layoutBackground.setVisibility(View.VISIBLE);
            Context mContext = getApplicationContext();
            File f = new File(mContext.getFilesDir() + File.separator + "border_light_background.png");
            if(f.exists()) {
                // decodeFile returns null for a file it cannot decode, which leaves the preview
                // blank.
                Bitmap bitMapImage = BitmapFactory.decodeFile(mContext.getFilesDir() + File.separator + "border_light_background.png");
                imageViewBG.setImageBitmap(bitMapImage);
            }
        }
        switchBackground.setOnCheckedChangeListener(new BackgroundSwitchListener());

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        colorDrawable1 = new GradientDrawable();
        colorDrawable2 = new GradientDrawable();
        colorDrawable3 = new GradientDrawable();
        colorDrawable4 = new GradientDrawable();

        // Each default here must match the default passed to the same swatch's picker below, so on
        // first run the swatch and its dialog start from the same color.
        colorDrawable1.setColor(sharedPreferences.getInt("color.1", Color.RED));
        txtColor1.setBackground(colorDrawable1);

        colorDrawable2.setColor(sharedPreferences.getInt("color.2", Color.argb(255, 255, 199, 0)));
        txtColor2.setBackground(colorDrawable2);

        colorDrawable3.setColor(sharedPreferences.getInt("color.3", Color.GREEN));
        txtColor3.setBackground(colorDrawable3);

        colorDrawable4.setColor(sharedPreferences.getInt("color.4", Color.BLUE));
        txtColor4.setBackground(colorDrawable4);

        txtColor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dialog id 1 is what routes the picked color back to swatch 1 in onColorSelected,
                // and ids 2 to 4 below follow the same pattern. The dialog opens on the stored
                // color, with the same fallback as the swatch.
                ColorPickerDialog.newBuilder()
                        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                        .setAllowPresets(false)
                        .setDialogId(1)
                        .setColor(sharedPreferences.getInt("color.1", Color.RED))
                        .setShowAlphaSlider(true)
                        .show(SettingsActivity.this);
            }
        });

        txtColor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialog.newBuilder()
                        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                        .setAllowPresets(false)
                        .setDialogId(2)
                        .setColor(sharedPreferences.getInt("color.2", Color.argb(255, 255, 199, 0)))
                        .setShowAlphaSlider(true)
                        .show(SettingsActivity.this);
            }
        });

        txtColor3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialog.newBuilder()
                        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                        .setAllowPresets(false)
                        .setDialogId(3)
                        .setColor(sharedPreferences.getInt("color.3", Color.GREEN))
                        .setShowAlphaSlider(true)
                        .show(SettingsActivity.this);
            }
        });

        txtColor4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialog.newBuilder()
                        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                        .setAllowPresets(false)
                        .setDialogId(4)
                        .setColor(sharedPreferences.getInt("color.4", Color.BLUE))
                        .setShowAlphaSlider(true)
                        .show(SettingsActivity.this);
            }
        });

        // Tapping the preview reuses request code 101, so onActivityResult handles it exactly like
        // a pick started from the switch.
        imageViewBG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select image"), 101);
            }
        });
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Dialog ids come from the swatch click handlers, and an id outside 1 to 4 changes
        // nothing. For example, id 3 recolors colorDrawable3 and stores the color under color.3.
        switch (dialogId) {
            case 1:
                colorDrawable1.setColor(color);
                sharedPreferences.edit().putInt("color.1", color).apply();
                break;
            case 2:
                colorDrawable2.setColor(color);
                sharedPreferences.edit().putInt("color.2", color).apply();
                break;
            case 3:
                colorDrawable3.setColor(color);
                sharedPreferences.edit().putInt("color.3", color).apply();
                break;
            case 4:
                colorDrawable4.setColor(color);
                sharedPreferences.edit().putInt("color.4", color).apply();
                break;
        }
    }

    /**
     * Nothing happens on dismiss, so closing the picker without choosing leaves the stored color
     * unchanged.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Keeps enablenotch in step with the switch and shows the notch controls only while the switch
     * is on. Both branches write the same key and differ only in visibility.
     */
    public class NotchSwitchListener implements Switch.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            notchEnabled = isChecked;
            if(notchEnabled){
                sharedPreferences.edit().putBoolean("enablenotch", notchEnabled).apply();
                layoutNotch.setVisibility(View.VISIBLE);
            } else {
                sharedPreferences.edit().putBoolean("enablenotch", notchEnabled).apply();
                layoutNotch.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turning the switch on does not store enableimage yet. It only opens the chooser, and
     * onActivityResult decides whether the image becomes enabled. Turning it off stores false and
     * hides the controls, but leaves any saved PNG on disk.
     */
    public class BackgroundSwitchListener implements Switch.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            backgroundEnabled = isChecked;
            if(backgroundEnabled){
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select image"), 101);
            } else {
                sharedPreferences.edit().putBoolean("enableimage", backgroundEnabled).apply();
                layoutBackground.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the bar's progress under the key given at construction on every change. Because
     * fromUser is not checked, changes that do not come from the user are stored too.
     */
    public class NotchSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private final String prefKey;
        public NotchSeekBarListener(String prefKey){
            this.prefKey = prefKey;
        }
        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            sharedPreferences.edit().putInt(prefKey, progress).apply();
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Behaves the same as NotchSeekBarListener: each instance writes under its own key, so one
     * class serves all the main bars.
     */
    public class MainSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private final String prefKey;
        public MainSeekBarListener(String prefKey){
            this.prefKey = prefKey;
        }
        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            sharedPreferences.edit().putInt(prefKey, progress).apply();
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) { }
    }

    /**
     * Binds one notch-group bar. It looks the bar up by id, restores its stored progress with a
     * default chosen per id (notchradiustop, for example, starts at 40 on a fresh install), then
     * attaches a listener bound to the same key. Progress is set before the listener exists, so
     * restoring never writes the value back. An id with no case keeps the progress set in the
     * layout. A stored value outside the bar's range is clamped by the bar itself.
     */
    public final void initNotchSeekBar(final int id, final String preferenceKey) {
        notchSeekBar = findViewById(id);

        switch (id) {
            case R.id.seekbarNotchCurveTop:
                notchSeekBar.setProgress(this.sharedPreferences.getInt(preferenceKey,40));
                break;
            case R.id.seekbarNotchCurveBottom:
                notchSeekBar.setProgress(this.sharedPreferences.getInt(preferenceKey,0));
                break;
            case R.id.seekbarNotchBottomFullness:
                notchSeekBar.setProgress(this.sharedPreferences.getInt(preferenceKey,100));
                break;
            case R.id.seekbarVisibilityHome:
                notchSeekBar.setProgress(this.sharedPreferences.getInt(preferenceKey,100));
                break;
            case R.id.seekbarVisibilityLock:
                notchSeekBar.setProgress(this.sharedPreferences.getInt(preferenceKey,100));
                break;
            case R.id.seekbarNotchHeight:
                notchSeekBar.setProgress(this.sharedPreferences.getInt(preferenceKey,50));
                break;
            case R.id.seekbarNotchWidth:
                notchSeekBar.setProgress(this.sharedPreferences.getInt(preferenceKey,100));
                break;
            default:
                break;
        }

        notchSeekBar.setOnSeekBarChangeListener(new NotchSeekBarListener(preferenceKey));
    }

    /**
     * Uses the same scheme as initNotchSeekBar for the main bars. When nothing is stored,
     * thiknesssize starts at 20, animationspeed at 10, and both curve bars at 70.
     */
    public final void initMainSeekBar(final int id, final String preferenceKey) {
        mainSeekBar = findViewById(id);

        switch (id) {
            case R.id.seekbarCurveBottom:
                mainSeekBar.setProgress(this.sharedPreferences.getInt(preferenceKey,70));
                break;
            case R.id.seekbarCurveTop:
                mainSeekBar.setProgress(this.sharedPreferences.getInt(preferenceKey,70));
                break;
            case R.id.seekbarAnimSpeed:
                mainSeekBar.setProgress(this.sharedPreferences.getInt(preferenceKey,10));
                break;
            case R.id.seekbarBorderSize:
                mainSeekBar.setProgress(this.sharedPreferences.getInt(preferenceKey,20));
                break;
            default:
                break;
        }

        mainSeekBar.setOnSeekBarChangeListener(new MainSeekBarListener(preferenceKey));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 101 that carries data enters this block. It decodes the
        // chosen content, writes a screen-sized copy to border_light_background.png and sets the
        // image flags.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            Uri fileuri = data.getData();

            Bitmap bitmap = null;

            // Every accepted pick overwrites the same file, so only the latest image is kept.
            File file = new File(getFilesDir() + File.separator + "border_light_background.png");

            // try-with-resources closes the stream. An IOException, or content that is not an
            // image, leaves bitmap null.
            try (InputStream in = getContentResolver().openInputStream(fileuri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A file that is not an image is handled like a cancelled pick.
            if (bitmap == null) {
                // Re-entering with RESULT_CANCELED skips this block and reaches the final else
                // branch. That branch shows the toast and turns the switch off if the image was
                // not already enabled.
                onActivityResult(requestCode, RESULT_CANCELED, data);
                return;
            }

            Point size = new Point();
            // getRealSize reports the full display, including system bar areas, so the saved image
            // matches the whole screen.
            getWindowManager().getDefaultDisplay().getRealSize(size);
            int width = size.x;
            int height = size.y;

            // Scale down only when the picked image is larger than the screen
            if(width < bitmap.getWidth() || height < bitmap.getHeight()) {
                // extractThumbnail returns exactly width by height, scaling and center-cropping
                // the image. For example, a 4000x3000 photo on a 1080x2340 screen becomes a
                // 1080x2340 center crop. The resize runs if either side is larger than the screen,
                // so the other side may be scaled up.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
            }

            // newimage is set only when compress returns without an IOException, so it marks that
            // a fresh PNG has been written.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                sharedPreferences.edit().putBoolean("newimage", true).apply();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // This flag is set after every accepted pick, whether or not the PNG write above
            // succeeded.
            sharedPreferences.edit().putBoolean("nfs.borderlight.wallpaper.borderlightlivewallpaper", true).apply();
        }
        // This check does not look at the request code, so any OK result refreshes the preview.
        // The preview is decoded again from the picked content, not from the scaled PNG. Then
        // enableimage is stored as true and the image controls are shown.
        if(resultCode == RESULT_OK){
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                imageViewBG.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
            sharedPreferences.edit().putBoolean("enableimage", true).apply();
            layoutBackground.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, "You haven't picked Image", Toast.LENGTH_LONG).show();
            // An image that is already enabled means the preview was tapped: keep that image.
            if (!sharedPreferences.getBoolean("enableimage", false)) {
                sharedPreferences.edit().putBoolean("enableimage", false).apply();
                layoutBackground.setVisibility(View.GONE);
                // setChecked(false) fires BackgroundSwitchListener only if the switch was on,
                // which stores false and hides the layout again. This returns the switch to off
                // when the user turned it on and then cancelled the pick.
                switchBackground.setChecked(false);
            }
        }
    }

}
