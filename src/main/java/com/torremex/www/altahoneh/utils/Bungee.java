package com.torremex.www.altahoneh.utils;

import android.app.Activity;
import android.content.Context;

import com.torremex.www.altahoneh.R;

/**
 * Screen transition animations, applied right after startActivity or finish. The context must be
 * the Activity that starts or finishes.
 */
public class Bungee {

    /**
     * The new screen slides in from the right while the old one leaves to the left.
     */
    public static void slideLeft(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.bungee_slide_left_enter, R.anim.bungee_slide_left_exit);
    }

    /**
     * The new screen turns in like a windmill sail while the old one turns out.
     */
    public static void windmill(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.bungee_windmill_enter, R.anim.bungee_windmill_exit);
    }
}
