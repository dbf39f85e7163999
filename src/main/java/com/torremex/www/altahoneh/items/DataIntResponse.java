package com.torremex.www.altahoneh.items;

/**
 * Reply of the order payment status check. No caller reads any of its fields.
 */
public class DataIntResponse {
}
