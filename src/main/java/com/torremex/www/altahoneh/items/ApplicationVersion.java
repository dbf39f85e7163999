/*
 * Carries a version-check response. It holds the latest version string, a download URL, whether an
 * update is forced and its deadline as text, and whether orders are accepted, with a reason when
 * they are not. It also holds the success flag and errors. Every accessor only returns or stores a
 * field; no comparison with the installed version is made here.
 */
package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApplicationVersion {
    /**
     * Kept as a string, so this class applies no numeric ordering between versions.
     */
    @SerializedName("VersionNumber")
    @Expose
    private String versionNumber;
    @SerializedName("DownLoadUrl")
    @Expose
    private String downLoadUrl;
    /**
     * canRecieveOrder is a primitive boolean, so a response without "CanRecieveOrder" reads as
     * false here. The other flags in this class are boxed and read as null instead.
     */
    public boolean getCanRecieveOrder() {
        return canRecieveOrder;
    }

    public void setCanRecieveOrder(boolean canRecieveOrder) {
        this.canRecieveOrder = canRecieveOrder;
    }

    @SerializedName("CanRecieveOrder")
    @Expose
    private boolean canRecieveOrder;

    public String getReasonForStoppingOrder() {
        return reasonForStoppingOrder;
    }

    public void setReasonForStoppingOrder(String reasonForStoppingOrder) {
        this.reasonForStoppingOrder = reasonForStoppingOrder;
    }

    @SerializedName("ReasonForStoppingOrder")
    @Expose
    private String reasonForStoppingOrder;

    /**
     * Null when the key is absent, so unboxing it in a condition would throw NullPointerException.
     */
    @SerializedName("ForceUpdate")
    @Expose
    private Boolean forceUpdate;
    /**
     * Kept as the raw string sent by the server; no date parsing or format is applied here.
     */
    @SerializedName("LastDateToUpdate")
    @Expose
    private String lastDateToUpdate;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;

    public List<Errors> getErrors() {
        return errors;
    }

    public void setErrors(List<Errors> errors) {
        this.errors = errors;
    }

    /**
     * Null rather than empty when "Errors" is missing.
     */
    @SerializedName("Errors")
    @Expose
    private List<Errors> errors = null;

    /**
     *
     * @return
     * The VersionNumber
     */
    public String getVersionNumber() {
        return versionNumber;
    }

    /**
     *
     * @param versionNumber
     * The VersionNumber
     */
    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    /**
     *
     * @return
     * The DownLoadUrl
     */
    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    /**
     *
     * @param downLoadUrl
     * The DownLoadUrl
     */
    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    /**
     *
     * @return
     * The ForceUpdate
     */
    public Boolean getForceUpdate() {
        return forceUpdate;
    }

    /**
     *
     * @param forceUpdate
     * The ForceUpdate
     */
    public void setForceUpdate(Boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     *
     * @return
     * The LastDateToUpdate
     */
    public String getLastDateToUpdate() {
        return lastDateToUpdate;
    }

    /**
     *
     * @param lastDateToUpdate
     * The LastDateToUpdate
     */
    public void setLastDateToUpdate(String lastDateToUpdate) {
        this.lastDateToUpdate = lastDateToUpdate;
    }

    /**
     *
     * @return
     * The IsSucceeded
     */
    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    /**
     *
     * @param isSucceeded
     * The IsSucceeded
     */
    public void setIsSucceeded(Boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

}
