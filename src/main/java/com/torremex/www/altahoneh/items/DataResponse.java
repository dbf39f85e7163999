package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Common reply whose "Data" is a single string, e.g. an access token or a text resource.
 */
public class DataResponse {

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
     * A JSON string or number; an object or array here makes Gson fail the call.
     */
    @SerializedName("Data")
    @Expose
    private String data;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    /**
     * Null when the key is absent or JSON null. A JSON number arrives as its text, so 5 becomes
     * "5".
     */
    public String getData() {
        return data;
    }
}
