package com.torremex.www.altahoneh.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge drawn over a target view (e.g. the basket icon). The target is moved into a
 * FrameLayout in its place, and the badge sits in a corner of that frame; later badges on the same
 * target reuse the frame. Starts hidden: call show().
 */
public class BadgeView extends TextView {

    /**
     * These values are the numbers setBadgePosition accepts.
     */
    private static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    private static final int POSITION_BOTTOM_LEFT = 3;
    private static final int POSITION_BOTTOM_RIGHT = 4;

    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (5 * density);
        setPadding(padding, 0, padding, 0);
        // Minimum width and height are both 18 dp and the corner radius is 9 dp, so one digit
        // gives a circle and a longer count a pill.
        setMinWidth((int) (18 * density));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTypeface(Typeface.DEFAULT_BOLD);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#D32F2F"));
        background.setCornerRadius(9 * density);
        setBackground(background);
        // Starts GONE; a count is only seen after show().
        setVisibility(View.GONE);
        attachTo(target);
        // Must follow attachTo, because only addView gives the badge the FrameLayout.LayoutParams
        // that setBadgePosition casts and changes.
        setBadgePosition(POSITION_TOP_RIGHT);
    }

    private void attachTo(View target) {
        FrameLayout frame;
        // The class-object tag marks frames this class made, so a FrameLayout the app itself uses
        // is never treated as a badge frame.
        if (target.getParent() instanceof FrameLayout && ((View) target.getParent()).getTag() == BadgeView.class) {
            frame = (FrameLayout) target.getParent();
            // earlier badges of this target are replaced by this one
            for (int i = frame.getChildCount() - 1; i >= 0; i--) {
                if (frame.getChildAt(i) instanceof BadgeView) {
                    frame.removeViewAt(i);
                }
            }
        } else {
            // The target must already sit in a ViewGroup; the frame takes its index and layout
            // params, so it fills the target's slot.
            ViewGroup parent = (ViewGroup) target.getParent();
            ViewGroup.LayoutParams params = target.getLayoutParams();
            int index = parent.indexOfChild(target);
            parent.removeView(target);
            frame = new FrameLayout(getContext());
            frame.setTag(BadgeView.class);
            // siblings laid out relative to the target now find the frame
            frame.setId(target.getId());
            parent.addView(frame, index, params);
            // The target fills the frame, so the frame keeps the target's size.
            frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Added last, so the badge is drawn above the target.
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (18 * getResources().getDisplayMetrics().density)));
    }

    /**
     * 1 top left, 2 top right, 3 bottom left, 4 bottom right, anything else centred.
     */
    public void setBadgePosition(int position) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        switch (position) {
            case POSITION_TOP_LEFT:
                // START and END follow layout direction, so in a right-to-left layout "top right"
                // sits on the left.
                params.gravity = Gravity.START | Gravity.TOP;
                break;
            case POSITION_TOP_RIGHT:
                params.gravity = Gravity.END | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.START | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.END | Gravity.BOTTOM;
                break;
            default:
                params.gravity = Gravity.CENTER;
                break;
        }
        setLayoutParams(params);
    }

    /**
     * Makes the badge visible, fading it in when animate is true.
     */
    public void show(boolean animate) {
        // Cancelling first stops an unfinished fade-out, whose end action runs only on normal
        // completion, from hiding the badge afterwards.
        animate().cancel();
        setVisibility(View.VISIBLE);
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(200);
        } else {
            setAlpha(1f);
        }
    }

    /**
     * Hides the badge, fading it out first when animate is true.
     */
    public void hide(boolean animate) {
        // Cancels a running fade-in so the fade-out starts from the current alpha.
        animate().cancel();
        if (animate) {
            animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // GONE is set only after the fade ends, so the badge stays visible while it
                    // fades.
                    setVisibility(View.GONE);
                }
            });
        } else {
            setVisibility(View.GONE);
        }
    }
}
