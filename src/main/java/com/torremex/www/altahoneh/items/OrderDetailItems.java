/*
 * Maps one order's detail reply. Gson fills the header, the money fields, and the nested lines and
 * options from the named keys. Primitive fields read as 0 or false when their key is absent, while
 * the boxed flags and discounts read as null, so code that unboxes them must check first. The date
 * fields and the rated flag have setters so they can be changed after parsing. The getters return
 * the parsed objects and lists themselves, so changes made through them show in this model.
 */
package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one order with its lines and totals. Tax is a fraction; the other amounts are
 * in the order's currency.
 */
public class OrderDetailItems {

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
     * The order id; 0 when the key is absent.
     */
    @SerializedName("Id")
    @Expose
    private int id;
    /**
     * Same codes as OrderHistoryItems.UserOrderModel.
     */
    @SerializedName("Status")
    @Expose
    private int status;
    /**
     * Primitive, so an absent key reads as false.
     */
    @SerializedName("IsScheduled")
    @Expose
    private boolean isScheduled;
    @SerializedName("IsRated")
    @Expose
    private boolean isRated;
    /**
     * Both dates arrive as strings and are not parsed here; the setters below let display code
     * overwrite them with formatted text.
     */
    @SerializedName("CreationDate")
    @Expose
    private String creationDate;
    @SerializedName("DeliveryDate")
    @Expose
    private String deliveryDate;
    @SerializedName("CurrencyAbbreviation")
    @Expose
    private String currencyAbbreviation;
    /**
     * Primitive double; 0 when the key is absent.
     */
    @SerializedName("Tax")
    @Expose
    private double tax;
    /**
     * An amount already worked out by the server; no code here derives it from Tax and
     * SubTotalAmount.
     */
    @SerializedName("TaxAmount")
    @Expose
    private double taxAmount;
    @SerializedName("DeliveryFees")
    @Expose
    private double deliveryFees;
    @SerializedName("SubTotalAmount")
    @Expose
    private double subTotalAmount;
    /**
     * Boxed: null when no promo code was used.
     */
    @SerializedName("DiscountAmount")
    @Expose
    private Double discountAmount;
    /**
     * Boxed like DiscountAmount, so null when the key is absent; unboxing it to double without a
     * check throws NullPointerException.
     */
    @SerializedName("RedemptionAmount")
    @Expose
    private Double redemptionAmount;
    /**
     * Also boxed, and null when absent.
     */
    @SerializedName("BrandDiscount")
    @Expose
    private Double brandDiscount;
    /**
     * Taken as sent; nothing here checks it against the subtotal, fees, tax and discounts.
     */
    @SerializedName("TotalAmount")
    @Expose
    private double totalAmount;
    @SerializedName("OrderItems")
    @Expose
    private List<OrderItems> orderItems;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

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
     * Lets the rated flag be set locally after parsing.
     */
    public void setIsRated(boolean isRated) {
        this.isRated = isRated;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getCurrencyAbbreviation() {
        return currencyAbbreviation;
    }

    public double getTax() {
        return tax;
    }

    public double getTaxAmount() {
        return taxAmount;
    }

    public double getDeliveryFees() {
        return deliveryFees;
    }

    public double getSubTotalAmount() {
        return subTotalAmount;
    }

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public Double getRedemptionAmount() {
        return redemptionAmount;
    }

    public Double getBrandDiscount() {
        return brandDiscount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    /**
     * Returns the parsed list itself, so callers edit the model's own lines.
     */
    public List<OrderItems> getOrderItems() {
        return orderItems;
    }

    /**
     * One order line.
     */
    public static class OrderItems {

        @SerializedName("Name")
        @Expose
        private String name;
        /**
         * Image URL.
         */
        @SerializedName("Url")
        @Expose
        private String url;
        /**
         * Primitive, so 0 when absent.
         */
        @SerializedName("Quantity")
        @Expose
        private int quantity;
        /**
         * Primitive, unlike the boxed Double prices of ProductItemPrices, so an absent key reads
         * as 0.
         */
        @SerializedName("OfferPrice")
        @Expose
        private double offerPrice;
        /**
         * Line total at the normal price, options included.
         */
        @SerializedName("NoneOfferTotalPrice")
        @Expose
        private double noneOfferTotalPrice;
        /**
         * Line total actually charged, options included.
         */
        @SerializedName("TotalPriceWithOptionItemsPrices")
        @Expose
        private double totalPriceWithOptionItemsPrices;
        /**
         * Null when the key is absent.
         */
        @SerializedName("SpecialInstructions")
        @Expose
        private String specialInstructions;
        /**
         * Callers assume a list, never null.
         */
        @SerializedName("OrderItemOptions")
        @Expose
        private List<OrderItemOption> orderItemOptions;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public int getQuantity() {
            return quantity;
        }

        public double getOfferPrice() {
            return offerPrice;
        }

        public double getNoneOfferTotalPrice() {
            return noneOfferTotalPrice;
        }

        public double getTotalPriceWithOptionItemsPrices() {
            return totalPriceWithOptionItemsPrices;
        }

        public String getSpecialInstructions() {
            return specialInstructions;
        }

        /**
         * Returns the parsed list itself, not a copy.
         */
        public List<OrderItemOption> getOrderItemOptions() {
            return orderItemOptions;
        }
    }

    /**
     * An option chosen for an order line.
     */
    public static class OrderItemOption {

        /**
         * Only the option's display name is mapped.
         */
        @SerializedName("Name")
        @Expose
        private String name;

        public String getName() {
            return name;
        }
    }
}
