/*
 * Holds one page of rewards as Gson decodes it: the success flag, errors and the list of
 * RewardModel entries. Each entry carries an id, a name, its points cost, a description and an
 * image URL, all read through getters with no setters.
 */
package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one page of the rewards that points can be redeemed for.
 */
public class RewardItems {

    /**
     * Boxed, so null when the key is absent.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors;
    /**
     * The key is singular, "RewardModel", yet carries a list; null when absent.
     */
    @SerializedName("RewardModel")
    @Expose
    private List<RewardModel> rewardModel;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<RewardModel> getRewardModel() {
        return rewardModel;
    }

    /**
     * One reward.
     */
    public static class RewardModel {

        /**
         * Primitive, like Points, so 0 when the key is absent.
         */
        @SerializedName("Id")
        @Expose
        private int id;
        @SerializedName("Name")
        @Expose
        private String name;
        /**
         * Points the reward costs.
         */
        @SerializedName("Points")
        @Expose
        private int points;
        @SerializedName("Description")
        @Expose
        private String description;
        /**
         * A URL string passed on as is.
         */
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getPoints() {
            return points;
        }

        public String getDescription() {
            return description;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
