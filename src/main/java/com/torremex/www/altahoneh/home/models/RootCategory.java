/*
 * Holds one top-level category of the home response as Gson reads it: id, display name and
 * background image URL.
 */
package com.torremex.www.altahoneh.home.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One top-level category shown on the home screen.
 */
public class RootCategory {

    /**
     * Boxed, so a category without an Id key gives null rather than 0.
     */
    @SerializedName("Id")
    @Expose
    private Integer id;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("BackgroundImageUrl")
    @Expose
    private String backgroundImageUrl;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }
}
