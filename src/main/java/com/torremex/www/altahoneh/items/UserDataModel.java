package com.torremex.www.altahoneh.items;

/**
 * Reply of the barcode user data call. No caller reads any of its fields.
 */
public class UserDataModel {
}
