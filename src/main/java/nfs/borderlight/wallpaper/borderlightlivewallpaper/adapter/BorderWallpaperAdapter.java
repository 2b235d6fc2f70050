/*
 * Feeds a RecyclerView one tile per row of WALLPAPER_COLORS and shares its gradient builder with
 * the full-screen preview, so a tile and its preview get the same colours from the same position.
 * onCreateViewHolder inflates a tile, and onBindViewHolder paints the tile's CustomTextView with
 * getGradient over the tile's layout height and sets its click handler. The listener gets the
 * tapped position back.
 */
package nfs.borderlight.wallpaper.borderlightlivewallpaper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nfs.borderlight.wallpaper.borderlightlivewallpaper.CustomTextView;
import nfs.borderlight.wallpaper.borderlightlivewallpaper.R;

/**
 * The border wallpapers of the grid: one tile each, drawn by a CustomTextView with the
 * wallpaper's gradient. A tap hands the tile's position to the listener.
 */
public class BorderWallpaperAdapter extends RecyclerView.Adapter<BorderWallpaperAdapter.ViewHolder> {

    /**
     * The colour sets of the border wallpapers, by position; CustomWallpaperViewActivity reads
     * them by the same position.
     */
    public static final int[][] WALLPAPER_COLORS = {
            {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE},
            {Color.MAGENTA, Color.CYAN},
            {Color.rgb(255, 128, 0), Color.rgb(128, 0, 255)},
            {Color.GREEN, Color.BLUE, Color.RED},
            {Color.WHITE, Color.rgb(0, 128, 255)},
            {Color.YELLOW, Color.RED, Color.MAGENTA},
    };

    private final Context context;
    private final BorderWallpaperAdapterListener listener;

    public interface BorderWallpaperAdapterListener {
        void onBorderWallpaperSelected(int position);
    }

    public BorderWallpaperAdapter(Context context, BorderWallpaperAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A top-to-bottom gradient of the wallpaper's colours over the given height in pixels.
     */
    public static LinearGradient getGradient(int position, int height) {
        // Positions are null, so the colours are spread evenly from top to bottom: four colours
        // over 1000 px sit at 0, 333, 667 and 1000 px. CLAMP repeats the end colours outside that
        // range. The position must be below WALLPAPER_COLORS.length.
        return new LinearGradient(0, 0, 0, height, WALLPAPER_COLORS[position], null, Shader.TileMode.CLAMP);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_border_wallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.customTextView.setShader(getGradient(position, holder.customTextView.getLayoutParams().height));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's position at tap time rather than the bound position, so it
                // follows the tile if the list changes after binding.
                listener.onBorderWallpaperSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // One tile per colour set, six in all.
        return WALLPAPER_COLORS.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final CustomTextView customTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            customTextView = itemView.findViewById(R.id.customTextView);
        }
    }
}
