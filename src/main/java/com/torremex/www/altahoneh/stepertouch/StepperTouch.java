/*
 * Builds a rounded black bar holding a "−" label, a round white knob showing the value, and a "+"
 * label. Swipes on the knob, and taps on the side labels once enabled, all go through the inner
 * Stepper. Stepper clamps the value to its bounds, rewrites the knob's text and tells each
 * registered callback. Stepper shares valueView with the outer view and keeps its step method
 * private, so only these gestures reach the callbacks; setValue, setMin and setMax update the
 * value silently.
 */
package com.torremex.www.altahoneh.stepertouch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torremex.www.altahoneh.utils.UiConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * A quantity control: "−", the value, "+". Swiping the value right steps it up and left steps it
 * down; with side taps enabled, tapping "−" or "+" steps too. The value is read and set through
 * getStepper().
 */
public class StepperTouch extends LinearLayout {

    private final TextView minusView;
    private final TextView valueView;
    private final TextView plusView;
    /**
     * Built during field initialisation, before valueView is assigned, so nothing may call show()
     * until the constructor's last line.
     */
    private final Stepper stepper = new Stepper();
    /**
     * Off by default, so only swipes step until enableSideTap(true) is called.
     */
    private boolean sideTapEnabled = false;

    public StepperTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(UiConstants.Colors.colorBlack);
        background.setCornerRadius(20 * density);
        setBackground(background);

        minusView = side(context, "\u2212");
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setTextColor(UiConstants.Colors.colorBlack);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        valueView.setTypeface(Typeface.DEFAULT_BOLD);
        GradientDrawable knob = new GradientDrawable();
        knob.setShape(GradientDrawable.OVAL);
        knob.setColor(Color.WHITE);
        valueView.setBackground(knob);
        // Also sets the swipe threshold: at density 2 the knob is 80 px wide, so a drag of more
        // than 40 px counts as a step.
        int knobSize = (int) (40 * density);
        plusView = side(context, "+");

        // Zero width with weight 1 makes the two labels split the space left beside the fixed-size
        // knob equally.
        addView(minusView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(valueView, new LayoutParams(knobSize, knobSize));
        addView(plusView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        minusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sideTapEnabled) {
                    stepper.step(-1);
                }
            }
        });
        plusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sideTapEnabled) {
                    stepper.step(1);
                }
            }
        });
        valueView.setOnTouchListener(new OnTouchListener() {
            // Raw screen X of the press; the knob itself moves while dragged, so view-relative
            // coordinates would drift under the finger.
            private float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        // keep a surrounding list from taking the swipe
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The knob follows the finger horizontally with no limit; it is pulled
                        // back on release.
                        v.setTranslationX(event.getRawX() - downX);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // CANCEL only snaps the knob back and releases the parent, because the
                        // step check below also requires ACTION_UP.
                        float moved = event.getRawX() - downX;
                        v.animate().translationX(0).setDuration(150);
                        getParent().requestDisallowInterceptTouchEvent(false);
                        // at least half the knob's width counts as a step
                        if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(moved) > v.getWidth() / 2f) {
                            // in a right-to-left layout "+" is on the left
                            boolean up = (moved > 0) != (getLayoutDirection() == LAYOUT_DIRECTION_RTL);
                            // Example: left-to-right layout, width 80 px, drag +50 px gives 50 >
                            // 40 and up is true, so the value steps +1; the same drag in a
                            // right-to-left layout steps −1.
                            stepper.step(up ? 1 : -1);
                        }
                        return true;
                    default:
                        // Other actions, such as extra pointers, are not consumed.
                        return false;
                }
            }
        });
        // Writes the starting value, 0, onto the knob, which would otherwise stay blank.
        stepper.show();
    }

    private static TextView side(Context context, String sign) {
        TextView view = new TextView(context);
        view.setText(sign);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        return view;
    }

    /**
     * Whether tapping "−" and "+" steps the value (swiping always does).
     */
    public void enableSideTap(boolean enabled) {
        sideTapEnabled = enabled;
    }

    public Stepper getStepper() {
        return stepper;
    }

    /**
     * The value of a StepperTouch, kept between its minimum and maximum.
     */
    public class Stepper {
        /**
         * If min is set above max, the clamp formula always gives min.
         */
        private int min = 0;
        private int max = Integer.MAX_VALUE;
        private int value = 0;
        private final List<OnStepCallback> callbacks = new ArrayList<>();

        public void setMin(int min) {
            this.min = min;
            // Re-clamps the current value against the new bound, for example value 7 and setMax(5)
            // gives 5, with no callbacks.
            setValue(value);
        }

        public void setMax(int max) {
            this.max = max;
            setValue(value);
        }

        /**
         * Shows value, held within the bounds; callbacks are not told, as the user did not step.
         */
        public void setValue(int value) {
            // Example: min 1, max 10; setValue(15) stores 10 and setValue(-3) stores 1.
            this.value = Math.max(min, Math.min(max, value));
            show();
        }

        public int getValue() {
            return value;
        }

        public void addStepCallback(OnStepCallback callback) {
            callbacks.add(callback);
        }

        private void step(int by) {
            // At a bound the clamp returns the current value, for example step(-1) at value 0 with
            // min 0, so nothing is redrawn or reported.
            int next = Math.max(min, Math.min(max, value + by));
            if (next != value) {
                value = next;
                show();
                for (OnStepCallback callback : callbacks) {
                    // The direction comes from the requested step, not from comparing the old and
                    // new values.
                    callback.onStep(value, by > 0);
                }
            }
        }

        private void show() {
            valueView.setText(String.valueOf(value));
        }
    }
}
