package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one page of the user's orders. Dates are rewritten in place for display.
 */
public class OrderHistoryItems {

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
     * Null when the key is absent. Holds only the orders of this page.
     */
    @SerializedName("UserOrderModel")
    @Expose
    private List<UserOrderModel> userOrderModel;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<UserOrderModel> getUserOrderModel() {
        return userOrderModel;
    }

    /**
     * The header of one order.
     */
    public static class UserOrderModel {

        /**
         * Primitive, so a missing id reads as 0.
         */
        @SerializedName("Id")
        @Expose
        private int id;
        /**
         * 0 pending payment, 1 pending review, 2 approved, 3 in kitchen, 4 ready for
         * delivery, 5 canceled, 6 closed, 10 failed payment.
         */
        @SerializedName("Status")
        @Expose
        private int status;
        /**
         * When true, DeliveryDate is the time asked for.
         */
        @SerializedName("IsScheduled")
        @Expose
        private boolean isScheduled;
        /**
         * Primitive, so a missing key reads as not rated.
         */
        @SerializedName("IsRated")
        @Expose
        private boolean isRated;
        /**
         * UTC, e.g. "2018-03-05T13:19:53.307".
         */
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        /**
         * Read it as the time asked for only when isScheduled is true.
         */
        @SerializedName("DeliveryDate")
        @Expose
        private String deliveryDate;
        /**
         * The order's final total, in CurrencyAbbreviation.
         */
        @SerializedName("TotalAmount")
        @Expose
        private double totalAmount;
        /**
         * Null when the key is absent.
         */
        @SerializedName("CurrencyAbbreviation")
        @Expose
        private String currencyAbbreviation;

        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public boolean getIsScheduled() {
            return isScheduled;
        }

        public boolean getIsRated() {
            return isRated;
        }

        /**
         * Changes only this object; nothing here reports the change to the server.
         */
        public void setIsRated(boolean isRated) {
            this.isRated = isRated;
        }

        public String getCreationDate() {
            return creationDate;
        }

        /**
         * Overwrites the UTC text, for example "2018-03-05T13:19:53.307", with display text, so
         * the original value is lost.
         */
        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public String getDeliveryDate() {
            return deliveryDate;
        }

        /**
         * Overwrites the server's value, just as the creation date setter does.
         */
        public void setDeliveryDate(String deliveryDate) {
            this.deliveryDate = deliveryDate;
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public String getCurrencyAbbreviation() {
            return currencyAbbreviation;
        }
    }
}
