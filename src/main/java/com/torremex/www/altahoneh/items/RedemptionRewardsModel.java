package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the rewards the user has already redeemed (the reward wallet).
 */
public class RedemptionRewardsModel {

    /**
     * Boxed, so null when the key is absent.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Null when the key is absent, not an empty list.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors;
    /**
     * Null, not empty, when the key is absent; check before iterating.
     */
    @SerializedName("Data")
    @Expose
    private List<Datum> data;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<Datum> getData() {
        return data;
    }

    /**
     * One redeemed reward.
     */
    public static class Datum {

        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;
        /**
         * Code to show at the branch.
         */
        @SerializedName("Code")
        @Expose
        private String code;
        /**
         * UTC, e.g. "2018-03-05T13:19:53".
         */
        @SerializedName("RedemptionDate")
        @Expose
        private String redemptionDate;

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getCode() {
            return code;
        }

        /**
         * Returned as sent, still in UTC; no time zone conversion happens here.
         */
        public String getRedemptionDate() {
            return redemptionDate;
        }
    }
}
