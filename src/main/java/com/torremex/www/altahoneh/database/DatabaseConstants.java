/*
 * Shared string names: two stores and an id and val.
 */
package com.torremex.www.altahoneh.database;

public class DatabaseConstants {
    public static String App = "app";
    public static String Cache = "cache";
    public static String Id = "id";
    public static String Val = "val";
}
