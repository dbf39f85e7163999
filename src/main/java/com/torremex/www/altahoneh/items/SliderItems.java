package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the home slider banners.
 */
public class SliderItems {

    /**
     * Null, not empty, when the key is absent.
     */
    @SerializedName("Data")
    @Expose
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    /**
     * One banner; a tap opens its product when it has one.
     */
    public static class Datum {

        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;
        /**
         * Boxed, so null when the key is absent; Boolean.TRUE.equals reads that as no product,
         * while unboxing throws.
         */
        @SerializedName("HasProduct")
        @Expose
        private Boolean hasProduct;
        @SerializedName("ProductName")
        @Expose
        private String productName;
        /**
         * Null when the banner has no product.
         */
        @SerializedName("ProductItemId")
        @Expose
        private Integer productItemId;

        public String getImageUrl() {
            return imageUrl;
        }

        public Boolean getHasProduct() {
            return hasProduct;
        }

        public String getProductName() {
            return productName;
        }

        /**
         * Can be null; unboxing it to int throws NullPointerException.
         */
        public Integer getProductItemId() {
            return productItemId;
        }
    }
}
