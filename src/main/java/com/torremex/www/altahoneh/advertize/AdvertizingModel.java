package com.torremex.www.altahoneh.advertize;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the launch advert: its images and what a tap opens.
 */
public class AdvertizingModel {

    /**
     * Boxed, so null when the key is absent.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Null when the reply has no Data.
     */
    @SerializedName("Data")
    @Expose
    private Data data;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Data getData() {
        return data;
    }

    /**
     * The advert; ProductId wins over CategoryId when both are set.
     */
    public static class Data {

        /**
         * Both ids are boxed, so an absent id reads as null rather than 0.
         */
        @SerializedName("ProductId")
        @Expose
        private Integer productId;
        @SerializedName("CategoryId")
        @Expose
        private Integer categoryId;
        /**
         * Null when the key is absent; it may also arrive empty.
         */
        @SerializedName("Images")
        @Expose
        private List<Image> images;

        public Integer getProductId() {
            return productId;
        }

        public Integer getCategoryId() {
            return categoryId;
        }

        public List<Image> getImages() {
            return images;
        }
    }

    /**
     * One advert image.
     */
    public static class Image {

        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
