package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An option chosen for a basket line. It is read from the basket JSON that the app stores
 * itself, hence the lower-case keys.
 */
public class ItemOption {

    /**
     * The option item id; the app sometimes writes it as a string, which Gson accepts.
     */
    @SerializedName("optionId")
    @Expose
    private int optionId;
    /**
     * Null when the key is absent.
     */
    @SerializedName("optionName")
    @Expose
    private String optionName;
    /**
     * Id of the option group the item belongs to.
     */
    @SerializedName("optionParentId")
    @Expose
    private int optionParentId;

    /**
     * A string that is not a whole number, such as "12a", makes Gson fail the whole parse instead
     * of giving 0.
     */
    public int getOptionId() {
        return optionId;
    }

    public String getOptionName() {
        return optionName;
    }

    /**
     * Primitive, so a missing key reads as 0.
     */
    public int getOptionParentId() {
        return optionParentId;
    }
}
