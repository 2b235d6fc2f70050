/*
 * Drives SettingsActivity under Robolectric and checks that each control writes its value to the
 * app's named SharedPreferences file and updates the visible layout. setUp builds a fresh activity
 * and opens the same preferences file before every test, so each test reads back exactly what the
 * activity stored. Colour picking goes through a dialog fragment on the main looper, which must be
 * idled before and after the dialog. Image picking goes through a chooser started for a result,
 * which the shadow activity answers, with the image bytes served from a registered content URI.
 */
package nfs.borderlight.wallpaper.borderlightlivewallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.jaredrummler.android.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Native graphics makes Bitmap compress and decode produce real pixels, which the PNG round trip
 * in the image test depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {
    private SettingsActivity activity;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        // setupActivity runs create, start and resume, so views and their listeners are in place
        // before any test touches them.
        activity = Robolectric.setupActivity(SettingsActivity.class);
        // The file name has to be the one SettingsActivity writes to, or every read below falls
        // back to its default and the assertions fail.
        preferences = activity.getSharedPreferences("nfs.borderlight.wallpaper.borderlightlivewallpaper", Context.MODE_PRIVATE);
    }

    @Test
    public void slidersSaveTheirKeys() {
        ((SeekBar) activity.findViewById(R.id.seekbarBorderSize)).setProgress(33);
        ((SeekBar) activity.findViewById(R.id.seekbarNotchHeight)).setProgress(77);
        // The default of 0 differs from both set values, so a missing write fails rather than
        // passing by chance.
        assertEquals(33, preferences.getInt("thiknesssize", 0));
        assertEquals(77, preferences.getInt("notchheight", 0));
    }

    @Test
    public void notchSwitchShowsOrHidesNotchSlidersAndSavesState() {
        View layoutNotch = activity.findViewById(R.id.layoutNotch);
        // With enablenotch unset at start, the notch sliders begin hidden.
        assertEquals(View.GONE, layoutNotch.getVisibility());

        activity.findViewById(R.id.switchNotch).performClick();
        assertEquals(View.VISIBLE, layoutNotch.getVisibility());
        assertTrue(preferences.getBoolean("enablenotch", false));

        activity.findViewById(R.id.switchNotch).performClick();
        assertEquals(View.GONE, layoutNotch.getVisibility());
        // The default here is true, so only an explicit false write by the second click passes.
        assertFalse(preferences.getBoolean("enablenotch", true));
    }

    @Test
    public void colourPickedInPickerIsSavedAndShown() {
        View swatch = activity.findViewById(R.id.txtColor2);
        swatch.performClick();
        // Idling lets the fragment transaction commit and the dialog be created; get(0) expects
        // the picker to be the only fragment.
        shadowOf(getMainLooper()).idle();
        Fragment picker = activity.getSupportFragmentManager().getFragments().get(0);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) picker).getDialog();
        ((ColorPickerView) dialog.findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_color_picker_view)).setColor(0xFF123456, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again runs the callbacks that follow the positive button, where the colour is
        // saved and the swatch repainted.
        shadowOf(getMainLooper()).idle();

        assertEquals(0xFF123456, preferences.getInt("color.2", 0));
        // The swatch background is a GradientDrawable, so its fill colour can be read back and
        // compared.
        assertEquals(0xFF123456, ((GradientDrawable) swatch.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void pickedImageIsScaledToScreenSavedAndShown() {
        // The bitmap is larger than the emulated display, so matching the screen size later shows
        // the saved file was scaled.
        Bitmap picked = Bitmap.createBitmap(2000, 3000, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://images/picked.png");
        // The supplier builds a new stream on each call, so the URI can be opened more than once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));

        activity.findViewById(R.id.switchBackground).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The result goes back to the activity under the chooser's own request code.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));

        Point screen = new Point();
        // getRealSize gives the full display size, which the saved PNG must match in both
        // dimensions.
        activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        Bitmap saved = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "border_light_background.png").getPath());
        assertEquals(screen.x, saved.getWidth());
        assertEquals(screen.y, saved.getHeight());
        assertTrue(preferences.getBoolean("enableimage", false));
        assertTrue(preferences.getBoolean("newimage", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutBackground).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewBG)).getDrawable());
    }

    @Test
    public void cancelledImagePickShowsToastAndTurnsSwitchOff() {
        Switch switchBackground = activity.findViewById(R.id.switchBackground);
        switchBackground.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled pick carries no data intent at all.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);

        // The toast text is compared exactly, so any change to the message breaks this check.
        assertEquals("You haven't picked Image", ShadowToast.getTextOfLatestToast());
        assertFalse(switchBackground.isChecked());
        assertFalse(preferences.getBoolean("enableimage", true));
    }

    @Test
    public void unreadableImagePickTurnsSwitchOffWithoutCrash() {
        Uri uri = Uri.parse("content://files/notes.txt");
        // These bytes decode to no bitmap, and the activity must then turn the switch off without
        // throwing.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream("not an image".getBytes()));
        Switch switchBackground = activity.findViewById(R.id.switchBackground);
        switchBackground.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));

        assertFalse(switchBackground.isChecked());
        assertFalse(preferences.getBoolean("enableimage", true));
    }

    @Test
    public void cancelledPreviewTapKeepsCurrentImage() {
        // commit writes synchronously, so the activity rebuilt next starts with the image option
        // already on.
        preferences.edit().putBoolean("enableimage", true).commit();
        activity = Robolectric.setupActivity(SettingsActivity.class);
        // Tapping the preview opens the chooser again; cancelling it must leave the current image,
        // switch and layout as they were.
        activity.findViewById(R.id.imageViewBG).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);

        assertTrue(((Switch) activity.findViewById(R.id.switchBackground)).isChecked());
        assertTrue(preferences.getBoolean("enableimage", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutBackground).getVisibility());
    }
}
