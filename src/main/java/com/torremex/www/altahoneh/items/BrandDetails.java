package com.torremex.www.altahoneh.items;

/**
 * Reply of the brand details call. No caller reads any of its fields.
 */
public class BrandDetails {
}
