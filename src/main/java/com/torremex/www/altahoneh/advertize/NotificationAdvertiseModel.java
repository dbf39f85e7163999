/*
 * Gson model for an advertisement notification response. It holds a brand, a category and a
 * product item model together with a success flag and errors, each filled from the JSON key named
 * in its SerializedName.
 */
package com.torremex.www.altahoneh.advertize;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.altahoneh.items.AddToBasketNetworkItems;
import com.torremex.www.altahoneh.items.BrandsItems;
import com.torremex.www.altahoneh.items.CategoriesItems;
import com.torremex.www.altahoneh.items.Errors;

public class NotificationAdvertiseModel {

    @SerializedName("BrandModel")
    @Expose
    private BrandsItems.BrandModel brandModel;
    @SerializedName("CategoryModel")
    @Expose
    private CategoriesItems.CategoryModel categoryModel;
    @SerializedName("ProductItemModel")
    @Expose
    private AddToBasketNetworkItems productItemModel;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Errors errors;

    public BrandsItems.BrandModel getBrandModel() {
        return brandModel;
    }

    public void setBrandModel(BrandsItems.BrandModel brandModel) {
        this.brandModel = brandModel;
    }

    public CategoriesItems.CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoriesItems.CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    public AddToBasketNetworkItems getProductItemModel() {
        return productItemModel;
    }

    public void setProductItemModel(AddToBasketNetworkItems productItemModel) {
        this.productItemModel = productItemModel;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public Errors getErrors() {
        return errors;
    }

    public void setErrors(Errors errors) {
        this.errors = errors;
    }

}
