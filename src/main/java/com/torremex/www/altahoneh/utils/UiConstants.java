package com.torremex.www.altahoneh.utils;

import android.graphics.Color;

/**
 * Colours that code applies directly (dialog text, tints, toolbar icons), kept in one place.
 */
public class UiConstants {

    public static class Colors {
        public static int colorBlack = Color.parseColor("#000000");
        public static int colorWhite = Color.parseColor("#FFFFFF");
        public static int colorAccent = Color.parseColor("#FEBD11");
        public static int colorPrimary = Color.parseColor("#4659A6");
        // the accent in the middle of the country list's fading dividers
        public static int colorCountries = colorAccent;
    }
}
