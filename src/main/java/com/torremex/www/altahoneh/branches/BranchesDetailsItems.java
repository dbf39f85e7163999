/*
 * Holds one branch's details as Gson reads them from a server response: a success flag with any
 * errors, the branch's images, and its name, description, opening hours, address, coordinates and
 * mobile number. Gson fills each @Expose field from the JSON key named in @SerializedName. Apart
 * from the image list, which has a setter, the values are only read back through getters.
 */
package com.torremex.www.altahoneh.branches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.altahoneh.items.BranchImageModel;
import com.torremex.www.altahoneh.items.Errors;

import java.util.List;

/**
 * Gson model of one branch: its images, description, hours, address, location and phone.
 */
public class BranchesDetailsItems {

    /**
     * Boxed, so null when the key is absent.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Error entries sent by the server; null when the key is absent, so check before iterating.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors;
    @SerializedName("BranchImageModel")
    @Expose
    private List<BranchImageModel> branchImageModel;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Description")
    @Expose
    private String description;
    /**
     * Display text.
     */
    @SerializedName("OpeningHours")
    @Expose
    private String openingHours;
    @SerializedName("Address")
    @Expose
    private String address;
    /**
     * Coordinates arrive as strings, so a map caller must parse them into numbers itself; a
     * missing key leaves null.
     */
    @SerializedName("Latitude")
    @Expose
    private String latitude;
    @SerializedName("Longitude")
    @Expose
    private String longitude;
    @SerializedName("Mobile")
    @Expose
    private String mobile;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public List<BranchImageModel> getBranchImageModel() {
        return branchImageModel;
    }

    /**
     * The one setter here, so a caller can replace the image list after parsing.
     */
    public void setBranchImageModel(List<BranchImageModel> branchImageModel) {
        this.branchImageModel = branchImageModel;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMobile() {
        return mobile;
    }
}
