/*
 * Maps the contact details reply. Gson fills each field from its named key, and the read-only
 * getters return the strings as sent; any field whose key is absent or null stays null.
 */
package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the shop's contact details and social links.
 */
public class ContactUsItems {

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
     * A string, so a leading plus sign or zero is kept as the server sends it.
     */
    @SerializedName("MobileNumber")
    @Expose
    private String mobileNumber;
    @SerializedName("Email")
    @Expose
    private String email;
    @SerializedName("Address")
    @Expose
    private String address;
    /**
     * This and the three social URLs below are null when the server leaves them out, so each needs
     * a null check before use.
     */
    @SerializedName("WebSiteUrl")
    @Expose
    private String webSiteUrl;
    @SerializedName("FaceBookUrl")
    @Expose
    private String faceBookUrl;
    @SerializedName("InstagramUrl")
    @Expose
    private String instagramUrl;
    /**
     * The key spelling "TiwtterUrl" must match the server, as in HomeModel.
     */
    @SerializedName("TiwtterUrl")
    @Expose
    private String tiwtterUrl;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getWebSiteUrl() {
        return webSiteUrl;
    }

    public String getFaceBookUrl() {
        return faceBookUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    /**
     * The getter keeps the server's spelling too.
     */
    public String getTiwtterUrl() {
        return tiwtterUrl;
    }
}
