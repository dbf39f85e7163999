package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to a correct SMS code: the tokens of the new session and whether the profile is
 * complete.
 */
public class CheckValidationCode {

    /**
     * Boxed, so null when the key is absent.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Null when the key is absent.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors;
    /**
     * Long-lived token, exchanged for access tokens at Security/Login.
     */
    @SerializedName("SessionToken")
    @Expose
    private String sessionToken;
    /**
     * Raw access token, without the "bearer " prefix.
     */
    @SerializedName("AccessToken")
    @Expose
    private String accessToken;
    /**
     * Boxed: null when absent, so test with Boolean.TRUE.equals rather than unboxing.
     */
    @SerializedName("IsProfileCompleted")
    @Expose
    private Boolean isProfileCompleted;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    /**
     * Null when the key is absent; store it only after checking.
     */
    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * Null when the key is absent.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public Boolean getIsProfileCompleted() {
        return isProfileCompleted;
    }
}
