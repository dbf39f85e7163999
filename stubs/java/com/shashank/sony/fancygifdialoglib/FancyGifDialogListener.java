// Stand-in for com.shashank.sony.fancygifdialoglib.FancyGifDialogListener (Shashank's
// FancyGifDialog library), which no registry serves.
package com.shashank.sony.fancygifdialoglib;

/**
 * Called when a FancyGifDialog button is tapped, before the dialog closes.
 */
public interface FancyGifDialogListener {
    void OnClick();
}
