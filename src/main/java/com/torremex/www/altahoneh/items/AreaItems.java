/*
 * Maps the delivery areas reply. Gson fills the success flag, the error list and the areas from
 * the keys named in each @SerializedName, and the getters hand them out unchanged. @Expose keeps
 * every field when Gson is built to skip unannotated ones.
 */
package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the delivery areas of a city.
 */
public class AreaItems {

    /**
     * Boxed, so null when the key is absent.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors;
    @SerializedName("AreasList")
    @Expose
    private List<AreasList> areasList;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<AreasList> getAreasList() {
        return areasList;
    }

    /**
     * One area.
     */
    public static class AreasList {

        /**
         * Boxed, so null rather than 0 when an area comes without an Id.
         */
        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
