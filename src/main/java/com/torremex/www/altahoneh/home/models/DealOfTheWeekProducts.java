package com.torremex.www.altahoneh.home.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.altahoneh.items.ProductItems;

import java.util.List;

/**
 * The deals of the week group of the home screen.
 */
public class DealOfTheWeekProducts {

    /**
     * Null when the key is absent, like the other groups.
     */
    @SerializedName("ProductItems")
    @Expose
    private List<ProductItems> productItems;

    public List<ProductItems> getProductItems() {
        return productItems;
    }
}
