package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the membership tiers, ordered silver, gold, platinum.
 */
public class PointSchemaItems {

    /**
     * Null when the key is absent; this model has no success flag. Index 0 is silver, 1 gold and 2
     * platinum, so any code that reads by position depends on that order.
     */
    @SerializedName("PointsSchemaModel")
    @Expose
    private List<PointsSchemaModel> pointsSchemaModel;

    public List<PointsSchemaModel> getPointsSchemaModel() {
        return pointsSchemaModel;
    }

    /**
     * One tier; both values are fractions (0.05 means 5%).
     */
    public static class PointsSchemaModel {

        /**
         * The key spelling "PersentValue" must match the server.
         */
        @SerializedName("PersentValue")
        @Expose
        private double persentValue;
        /**
         * Example: a price of 20.00 with a discount of 0.10 comes to 2.00 off.
         */
        @SerializedName("Discount")
        @Expose
        private double discount;

        public double getPersentValue() {
            return persentValue;
        }

        public double getDiscount() {
            return discount;
        }
    }
}
