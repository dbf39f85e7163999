/*
 * Holds the lines of a past order as Gson decodes them, each with the product, its prices,
 * quantity, totals and any chosen options. Datum is one line and ReorderOptionItem one option
 * under it, while the outer class only wraps the list under the "Data" key. Every field is
 * read-only after decoding.
 */
package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a past order's lines at today's prices, used to refill the basket.
 */
public class ReorderModel {

    /**
     * Null, not empty, when the key is absent.
     */
    @SerializedName("Data")
    @Expose
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    /**
     * One line, in the shape the basket stores.
     */
    public static class Datum {

        /**
         * Product id.
         */
        @SerializedName("Id")
        @Expose
        private int id;
        @SerializedName("Label")
        @Expose
        private String label;
        @SerializedName("Name")
        @Expose
        private String name;
        /**
         * Like the other int, double and boolean fields, 0 or false when the key is absent, since
         * Gson leaves primitives at their defaults.
         */
        @SerializedName("CategoryId")
        @Expose
        private int categoryId;
        @SerializedName("Url")
        @Expose
        private String url;
        @SerializedName("Price")
        @Expose
        private double price;
        /**
         * A separate key from Price; both are read as sent, with no calculation in this class.
         */
        @SerializedName("OfferPrice")
        @Expose
        private double offerPrice;
        @SerializedName("PriceId")
        @Expose
        private int priceId;
        @SerializedName("CurrencyAbbreviation")
        @Expose
        private String currencyAbbreviation;
        @SerializedName("BrandId")
        @Expose
        private int brandId;
        @SerializedName("BrandName")
        @Expose
        private String brandName;
        @SerializedName("Instructions")
        @Expose
        private String instructions;
        @SerializedName("Quantity")
        @Expose
        private int quantity;
        /**
         * Taken from the server as is; this class does not derive it from Price, OfferPrice and
         * Quantity.
         */
        @SerializedName("ItemTotalPrice")
        @Expose
        private double itemTotalPrice;
        /**
         * The key spelling "NoneOfferTotalPrice" must match the server.
         */
        @SerializedName("NoneOfferTotalPrice")
        @Expose
        private double noneOfferTotalPrice;
        /**
         * Primitive, so false when the key is absent; its getter keeps the get prefix rather than
         * is.
         */
        @SerializedName("HasOptions")
        @Expose
        private boolean hasOptions;
        /**
         * Null when the key is absent; HasOptions and this list are not checked against each other
         * here.
         */
        @SerializedName("ReorderOptionItems")
        @Expose
        private List<ReorderOptionItem> reorderOptionItems;

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getName() {
            return name;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public String getUrl() {
            return url;
        }

        public double getPrice() {
            return price;
        }

        public double getOfferPrice() {
            return offerPrice;
        }

        public int getPriceId() {
            return priceId;
        }

        public String getCurrencyAbbreviation() {
            return currencyAbbreviation;
        }

        public int getBrandId() {
            return brandId;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getInstructions() {
            return instructions;
        }

        public int getQuantity() {
            return quantity;
        }

        public double getItemTotalPrice() {
            return itemTotalPrice;
        }

        public double getNoneOfferTotalPrice() {
            return noneOfferTotalPrice;
        }

        public boolean getHasOptions() {
            return hasOptions;
        }

        public List<ReorderOptionItem> getReorderOptionItems() {
            return reorderOptionItems;
        }
    }

    /**
     * An option chosen for a reordered line.
     */
    public static class ReorderOptionItem {

        /**
         * Option item id.
         */
        @SerializedName("Id")
        @Expose
        private int id;
        /**
         * Option group id.
         */
        @SerializedName("OptionId")
        @Expose
        private int optionId;
        /**
         * Name of the option item, as sent.
         */
        @SerializedName("Name")
        @Expose
        private String name;
        /**
         * Unit price of the option.
         */
        @SerializedName("ItemTotalPrice")
        @Expose
        private double itemTotalPrice;

        public int getId() {
            return id;
        }

        public int getOptionId() {
            return optionId;
        }

        public String getName() {
            return name;
        }

        public double getItemTotalPrice() {
            return itemTotalPrice;
        }
    }
}
