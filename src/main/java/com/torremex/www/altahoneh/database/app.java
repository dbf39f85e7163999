package com.torremex.www.altahoneh.database;

import android.content.Context;

/**
 * Store of the app's own data by key (the basket lives under "Basket").
 */
public class app extends KeyValueStore {

    /**
     * Its table and file are both named DatabaseConstants.App.
     */
    public app(Context context) {
        super(context, DatabaseConstants.App);
    }
}
