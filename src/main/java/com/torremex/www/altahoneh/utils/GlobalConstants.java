/*
 * Holds state shared across the app process as public static fields: a database adapter, a Gson
 * instance, session and language values, and ordering flags. Any caller can change them.
 */
package com.torremex.www.altahoneh.utils;

import com.google.gson.Gson;
import com.torremex.www.altahoneh.database.DataBaseAdapter;

public class GlobalConstants {

    public static DataBaseAdapter db = new DataBaseAdapter();
    public static Gson gson = new Gson();
    public static String TempSessionToken = null;
    /**
     * Null means no signed-in user. The drawer checks it before opening account screens.
     */
    public static String SessionToken = null;
    public static String UserLanguage = null;
    public static int UserLanguageValue = 0;
    public static String UserDevicePlatform = null;
    public static int openAppCount = 0;
    public static String AccessToken = null;
    public static boolean canOrder = false;
    public static String canOrderDesc = null;
    public static String ShopperUrl = "altahoneh://com.torremex.www.altahoneh";

}
