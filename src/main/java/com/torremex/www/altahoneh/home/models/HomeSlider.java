package com.torremex.www.altahoneh.home.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One banner of the home slider; a tap opens its product when it has one.
 */
public class HomeSlider {

    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;
    /**
     * Boxed, so null when the key is absent; compare it with Boolean.TRUE rather than unboxing it.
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

    public Integer getProductItemId() {
        return productItemId;
    }
}
