package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one page of categories.
 */
public class CategoriesItems {

    /**
     * Boxed, so null when the key is absent.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Null when the key is absent.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors;
    /**
     * Holds only this page, so its size can be smaller than the total below.
     */
    @SerializedName("CategoryModel")
    @Expose
    private List<CategoryModel> categoryModel;
    /**
     * Number of categories over all pages.
     */
    @SerializedName("TotalNumberofResult")
    @Expose
    private int totalNumberofResult;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<CategoryModel> getCategoryModel() {
        return categoryModel;
    }

    /**
     * Primitive, so a missing key reads as 0, the same as no categories at all.
     */
    public int getTotalNumberofResult() {
        return totalNumberofResult;
    }

    /**
     * One category.
     */
    public static class CategoryModel {

        /**
         * Primitive: it is passed on as an int extra and read with getInt.
         */
        @SerializedName("Id")
        @Expose
        private int id;
        @SerializedName("Name")
        @Expose
        private String name;
        /**
         * Null when the key is absent; check it before loading the image.
         */
        @SerializedName("BackgroundImageUrl")
        @Expose
        private String backgroundImageUrl;
        /**
         * Boxed: null when absent, and unboxing null into a boolean throws NullPointerException.
         */
        @SerializedName("HasSubCategory")
        @Expose
        private Boolean hasSubCategory;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getBackgroundImageUrl() {
            return backgroundImageUrl;
        }

        /**
         * Test with Boolean.TRUE.equals so that a null value reads as false instead of throwing.
         */
        public Boolean getHasSubCategory() {
            return hasSubCategory;
        }
    }
}
