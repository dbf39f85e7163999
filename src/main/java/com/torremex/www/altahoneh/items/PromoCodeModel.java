package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a promo code check.
 */
public class PromoCodeModel {

    /**
     * Boxed, so null when the key is absent.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * 0 expired, 1 already used, 2 or 3 invalid, 4 valid, 5 below the minimum amount.
     */
    @SerializedName("PromotionCodeStatus")
    @Expose
    private int promotionCodeStatus;
    /**
     * 0 percentage, 1 fixed amount; boxed, null when the code is not valid.
     */
    @SerializedName("PromotionType")
    @Expose
    private Integer promotionType;
    /**
     * Percent or amount, after PromotionType.
     */
    @SerializedName("Value")
    @Expose
    private Double value;
    /**
     * 0 means no minimum.
     */
    @SerializedName("MinimumOrderAmount")
    @Expose
    private double minimumOrderAmount;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    /**
     * Primitive, so an absent key reads as 0, which is the expired status.
     */
    public int getPromotionCodeStatus() {
        return promotionCodeStatus;
    }

    public Integer getPromotionType() {
        return promotionType;
    }

    /**
     * Boxed like PromotionType; unboxing it to double throws when the key is absent.
     */
    public Double getValue() {
        return value;
    }

    /**
     * Primitive, so an absent key reads as 0, the no-minimum case.
     */
    public double getMinimumOrderAmount() {
        return minimumOrderAmount;
    }
}
