/*
 * Declares a single no-argument callback, refreshDB, for implementers to supply.
 */
package com.torremex.www.altahoneh.home.adapters;

public interface OnAddToDB {
    void refreshDB();
}
