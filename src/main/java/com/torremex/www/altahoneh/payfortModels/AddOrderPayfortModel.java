package com.torremex.www.altahoneh.payfortModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.altahoneh.items.Errors;

import java.util.List;

/**
 * Gson model of the reply to a new order. On failure it says why: the ordering window, items
 * not available now, or items out of stock.
 */
public class AddOrderPayfortModel {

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
     * Null when the key is absent; check it before reading CanOrder.
     */
    @SerializedName("OrderPossibilityResult")
    @Expose
    private OrderPossibilityResult orderPossibilityResult;
    /**
     * Null, not empty, when the key is absent; check before iterating.
     */
    @SerializedName("UnavailableItems")
    @Expose
    private List<UnavailableItem> unavailableItems;
    /**
     * The key is singular on the server.
     */
    @SerializedName("OutOfStockItem")
    @Expose
    private List<OutOfStockItem> outOfStockItem;
    /**
     * Cards saved for the user; null when the key is absent.
     */
    @SerializedName("CustomerPaymentCardInfos")
    @Expose
    private List<CustomerPaymentCardInfo> customerPaymentCardInfos;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public OrderPossibilityResult getOrderPossibilityResult() {
        return orderPossibilityResult;
    }

    public List<UnavailableItem> getUnavailableItems() {
        return unavailableItems;
    }

    /**
     * The getter keeps the singular key's name but still returns a list, which is null when the
     * key is absent.
     */
    public List<OutOfStockItem> getOutOfStockItem() {
        return outOfStockItem;
    }

    public List<CustomerPaymentCardInfo> getCustomerPaymentCardInfos() {
        return customerPaymentCardInfos;
    }

    /**
     * An item that can only be ordered between two times of day ("HH:mm").
     */
    public static class UnavailableItem {

        @SerializedName("ProductName")
        @Expose
        private String productName;
        /**
         * Kept as the "HH:mm" text the server sent; no parsing happens here.
         */
        @SerializedName("DisplayStartTime")
        @Expose
        private String displayStartTime;
        @SerializedName("DisplayEndTime")
        @Expose
        private String displayEndTime;

        public String getProductName() {
            return productName;
        }

        public String getDisplayStartTime() {
            return displayStartTime;
        }

        public String getDisplayEndTime() {
            return displayEndTime;
        }
    }

    /**
     * An item that is out of stock.
     */
    public static class OutOfStockItem {

        @SerializedName("ProductName")
        @Expose
        private String productName;

        public String getProductName() {
            return productName;
        }
    }
}
