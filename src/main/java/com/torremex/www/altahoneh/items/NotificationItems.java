package com.torremex.www.altahoneh.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one page of the user's notifications.
 */
public class NotificationItems {

    /**
     * Boxed, so null when the key is absent.
     */
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    /**
     * Null when the key is absent. This model has no "Errors" field, so error details are ignored.
     */
    @SerializedName("NotificationList")
    @Expose
    private List<NotificationList> notificationList;

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public List<NotificationList> getNotificationList() {
        return notificationList;
    }

    /**
     * One notification.
     */
    public static class NotificationList {

        /**
         * Primitive, so a missing id reads as 0.
         */
        @SerializedName("Id")
        @Expose
        private int id;
        /**
         * What a tap opens: 1-2 home, 3-6 rewards, 11-13 and 16 the order TriggerId.
         */
        @SerializedName("TriggerTypeId")
        @Expose
        private int triggerTypeId;
        /**
         * Boxed: null when absent, and unboxing null into an int throws NullPointerException.
         */
        @SerializedName("TriggerId")
        @Expose
        private Integer triggerId;
        /**
         * Null when the key is absent.
         */
        @SerializedName("Title")
        @Expose
        private String title;
        /**
         * Null when the key is absent.
         */
        @SerializedName("Body")
        @Expose
        private String body;
        /**
         * UTC; rewritten in place for display.
         */
        @SerializedName("CreationDate")
        @Expose
        private String creationDate;
        /**
         * The key spelling "IsReaded" must match the server.
         */
        @SerializedName("IsReaded")
        @Expose
        private boolean isReaded;

        public int getId() {
            return id;
        }

        public int getTriggerTypeId() {
            return triggerTypeId;
        }

        public Integer getTriggerId() {
            return triggerId;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getCreationDate() {
            return creationDate;
        }

        /**
         * Overwrites the UTC text, so the original value is lost.
         */
        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public boolean getIsReaded() {
            return isReaded;
        }

        /**
         * Changes only this object; nothing in this class reports the change to the server.
         */
        public void setIsReaded(boolean isReaded) {
            this.isReaded = isReaded;
        }
    }
}
