/*
 * Holds the signed-in user's profile as Gson decodes it: the success flag, errors, names, birth
 * date, country and mobile number, each read through a getter with no setters.
 */
package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the signed-in user's profile.
 */
public class ProfileItems {

    /**
     * Boxed, so null when the key is absent.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Null, not an empty list, when the key is absent.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors;
    /**
     * Like the other strings here, null when the key is absent.
     */
    @SerializedName("FirstName")
    @Expose
    private String firstName;
    @SerializedName("LastName")
    @Expose
    private String lastName;
    /**
     * Either null or a date holding a "T", e.g. "2001-03-05T00:00:00".
     */
    @SerializedName("BirthDate")
    @Expose
    private String birthDate;
    @SerializedName("CountryName")
    @Expose
    private String countryName;
    /**
     * Boxed, so null rather than 0 when the key is absent; callers must check before unboxing.
     */
    @SerializedName("CountryId")
    @Expose
    private Integer countryId;
    @SerializedName("MobileNumber")
    @Expose
    private String mobileNumber;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getCountryName() {
        return countryName;
    }

    public Integer getCountryId() {
        return countryId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }
}
