package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One server error: a code that ErrorUtils maps to a localized message, and the server's own text.
 */
public class Errors {

    /**
     * Primitive, so a missing code reads as 0.
     */
    @SerializedName("ErrorCode")
    @Expose
    private int errorCode;
    /**
     * Null when the key is absent.
     */
    @SerializedName("ErrorMessage")
    @Expose
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
