package com.torremex.www.altahoneh.database;

import android.content.Context;

/**
 * Store of server responses (JSON) keyed by their request URL, shown before fresh data arrives.
 */
public class cache extends KeyValueStore {

    /**
     * Its own file, named DatabaseConstants.Cache, separate from the app store.
     */
    public cache(Context context) {
        super(context, DatabaseConstants.Cache);
    }
}
