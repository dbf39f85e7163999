// Stand-in for com.github.chrisbanes.photoview.PhotoView (Chris Banes' PhotoView 2.x), which no
// registry serves: the older, served PhotoView 1.2.4 (package uk.co.senab.photoview) does the zooming.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An ImageView that zooms with pinch and double tap and pans the zoomed image.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
