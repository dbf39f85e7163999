package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of an error body (non-2xx reply), read by ErrorUtils.parseError.
 */
public class ErrorModel {

    /**
     * Null when the error body has no "Errors" key. This model carries no success flag.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors;

    public List<Errors> getErrors() {
        return errors;
    }
}
