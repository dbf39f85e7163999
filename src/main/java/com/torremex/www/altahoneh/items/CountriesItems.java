package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the countries offered at sign-up, each with its calling code.
 */
public class CountriesItems {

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
     * Null, not an empty list, when "CountriesList" is missing.
     */
    @SerializedName("CountriesList")
    @Expose
    private List<CountriesList> countriesList;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<CountriesList> getCountriesList() {
        return countriesList;
    }

    /**
     * One country.
     */
    public static class CountriesList {

        /**
         * Primitive, so a missing id reads as 0.
         */
        @SerializedName("Id")
        @Expose
        private int id;
        @SerializedName("Name")
        @Expose
        private String name;
        /**
         * Digits only, without "+", e.g. "962".
         */
        @SerializedName("CallingCode")
        @Expose
        private String callingCode;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * To show it with a plus sign, prepend "+": "962" becomes "+962".
         */
        public String getCallingCode() {
            return callingCode;
        }
    }
}
