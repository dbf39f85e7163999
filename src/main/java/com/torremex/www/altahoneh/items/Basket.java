/*
 * Holds a list of basket lines. Each line has product and line ids, name, URL, quantity,
 * instructions, unit and offer prices with their totals, brand, category, price id and unit, and
 * an option list. Values are only stored and returned, and no total is computed, so whoever
 * changes a price or quantity must also set the matching total. No field carries a Gson
 * annotation, so a serializer working from field names would use the capitalized names as written,
 * such as "BasketItems".
 */
package com.torremex.www.altahoneh.items;

import java.util.List;

public class Basket {
    public List<BasketItem> getBasketItems() {
        return BasketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        BasketItems = basketItems;
    }

    /**
     * Starts null, so getBasketItems returns null until a list is set.
     */
    private List<BasketItem> BasketItems = null;
    /**
     * A non-static inner class, so creating one in Java needs an enclosing Basket, as in
     * basket.new BasketItem().
     */
    public class BasketItem {


        private double ItemOfferPrice;




        public void setItemPriceId(int itemPriceId) {
            ItemPriceId = itemPriceId;
        }

        public int getItemPriceId() {

            return ItemPriceId;
        }

        public double getItemOfferPrice() {
            return ItemOfferPrice;
        }

        public void setItemOfferPrice(double itemOfferPrice) {
            ItemOfferPrice = itemOfferPrice;
        }

        /**
         * Stored, not derived. With ItemOfferPrice 2.5 and ItemQuantity 4, this still returns
         * whatever was last set (0.0 by default), not 10.0.
         */
        public double getItemTotalOfferPrice() {
            return ItemTotalOfferPrice;
        }

        public void setItemTotalOfferPrice(double itemTotalOfferPrice) {
            ItemTotalOfferPrice = itemTotalOfferPrice;
        }

        private double ItemTotalOfferPrice;
        /**
         * Held as a String, unlike the Boolean includedInTotalPriceLimitation in
         * AddToBasketNetworkItems, so its values are compared as text.
         */
        private String ItemIncludedInTotalPriceLimitation;
        private boolean HasOptions;

        public String getItemIncludedInTotalPriceLimitation() {
            return ItemIncludedInTotalPriceLimitation;
        }

        public void setItemIncludedInTotalPriceLimitation(String itemIncludedInTotalPriceLimitation) {
            ItemIncludedInTotalPriceLimitation = itemIncludedInTotalPriceLimitation;
        }

        public int getItemUniqueId() {
            return ItemUniqueId;
        }

        public void setItemUniqueId(int itemUniqueId) {
            ItemUniqueId = itemUniqueId;
        }

        /**
         * Separate from ItemId; this class never assigns it or checks that it is unique.
         */
        private int ItemUniqueId;

        public boolean getHasOptions() {
            return HasOptions;
        }

        public void setHasOptions(boolean hasOptions) {
            HasOptions = hasOptions;
        }



        public List<ItemOption> getItemOptions() {
            return itemOptions;
        }

        public void setItemOptions(List<ItemOption> itemOptions) {
            this.itemOptions = itemOptions;
        }

        /**
         * Starts null, even when HasOptions is true, because the two are set independently.
         */
        private List<ItemOption> itemOptions = null;
        private int ItemId;
        private String ItemName;
        private String ItemURL;
        private int ItemQuantity;
        private String ItemInstructions;
        private double ItemPrice;
        private int ItemPriceId;
        private String ItemPriceUnit;
        private double ItemTotalPrice;
        private int ItemBrandId;
        private int ItemCategoryId;
        private String ItemBrandName;

        public int getItemId() {
            return ItemId;
        }

        public void setItemId(int itemId) {
            ItemId = itemId;
        }

        public String getItemName() {
            return ItemName;
        }

        public void setItemName(String itemName) {
            ItemName = itemName;
        }

        public String getItemURL() {
            return ItemURL;
        }

        public void setItemURL(String itemURL) {
            ItemURL = itemURL;
        }

        public double getItemPrice() {
            return ItemPrice;
        }

        public void setItemPrice(double itemPrice) {
            ItemPrice = itemPrice;
        }

        public String getItemPriceUnit() {
            return ItemPriceUnit;
        }

        public void setItemPriceUnit(String itemPriceUnit) {
            ItemPriceUnit = itemPriceUnit;
        }

        public int getItemBrandId() {
            return ItemBrandId;
        }

        public void setItemBrandId(int itemBrandId) {
            ItemBrandId = itemBrandId;
        }

        public int getItemCategoryId() {
            return ItemCategoryId;
        }

        public void setItemCategoryId(int itemCategoryId) {
            ItemCategoryId = itemCategoryId;
        }

        public String getItemBrandName() {
            return ItemBrandName;
        }

        public void setItemBrandName(String itemBrandName) {
            ItemBrandName = itemBrandName;
        }

        public String getItemInstructions() {
            return ItemInstructions;
        }

        public void setItemInstructions(String itemInstructions) {
            ItemInstructions = itemInstructions;
        }

        public int getItemQuantity() {
            return ItemQuantity;
        }

        public void setItemQuantity(int itemQuantity) {
            ItemQuantity = itemQuantity;
        }

        /**
         * Like the offer total, this is stored as given and never recomputed from ItemPrice times
         * ItemQuantity.
         */
        public double getItemTotalPrice() {
            return ItemTotalPrice;
        }

        public void setItemTotalPrice(double itemTotalPrice) {
            ItemTotalPrice = itemTotalPrice;
        }





    }
}
