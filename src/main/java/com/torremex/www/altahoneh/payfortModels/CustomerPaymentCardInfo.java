/*
 * Holds one saved payment card as Gson decodes it: a reference id, the masked number and an image
 * URL, each read through a getter.
 */
package com.torremex.www.altahoneh.payfortModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A payment card saved for the user.
 */
public class CustomerPaymentCardInfo {

    /**
     * A reference string for the card, kept apart from the number that is shown.
     */
    @SerializedName("CardReferenceId")
    @Expose
    private String cardReferenceId;
    /**
     * Masked number, shown as is.
     */
    @SerializedName("CardNumber")
    @Expose
    private String cardNumber;
    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;

    public String getCardReferenceId() {
        return cardReferenceId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
