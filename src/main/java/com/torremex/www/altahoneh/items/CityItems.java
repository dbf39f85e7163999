/*
 * Maps the cities reply. Gson fills the success flag, the error list and the cities from the named
 * keys, and the getters return those objects as parsed, so a missing list stays null.
 */
package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the cities of a country.
 */
public class CityItems {

    /**
     * Boxed, so null when the key is absent.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors;
    @SerializedName("CitiesList")
    @Expose
    private List<CitiesList> citiesList;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<CitiesList> getCitiesList() {
        return citiesList;
    }

    /**
     * One city.
     */
    public static class CitiesList {

        /**
         * Primitive, so a city without an Id reads as 0, unlike the boxed area Id in AreaItems.
         */
        @SerializedName("Id")
        @Expose
        private int id;
        @SerializedName("Name")
        @Expose
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
