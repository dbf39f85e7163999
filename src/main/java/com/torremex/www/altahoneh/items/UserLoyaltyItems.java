package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the user's points balance and of the earn and redeem conversion rates.
 */
public class UserLoyaltyItems {

    /**
     * Boxed, so null when the key is absent.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Primitive, so a missing balance reads as 0 and looks the same as an empty one.
     */
    @SerializedName("Balance")
    @Expose
    private int balance;
    @SerializedName("CurrencyDisplayName")
    @Expose
    private String currencyDisplayName;
    @SerializedName("RedeemedPoints")
    @Expose
    private int redeemedPoints;
    @SerializedName("ExpiredPoints")
    @Expose
    private int expiredPoints;
    /**
     * Earn rate. The key spelling "Convertion" must match the server.
     */
    @SerializedName("AddConvertionData")
    @Expose
    private ConvertionData addConvertionData;
    /**
     * Redeem rate: EquivalentCashAmountPerUnit / NumberOfPoints is the cash value of a point.
     */
    @SerializedName("RedeemConvertionData")
    @Expose
    private ConvertionData redeemConvertionData;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public int getBalance() {
        return balance;
    }

    public String getCurrencyDisplayName() {
        return currencyDisplayName;
    }

    public int getRedeemedPoints() {
        return redeemedPoints;
    }

    public int getExpiredPoints() {
        return expiredPoints;
    }

    /**
     * Null when the key is absent; check before reading its rates.
     */
    public ConvertionData getAddConvertionData() {
        return addConvertionData;
    }

    public ConvertionData getRedeemConvertionData() {
        return redeemConvertionData;
    }

    /**
     * A conversion rate between cash and points. Both values are whole numbers: callers
     * format them with "%d".
     */
    public static class ConvertionData {

        @SerializedName("EquivalentCashAmountPerUnit")
        @Expose
        private int equivalentCashAmountPerUnit;
        /**
         * Divisor of the point value; it reads as 0 when the key is absent, so check before
         * dividing. Both fields are int: 1 / 100 gives 0 in int arithmetic, 0.01 once cast to
         * double.
         */
        @SerializedName("NumberOfPoints")
        @Expose
        private int numberOfPoints;

        public int getEquivalentCashAmountPerUnit() {
            return equivalentCashAmountPerUnit;
        }

        public int getNumberOfPoints() {
            return numberOfPoints;
        }
    }
}
