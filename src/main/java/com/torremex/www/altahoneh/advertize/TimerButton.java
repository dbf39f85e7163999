package com.torremex.www.altahoneh.advertize;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torremex.www.altahoneh.utils.UiConstants;

/**
 * A skip button that counts down: startAnimation() fills it with the accent colour from the
 * start side over the duration, showing the seconds left, and then shows "»". A tap (while
 * enabled) goes to the CustomOnClickListener at any time.
 */
public class TimerButton extends FrameLayout {

    private final View fill;
    private final TextView label;
    private long duration = 3000;
    private ValueAnimator animator;
    private CustomOnClickListener customOnClickListener;

    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        // ARGB: black at alpha 0x99, about 60% opaque.
        background.setColor(0x99000000);
        background.setCornerRadius(18 * density);
        setBackground(background);
        // This clips the square fill to the rounded background.
        setClipToOutline(true);
        setMinimumWidth((int) (64 * density));
        setMinimumHeight((int) (36 * density));

        fill = new View(context);
        fill.setBackgroundColor(UiConstants.Colors.colorAccent);
        // The pivot at the left and scale 0 mean the fill starts empty and grows from the left.
        fill.setPivotX(0);
        fill.setScaleX(0f);
        addView(fill, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // "»" shows before the countdown starts and after it ends.
        label.setText("\u00BB");
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customOnClickListener != null) {
                    customOnClickListener.onClick(v);
                }
            }
        });
    }

    public void setCustomClickListener(CustomOnClickListener listener) {
        customOnClickListener = listener;
    }

    /**
     * Length of the countdown, in milliseconds.
     */
    public void setDuration(long millis) {
        duration = millis;
    }

    /**
     * Starts the countdown from the full duration.
     */
    public void startAnimation() {
        // Any running countdown is ended first, so only one animator drives the fill and the
        // label.
        end();
        // the fill grows from the start side: the left, or the right in a right-to-left layout
        fill.setPivotX(getLayoutDirection() == LAYOUT_DIRECTION_RTL ? getWidth() : 0);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float done = animation.getAnimatedFraction();
                fill.setScaleX(done);
                // E.g. duration 3000 shows 3 at the start, 2 at half way (ceil 1.5), and "»" once
                // done reaches 1.
                long left = (long) Math.ceil(duration * (1 - done) / 1000.0);
                label.setText(left > 0 ? String.valueOf(left) : "\u00BB");
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // end() also lands here, after jumping to the final frame. A countdown cut short
                // therefore still shows full and "»".
                label.setText("\u00BB");
            }
        });
        animator.start();
    }

    /**
     * Finishes the countdown at once: the button shows as filled and done.
     */
    public void end() {
        if (animator != null) {
            ValueAnimator running = animator;
            // The field is cleared before end(), so a call back into end() from the end callbacks
            // does nothing.
            animator = null;
            running.end();
        }
    }

    public interface CustomOnClickListener {
        void onClick(View v);
    }
}
