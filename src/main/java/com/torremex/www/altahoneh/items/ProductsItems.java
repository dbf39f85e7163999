/*
 * Holds one page of a brand's products as Gson decodes it from the server reply: the success flag,
 * any errors, the product list, the result total and the brand's name and id. Callers read it
 * through the getters, and only the product list, success flag and result total can be set
 * afterwards.
 */
package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one page of products of one brand.
 */
public class ProductsItems {

    /**
     * Boxed, so null when the key is absent.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors;
    @SerializedName("ProductItems")
    @Expose
    private List<ProductItems> productItems;
    /**
     * Primitive, so 0 when the key is absent; the lowercase "of" in the key must match the
     * server's spelling.
     */
    @SerializedName("TotalNumberofResult")
    @Expose
    private int totalNumberofResult;
    @SerializedName("BrandName")
    @Expose
    private String brandName;
    /**
     * 0 when absent, which turns off quick add to basket.
     */
    @SerializedName("BrandId")
    @Expose
    private int brandId;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<ProductItems> getProductItems() {
        return productItems;
    }

    public void setProductItems(List<ProductItems> productItems) {
        this.productItems = productItems;
    }

    public void setTotalNumberofResult(int totalNumberofResult) {
        this.totalNumberofResult = totalNumberofResult;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getBrandId() {
        return brandId;
    }
}
