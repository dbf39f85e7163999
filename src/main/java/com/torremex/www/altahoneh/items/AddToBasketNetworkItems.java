/*
 * Describes one product as decoded from JSON: ids, brand, category, text, images, a price list,
 * option groups with their choices, related products, ordering and total-price-limit values, plus
 * IsSucceeded and Errors. The inner classes model the nested arrays. OptionItems lists sit inside
 * ProductItemOptions.optionItems, so a choice is reached as product, then option group, then
 * option item. OptionItems adds a local IsSelected flag for marking choices. The inner classes are
 * non-static, so Java code creating one needs an enclosing instance, as in items.new
 * OptionItems().
 */
package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddToBasketNetworkItems {
    /**
     * Primitive int, so a missing "BrandId" key leaves 0, never null.
     */
    @SerializedName("BrandId")
    @Expose
    private int brandId;

    /**
     * Autoboxes the int, so this never returns null despite the Integer return type.
     */
    public Integer getBrandId() {
        return brandId;
    }

    /**
     * Unboxes the argument, so passing null throws NullPointerException.
     */
    public void setBrandId(Integer brandId) {
        this.brandId = brandId;
    }

    @SerializedName("HasOnlineOrdering")
    @Expose
    private Boolean hasOnlineOrdering;

    public Boolean getHasOnlineOrdering() {
        return hasOnlineOrdering;
    }

    public void setHasOnlineOrdering(Boolean hasOnlineOrdering) {
        this.hasOnlineOrdering = hasOnlineOrdering;
    }

    public List<ProductItems> getRelatedProductModel() {
        return relatedProductModel;
    }

    public void setRelatedProductModel(List<ProductItems> relatedProductModel) {
        this.relatedProductModel = relatedProductModel;
    }

    /**
     * Each related product reuses the ProductItems type. The list is null, not empty, when the key
     * is absent.
     */
    @SerializedName("RelatedProductModel")
    @Expose
    private List<ProductItems> relatedProductModel = null;
    @SerializedName("Url")
    @Expose
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;

    public List<Errors> getErrors() {
        return errors;
    }

    public void setErrors(List<Errors> errors) {
        this.errors = errors;
    }

    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("CategoryId")
    @Expose
    private Integer categoryId;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Description")
    @Expose
    private String description;
    @SerializedName("HasOptions")
    @Expose
    private Boolean hasOptions;
    @SerializedName("ProductItemImageModel")
    @Expose
    private List<ProductItemImageModel> productItemImageModel = null;
    @SerializedName("ProductItemPriceModel")
    @Expose
    private List<ProductItemPrices> productItemPriceModel = null;
    @SerializedName("ProductItemOptions")
    @Expose
    private List<ProductItemOptions> productItemOptions = null;
    @SerializedName("BrandName")
    @Expose
    private String brandName;
    /**
     * Both this flag and orderTotalPriceLimitation below are boxed and stay null when the server
     * omits them. Code using them has to check for null before unboxing.
     */
    @SerializedName("IncludedInTotalPriceLimitation")
    @Expose
    private Boolean includedInTotalPriceLimitation;
    @SerializedName("OrderTotalPriceLimitation")
    @Expose
    private Double orderTotalPriceLimitation;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getHasOptions() {
        return hasOptions;
    }

    public void setHasOptions(Boolean hasOptions) {
        this.hasOptions = hasOptions;
    }

    public List<ProductItemImageModel> getProductItemImageModel() {
        return productItemImageModel;
    }

    public void setProductItemImageModel(List<ProductItemImageModel> productItemImageModel) {
        this.productItemImageModel = productItemImageModel;
    }

    public List<ProductItemPrices> getProductItemPriceModel() {
        return productItemPriceModel;
    }

    public void setProductItemPriceModel(List<ProductItemPrices> productItemPriceModel) {
        this.productItemPriceModel = productItemPriceModel;
    }

    public List<ProductItemOptions> getProductItemOptions() {
        return productItemOptions;
    }

    public void setProductItemOptions(List<ProductItemOptions> productItemOptions) {
        this.productItemOptions = productItemOptions;
    }


    public Boolean getIncludedInTotalPriceLimitation() {
        return includedInTotalPriceLimitation;
    }

    public void setIncludedInTotalPriceLimitation(Boolean includedInTotalPriceLimitation) {
        this.includedInTotalPriceLimitation = includedInTotalPriceLimitation;
    }

    public Double getOrderTotalPriceLimitation() {
        return orderTotalPriceLimitation;
    }

    public void setOrderTotalPriceLimitation(Double orderTotalPriceLimitation) {
        this.orderTotalPriceLimitation = orderTotalPriceLimitation;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    /**
     * One image entry, holding an id and its URL string; each is null when missing from the JSON.
     */
    public class ProductItemImageModel {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Url")
        @Expose
        private String url;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

    /**
     * One option group, holding an id, name, label and integer type, plus its choices in
     * optionItems. optionItems stays null when "OptionItems" is absent. The shown code gives no
     * meaning to the optionType number.
     */
    public class ProductItemOptions {

        @SerializedName("OptionId")
        @Expose
        private Integer optionId;
        @SerializedName("OptionName")
        @Expose
        private String optionName;



        public String getOptionLable() {
            return optionLable;
        }

        public void setOptionLable(String optionLable) {
            this.optionLable = optionLable;
        }

        /**
         * The JSON key is spelled "OptionLable" and is matched literally; the getter and setter
         * use the same spelling.
         */
        @SerializedName("OptionLable")
        @Expose
        private String optionLable;
        @SerializedName("OptionType")
        @Expose
        private Integer optionType;
        @SerializedName("OptionItems")
        @Expose
        private List<OptionItems> optionItems = null;

        public Integer getOptionId() {
            return optionId;
        }

        public void setOptionId(Integer optionId) {
            this.optionId = optionId;
        }

        public String getOptionName() {
            return optionName;
        }

        public void setOptionName(String optionName) {
            this.optionName = optionName;
        }

        public Integer getOptionType() {
            return optionType;
        }

        public void setOptionType(Integer optionType) {
            this.optionType = optionType;
        }

        public List<OptionItems> getOptionItems() {
            return optionItems;
        }

        public void setOptionItems(List<OptionItems> optionItems) {
            this.optionItems = optionItems;
        }

    }

    /**
     * One selectable choice within an option group: an id, name and price decoded from JSON, plus
     * a local selection flag.
     */
    public class OptionItems {


        /**
         * Returns the primitive flag directly, so it reads false by default and is never null.
         */
        public boolean getIsSelected() {
            return IsSelected;
        }

        public void setIsSelected(boolean isSelected) {
            IsSelected = isSelected;
        }

        private  boolean IsSelected=false;

        /**
         * No args constructor for use in serialization
         *
         */
          public OptionItems() {
        }



        /**
         *
         * @return
         * The productOptionItemId
         */
        public Integer getProductOptionItemId() {
            return productOptionItemId;
        }

        /**
         *
         * @param productOptionItemId
         * The ProductOptionItemId
         */
        public void setProductOptionItemId(Integer productOptionItemId) {
            this.productOptionItemId = productOptionItemId;
        }

        /**
         *
         * @return
         * The name
         */
        public String getName() {
            return name;
        }

        /**
         *
         * @param name
         * The Name
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         *
         * @return
         * The price
         */
        public Double getPrice() {
            return price;
        }

        /**
         *
         * @param price
         * The Price
         */
        public void setPrice(Double price) {
            this.price = price;
        }

        /**
         * Identifies the choice itself, separately from the group's optionId in
         * ProductItemOptions.
         */
        @SerializedName("ProductOptionItemId")
        @Expose
        private Integer productOptionItemId;
        @SerializedName("Name")
        @Expose
        private String name;
        /**
         * Boxed Double, null when the choice has no "Price" key. Summing option prices needs a
         * null check: adding a null price to 2.0 by unboxing throws NullPointerException.
         */
        @SerializedName("Price")
        @Expose
        private Double price;

    }



}
