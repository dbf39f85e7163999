package com.torremex.www.altahoneh.ordering;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.altahoneh.items.Errors;

import java.util.List;

/**
 * Gson model of the checkout settings: delivery fee, tax rate and the user's discount.
 */
public class OrderSetupItems {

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
     * Primitive, so 0 when the key is absent.
     */
    @SerializedName("DeliveryFees")
    @Expose
    private double deliveryFees;
    /**
     * A fraction, e.g. 0.16.
     */
    @SerializedName("Tax")
    @Expose
    private double tax;
    /**
     * A fraction; boxed, null when the user has no discount.
     */
    @SerializedName("Discount")
    @Expose
    private Double discount;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public double getDeliveryFees() {
        return deliveryFees;
    }

    /**
     * For example, 0.16 on a subtotal of 50.00 gives 8.00 tax.
     */
    public double getTax() {
        return tax;
    }

    /**
     * Null means no discount; unboxing it without a check throws.
     */
    public Double getDiscount() {
        return discount;
    }
}
