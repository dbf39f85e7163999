/*
 * Callbacks for a button animation's start, end and reset.
 */
package com.torremex.www.altahoneh.advertize;

public interface ButtonAnimationListener {
    void onAnimationStart();

    void onAnimationEnd();

    void onAnimationReset();
}
