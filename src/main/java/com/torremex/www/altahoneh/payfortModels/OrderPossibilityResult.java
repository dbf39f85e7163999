/*
 * Holds, as Gson decodes it, whether an order can be placed now along with the ordering and
 * delivery windows, read through getters; the times stay as strings.
 */
package com.torremex.www.altahoneh.payfortModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Whether orders are accepted now, with the ordering and delivery windows as "HH:mm".
 */
public class OrderPossibilityResult {

    /**
     * Primitive, so false when the key is absent.
     */
    @SerializedName("CanOrder")
    @Expose
    private boolean canOrder;
    @SerializedName("FromDate")
    @Expose
    private String fromDate;
    @SerializedName("ToDate")
    @Expose
    private String toDate;
    /**
     * The delivery window, separate from the FromDate and ToDate ordering window.
     */
    @SerializedName("DeliveryFromDate")
    @Expose
    private String deliveryFromDate;
    @SerializedName("DeliveryToDate")
    @Expose
    private String deliveryToDate;

    public boolean getCanOrder() {
        return canOrder;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getDeliveryFromDate() {
        return deliveryFromDate;
    }

    public String getDeliveryToDate() {
        return deliveryToDate;
    }
}
