package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the merchant's brands. Only its brand type is used, inside other replies.
 */
public class BrandsItems {
    /**
     * One brand.
     */
    public static class BrandModel {

        /**
         * Display text.
         */
        @SerializedName("OpeningHours")
        @Expose
        private String openingHours;
        /**
         * Primitive, so a reply without "IsOpen" reads as closed.
         */
        @SerializedName("IsOpen")
        @Expose
        private boolean isOpen;

        /**
         * Null when the key is absent or JSON null.
         */
        public String getOpeningHours() {
            return openingHours;
        }

        public boolean getIsOpen() {
            return isOpen;
        }
    }
}
