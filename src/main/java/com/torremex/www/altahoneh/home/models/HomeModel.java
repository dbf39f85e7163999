/*
 * Holds one decoded response that bundles four product sections, root categories, sliders, contact
 * links and a phone number, a success flag and an error list. The Gson annotations map each field
 * to the JSON key named in its @SerializedName. Nothing is computed here: each getter returns
 * exactly what was decoded or last set, and the setters let code build or patch an instance by
 * hand.
 */
package com.torremex.www.altahoneh.home.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torremex.www.altahoneh.items.Errors;

import java.util.List;

public class HomeModel {

    public NewArraivalProducts getNewArraivalProducts() {
        return newArraivalProducts;
    }

    public void setNewArraivalProducts(NewArraivalProducts newArraivalProducts) {
        this.newArraivalProducts = newArraivalProducts;
    }

    @SerializedName("NewArraivalProducts")
    @Expose
    private NewArraivalProducts newArraivalProducts;

    public DealOfTheWeekProducts getDealOfTheWeekProducts() {
        return dealOfTheWeekProducts;
    }

    public void setDealOfTheWeekProducts(DealOfTheWeekProducts dealOfTheWeekProducts) {
        this.dealOfTheWeekProducts = dealOfTheWeekProducts;
    }

    @SerializedName("DealOfTheWeekProducts")
    @Expose
    private DealOfTheWeekProducts dealOfTheWeekProducts;

    public String getWebSiteUrl() {
        return webSiteUrl;
    }

    public void setWebSiteUrl(String webSiteUrl) {
        this.webSiteUrl = webSiteUrl;
    }

    public String getFaceBookUrl() {
        return faceBookUrl;
    }

    public void setFaceBookUrl(String faceBookUrl) {
        this.faceBookUrl = faceBookUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    public String getTiwtterUrl() {
        return tiwtterUrl;
    }

    public void setTiwtterUrl(String tiwtterUrl) {
        this.tiwtterUrl = tiwtterUrl;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    /**
     * These five link and phone fields are plain strings with no format check. A key missing from
     * the JSON leaves its field null, so each getter can return null. The "TiwtterUrl" key is
     * matched literally.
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
    @SerializedName("TiwtterUrl")
    @Expose
    private String tiwtterUrl;
    @SerializedName("MobileNumber")
    @Expose
    private String mobileNumber;

    @SerializedName("SpecialProducts")
    @Expose
    private SpecialProducts specialProducts;

    public SpecialProducts getSpecialProducts() {
        return specialProducts;
    }

    public void setSpecialProducts(SpecialProducts specialProducts) {
        this.specialProducts = specialProducts;
    }

    @SerializedName("BestSellerProducts")
    @Expose
    private BestSellerProducts bestSellerProducts;

    public BestSellerProducts getBestSellerProducts() {
        return bestSellerProducts;
    }

    public void setBestSellerProducts(BestSellerProducts bestSellerProducts) {
        this.bestSellerProducts = bestSellerProducts;
    }

    @SerializedName("SpecialOfferProducts")
    @Expose
    private SpecialOfferProducts specialOfferProducts;
    /**
     * Starts as null rather than an empty list, so a response without "RootCategories" yields null
     * from getRootCategories, and iterating that result directly throws NullPointerException. The
     * same holds for HomeSliders and Errors below.
     */
    @SerializedName("RootCategories")
    @Expose
    private List<RootCategory> rootCategories = null;
    @SerializedName("HomeSliders")
    @Expose
    private List<HomeSlider> homeSliders = null;
    /**
     * Boxed Boolean, so it is null when the key is absent. In that case a test such as if
     * (getIsSucceeded()) throws NullPointerException on unboxing, while Boolean.TRUE.equals(...)
     * reads null as false.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;

    public SpecialOfferProducts getSpecialOfferProducts() {
        return specialOfferProducts;
    }

    public void setSpecialOfferProducts(SpecialOfferProducts specialOfferProducts) {
        this.specialOfferProducts = specialOfferProducts;
    }

    public List<RootCategory> getRootCategories() {
        return rootCategories;
    }

    public void setRootCategories(List<RootCategory> rootCategories) {
        this.rootCategories = rootCategories;
    }

    public List<HomeSlider> getHomeSliders() {
        return homeSliders;
    }

    public void setHomeSliders(List<HomeSlider> homeSliders) {
        this.homeSliders = homeSliders;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    /**
     * Returns the held list itself, so changes made through it show up in this model.
     */
    public List<Errors> getErrors() {
        return errors;
    }

    public void setErrors(List<Errors> errors) {
        this.errors = errors;
    }

}
