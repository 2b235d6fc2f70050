/*
 * Draws a rounded rectangle outline whose thickness and corner radius come from the app's shared
 * preferences, stroked with a gradient passed to setShader. The rectangle is inset by half the
 * stroke width so the whole stroke stays inside the view bounds. A static helper builds a closed
 * rounded-rectangle Path where each corner can be rounded or square.
 */
package nfs.borderlight.wallpaper.borderlightlivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomTextView extends View {
    private SharedPreferences sharedPreferences;
    Paint paint = new Paint();

    public CustomTextView(Context context) {
        super(context);
        init(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Same preferences file the border activity reads.
        sharedPreferences = context.getSharedPreferences("nfs.borderlight.wallpaper.borderlightlivewallpaper", Context.MODE_PRIVATE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Inset by half the thickness using integer division: for a 300 by 100 view with thickness
        // 25 the rect is 12, 12, 288, 88.
        RectF rectF = new RectF(sharedPreferences.getInt("thickness", 25) / 2, sharedPreferences.getInt("thickness", 25) / 2,
                getMeasuredWidth() - sharedPreferences.getInt("thickness", 25) / 2, getMeasuredHeight() - sharedPreferences.getInt("thickness", 25) / 2);
        canvas.drawRoundRect(rectF, sharedPreferences.getInt("cornerRadius", 50), sharedPreferences.getInt("cornerRadius", 50), paint);
    }


    /**
     * Stroke style and width are set here from the current thickness, then invalidate redraws with
     * the new gradient.
     */
    public void setShader(LinearGradient linearGradient) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setShader(linearGradient);
        paint.setStrokeWidth(sharedPreferences.getInt("thickness", 25));
        invalidate();
    }


    /**
     * Negative radii become 0 and each radius is capped at half its side; every flag picks a
     * quadratic curve or a square corner made of two lines.
     */
    public static Path RoundedRect(float left, float top, float right, float bottom, float rx, float ry, boolean tl, boolean tr, boolean br, boolean bl) {
        Path path = new Path();

        if (rx < 0) rx = 0;
        if (ry < 0) ry = 0;
        float width = right - left;
        float height = bottom - top;

        if (rx > width / 2) rx = width / 2;
        if (ry > height / 2) ry = height / 2;

        // Straight span between corners; width 100 with rx 30 leaves 40.
        float widthMinusCorners = (width - (2 * rx));
        float heightMinusCorners = (height - (2 * ry));

        // Starts on the right edge just below the top-right corner, traces the top right to left,
        // then the left side, bottom and right side.
        path.moveTo(right, top + ry);

        if (tr)
            path.rQuadTo(0, -ry, -rx, -ry);//top-right corner
        else {
            path.rLineTo(0, -ry);
            path.rLineTo(-rx, 0);
        }

        path.rLineTo(-widthMinusCorners, 0);

        if (tl)
            path.rQuadTo(-rx, 0, -rx, ry); //top-left corner
        else {
            path.rLineTo(-rx, 0);
            path.rLineTo(0, ry);
        }

        path.rLineTo(0, heightMinusCorners);

        if (bl)
            path.rQuadTo(0, ry, rx, ry);//bottom-left corner
        else {
            path.rLineTo(0, ry);
            path.rLineTo(rx, 0);
        }
        path.rLineTo(widthMinusCorners, 0);
        if (br)
            path.rQuadTo(rx, 0, rx, -ry); //bottom-right corner
        else {
            path.rLineTo(rx, 0);
            path.rLineTo(0, -ry);
        }

        path.rLineTo(0, -heightMinusCorners);

        path.close();

        return (path);
    }
}
