package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.altahoneh.payfortModels.OrderPossibilityResult;

import java.util.List;

/**
 * Gson model of the unread notification count, which also says whether orders are accepted now.
 */
public class UnreadNotificationModel {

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
     * Number of unread notifications.
     */
    @SerializedName("Data")
    @Expose
    private int data;
    /**
     * Null when the key is absent; check before reading CanOrder.
     */
    @SerializedName("OrderPossibilityResult")
    @Expose
    private OrderPossibilityResult orderPossibilityResult;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    /**
     * 0 both when nothing is unread and when the key is absent.
     */
    public int getData() {
        return data;
    }

    public OrderPossibilityResult getOrderPossibilityResult() {
        return orderPossibilityResult;
    }
}
