/*
 * Maps a listed product. Gson fills the product fields and its prices from the named keys, while
 * setters let the app build or change a product itself. Because Quantity is also an exposed key, a
 * server value overwrites the local count on parsing, and serializing the object with Gson writes
 * it out; an absent key leaves 0.
 */
package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a product in a list, with its prices. Quantity is local state: how many of it
 * the basket holds.
 */
public class ProductItems {

    /**
     * Primitive, so ids compare by value and travel as int extras.
     */
    @SerializedName("Id")
    @Expose
    private int id;
    @SerializedName("Name")
    @Expose
    private String name;
    /**
     * Boxed, so null when the product has no CategoryId key.
     */
    @SerializedName("CategoryId")
    @Expose
    private Integer categoryId;
    @SerializedName("Description")
    @Expose
    private String description;
    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;
    /**
     * One entry per size; null when the key is absent.
     */
    @SerializedName("ProductItemPrices")
    @Expose
    private List<ProductItemPrices> productItemPrices;
    /**
     * Boxed and read-only, so null when absent; unboxing it without a check throws
     * NullPointerException.
     */
    @SerializedName("HasOptions")
    @Expose
    private Boolean hasOptions;
    @SerializedName("HasOnlineOrdering")
    @Expose
    private Boolean hasOnlineOrdering;
    @SerializedName("Quantity")
    @Expose
    private int quantity;
    @SerializedName("BrandName")
    @Expose
    private String brandName;
    /**
     * Primitive, so 0 when the key is absent.
     */
    @SerializedName("BrandId")
    @Expose
    private int brandId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Description has a setter but no getter.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<ProductItemPrices> getProductItemPrices() {
        return productItemPrices;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show here.
     */
    public void setProductItemPrices(List<ProductItemPrices> productItemPrices) {
        this.productItemPrices = productItemPrices;
    }

    public Boolean getHasOptions() {
        return hasOptions;
    }

    public Boolean getHasOnlineOrdering() {
        return hasOnlineOrdering;
    }

    public void setHasOnlineOrdering(Boolean hasOnlineOrdering) {
        this.hasOnlineOrdering = hasOnlineOrdering;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Stores the count as given; nothing here bounds it or rejects negatives.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getBrandId() {
        return brandId;
    }
}
