package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one page of the user's points history.
 */
public class MyPointsItems {

    /**
     * Boxed, so null when the key is absent.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Null when the key is absent. This model has no "Errors" field, so any error details in the
     * reply are ignored.
     */
    @SerializedName("UserBalanceHistoryModel")
    @Expose
    private List<UserBalanceHistoryModel> userBalanceHistoryModel;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<UserBalanceHistoryModel> getUserBalanceHistoryModel() {
        return userBalanceHistoryModel;
    }

    /**
     * One history line. The dates arrive in UTC and are rewritten in place for display.
     */
    public static class UserBalanceHistoryModel {

        /**
         * Signed: earned points are positive, spent or transferred ones negative.
         */
        @SerializedName("Points")
        @Expose
        private int points;
        /**
         * Null when the key is absent.
         */
        @SerializedName("Description")
        @Expose
        private String description;
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        /**
         * Null when the points have no activation date.
         */
        @SerializedName("ActivationDate")
        @Expose
        private String activationDate;
        /**
         * Null when the points do not expire.
         */
        @SerializedName("ExpiryDate")
        @Expose
        private String expiryDate;

        /**
         * Example: -50 for 50 points spent, and 50 for 50 points earned.
         */
        public int getPoints() {
            return points;
        }

        public String getDescription() {
            return description;
        }

        public String getCreationDate() {
            return creationDate;
        }

        /**
         * Overwrites the UTC text, so the server's original value is lost after the first rewrite.
         */
        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public String getActivationDate() {
            return activationDate;
        }

        /**
         * Passing null keeps the meaning that there is no activation date.
         */
        public void setActivationDate(String activationDate) {
            this.activationDate = activationDate;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        /**
         * Passing null keeps the meaning that the points never expire.
         */
        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }
    }
}
