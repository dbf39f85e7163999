/*
 * Holds one list response of branches as Gson reads it: a success flag, any errors, and the
 * branches. Each branch in the nested BranchModel is an id, a name and an image URL. Fields are
 * filled from their JSON keys and only read through getters.
 */
package com.torremex.www.altahoneh.branches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.altahoneh.items.Errors;

import java.util.List;

/**
 * Gson model of one page of branches.
 */
public class BranchesListItems {

    /**
     * Boxed, so null when the key is absent.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors;
    @SerializedName("BranchModel")
    @Expose
    private List<BranchModel> branchModel;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<BranchModel> getBranchModel() {
        return branchModel;
    }

    /**
     * One branch in the list.
     */
    public static class BranchModel {

        /**
         * Boxed, so a branch without an Id key gives null; unboxing it to pass on as an int would
         * throw.
         */
        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
