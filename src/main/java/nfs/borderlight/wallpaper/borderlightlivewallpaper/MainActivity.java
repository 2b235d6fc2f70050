/*
 * Inflates the main layout and wires its two buttons, each starting one activity with an explicit
 * intent. This screen is not finished, so it stays on the back stack under whichever activity it
 * opens.
 */
package nfs.borderlight.wallpaper.borderlightlivewallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Main screen opened by the splash: leads to the border-light preview and to the wallpaper grid.
 */
public class MainActivity extends AppCompatActivity {

    private Button btnBorderLight, btnWallpapers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btnBorderLight = findViewById(R.id.btnBorderLight);
        btnWallpapers = findViewById(R.id.btnWallpapers);

        // The border-light button opens the live preview and the other opens the grid; LaunchTest
        // checks both targets by clicking and reading the started intent.
        btnBorderLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, BorderWallpaperActivity.class));
            }
        });

        btnWallpapers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, WallpaperListActivity.class));
            }
        });
    }
}
