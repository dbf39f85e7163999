// Stand-in for com.balysv.materialmenu.MaterialMenuDrawable (balysv's material-menu library),
// which no registry serves: only the members the app calls, drawn without the library's morphing.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A toolbar navigation icon in one colour: three bars (BURGER) or a back arrow (ARROW). The arrow
 * points left, or right when RTL is enabled.
 */
public class MaterialMenuDrawable extends Drawable {

    /**
     * Only THIN is defined here, while the library's Stroke also offers REGULAR and EXTRA_THIN
     * widths.
     */
    public enum Stroke {
        THIN(2);

        private final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    /**
     * The library also has X and CHECK states. This stub knows only these two.
     */
    public enum IconState {
        BURGER, ARROW
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private IconState iconState = IconState.BURGER;
    private boolean rtlEnabled = false;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(stroke.dp * density);
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    public void setRTLEnabled(boolean rtlEnabled) {
        this.rtlEnabled = rtlEnabled;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // the icon is 20dp wide, centred in the 40dp drawable
        float cx = getBounds().exactCenterX();
        float cy = getBounds().exactCenterY();
        float half = 9 * density;
        if (iconState == IconState.BURGER) {
            float gap = 6 * density;
            canvas.drawLine(cx - half, cy - gap, cx + half, cy - gap, paint);
            canvas.drawLine(cx - half, cy, cx + half, cy, paint);
            canvas.drawLine(cx - half, cy + gap, cx + half, cy + gap, paint);
        } else {
            // direction is -1 for an arrow pointing left, 1 for one pointing right
            float direction = rtlEnabled ? 1 : -1;
            float tip = cx + direction * half;
            float head = 7 * density;
            canvas.drawLine(cx - half, cy, cx + half, cy, paint);
            canvas.drawLine(tip, cy, tip - direction * head, cy - head, paint);
            canvas.drawLine(tip, cy, tip - direction * head, cy + head, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (40 * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (40 * density);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
