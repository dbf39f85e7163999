package com.torremex.www.altahoneh.stepertouch;

/**
 * Told each time a StepperTouch's value changes; positive is true for a step up.
 */
public interface OnStepCallback {
    /**
     * Called only after the new value is shown; a step stopped by a bound calls nothing.
     */
    void onStep(int value, boolean positive);
}
