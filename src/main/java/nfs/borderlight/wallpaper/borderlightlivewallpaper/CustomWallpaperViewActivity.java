/*
 * Reads the tapped grid position from the intent and paints the preview text view with the same
 * gradient the grid tile uses, stretched over the full display height. The back button only
 * finishes the activity.
 */
package nfs.borderlight.wallpaper.borderlightlivewallpaper;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import nfs.borderlight.wallpaper.borderlightlivewallpaper.adapter.BorderWallpaperAdapter;

/**
 * Full-screen preview of the border wallpaper picked in the grid, by its position in the
 * "CustomWallpaper" extra.
 */
public class CustomWallpaperViewActivity extends AppCompatActivity {

    private CustomTextView customTextView;
    private ImageButton btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_wallpaper_view);

        customTextView = findViewById(R.id.customTextView);
        btnBack = findViewById(R.id.btnBack);

        // A missing extra falls back to position 0. Any position must index
        // BorderWallpaperAdapter.WALLPAPER_COLORS, or getGradient throws.
        int position = getIntent().getIntExtra("CustomWallpaper", 0);
        customTextView.setShader(BorderWallpaperAdapter.getGradient(position, getResources().getDisplayMetrics().heightPixels));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
