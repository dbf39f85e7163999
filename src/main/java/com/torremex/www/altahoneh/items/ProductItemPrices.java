package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One price of a product (a size), with its offer price; an offer price of 0 means no offer.
 */
public class ProductItemPrices {

    /**
     * Primitive, so a missing id reads as 0.
     */
    @SerializedName("Id")
    @Expose
    private int id;
    /**
     * Boxed: null when absent, and unboxing null throws NullPointerException.
     */
    @SerializedName("Price")
    @Expose
    private Double price;
    /**
     * Boxed, so it can be null as well as 0. Check for both before treating it as an offer.
     */
    @SerializedName("OfferPrice")
    @Expose
    private Double offerPrice;
    /**
     * The key spelling "CurrancyDisplayName" must match the server.
     */
    @SerializedName("CurrancyDisplayName")
    @Expose
    private String currancyDisplayName;
    /**
     * Null when the key is absent.
     */
    @SerializedName("Size")
    @Expose
    private String size;

    public int getId() {
        return id;
    }

    public Double getPrice() {
        return price;
    }

    public Double getOfferPrice() {
        return offerPrice;
    }

    public String getCurrancyDisplayName() {
        return currancyDisplayName;
    }

    public String getSize() {
        return size;
    }
}
