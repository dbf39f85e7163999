package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the signed-in user's saved delivery addresses.
 */
public class AddressItems {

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
     * Null when the key is absent.
     */
    @SerializedName("Addresses")
    @Expose
    private List<Address> addresses;

    /**
     * Null when the key was absent, so check it before unboxing.
     */
    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    /**
     * One saved address. Callers turn most values into text with "" + value, so a
     * missing one shows as "null".
     */
    public static class Address {

        /**
         * Primitive, so a missing key gives 0 rather than null.
         */
        @SerializedName("Id")
        @Expose
        private int id;
        @SerializedName("Name")
        @Expose
        private String name;
        /**
         * The address details text.
         */
        @SerializedName("Address")
        @Expose
        private String address;
        /**
         * Primitive: it is passed on as an int extra and read with getIntExtra.
         */
        @SerializedName("CityId")
        @Expose
        private int cityId;
        @SerializedName("CityName")
        @Expose
        private String cityName;
        /**
         * Coordinates as text. A missing one turned into text with "" + value reads "null", so
         * check for null before parsing.
         */
        @SerializedName("Latitude")
        @Expose
        private String latitude;
        @SerializedName("Longitude")
        @Expose
        private String longitude;
        /**
         * Building number, floor and apartment are text, so they can hold letters as well as
         * digits.
         */
        @SerializedName("BuildingNumber")
        @Expose
        private String buildingNumber;
        @SerializedName("Floor")
        @Expose
        private String floor;
        @SerializedName("Apartment")
        @Expose
        private String apartment;
        /**
         * Boxed, unlike cityId: null when the key is absent, and then "" + value gives "null".
         */
        @SerializedName("AreaId")
        @Expose
        private Integer areaId;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public int getCityId() {
            return cityId;
        }

        public String getCityName() {
            return cityName;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getBuildingNumber() {
            return buildingNumber;
        }

        public String getFloor() {
            return floor;
        }

        public String getApartment() {
            return apartment;
        }

        public Integer getAreaId() {
            return areaId;
        }
    }
}
