/*
 * Bundles the app and cache store objects, each built from one context.
 */
package com.torremex.www.altahoneh.database;

import android.content.Context;

public class ApiHelper {
	public cache Cache;
	public app App;
	public Context Context;

	public ApiHelper(Context context){
			this.Context = context;
			this.App = new app(Context);
			this.Cache = new cache(Context);
		}
}
