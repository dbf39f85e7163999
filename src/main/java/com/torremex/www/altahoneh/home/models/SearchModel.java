package com.torremex.www.altahoneh.home.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.altahoneh.items.Errors;
import com.torremex.www.altahoneh.items.ProductItems;

import java.util.List;

/**
 * Gson model of one page of product search results.
 */
public class SearchModel {

    /**
     * Boxed, so null when the key is absent.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Errors the server returned with this response; null when the key is absent.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors;
    /**
     * Number of results over all pages.
     */
    @SerializedName("TotalNumberofResult")
    @Expose
    private int totalNumberofResult;
    /**
     * Only the requested page; a running count below totalNumberofResult means more pages remain.
     */
    @SerializedName("ProductItems")
    @Expose
    private List<ProductItems> productItems;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public int getTotalNumberofResult() {
        return totalNumberofResult;
    }

    public List<ProductItems> getProductItems() {
        return productItems;
    }
}
