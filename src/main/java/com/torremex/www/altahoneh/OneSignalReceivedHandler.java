/*
 * Reacts to a OneSignal push as it arrives. notificationReceived reads the same extra keys as the
 * tap handler into fields. handleNotification then acts only when Master's static instance is set:
 * it posts to the main looper a rate-us dialog for types 1 and 2, an order dialog for type 18, and
 * in every case a refresh of the unread notification count. Nothing here starts an activity.
 */
package com.torremex.www.altahoneh;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalReceivedHandler implements OneSignal.NotificationReceivedHandler {
    // This fires when a notification is received.
    private Application application;
    /**
     * The trigger type and ids belong to one notification; other values from earlier
     * notifications persist whenever a later payload omits the key.
     */
    private String trg, tid;
    private String Body;
    private String Sub;
    private String branchId;
    private String ImageURL;
    private String serverDate;
    private long time;
    private int notificationID;

    public OneSignalReceivedHandler(Application application) {
        this.application = application;
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        Sub = notification.payload.title;
        Body = notification.payload.body;
        JSONObject data = notification.payload.additionalData;
        notificationID = notification.androidNotificationId;
        // Cleared before the null check, so a notification without additionalData carries no
        // trigger from an earlier one.
        trg = tid = branchId = null;

        if (data != null) {
            // A JSONException skips the remaining keys and the time parse, but handleNotification
            // still runs.
            try {
                serverDate = "";

                if (data.has("trg"))
                    trg = data.getString("trg");

                if (data.has("tid"))
                    tid = data.getString("tid");

                if (data.has("bri"))
                    branchId = data.getString("bri");

                if (data.has("time"))
                    serverDate = data.getString("time");

                if (data.has("msg"))
                    Body = data.getString("msg");

                if (data.has("sub"))
                    Sub = data.getString("sub");

                if (data.has("ImageURL"))
                    ImageURL = data.getString("ImageURL");

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    time = simpleDateFormat.parse(serverDate.trim()).getTime();
                    TimeZone tz = TimeZone.getDefault();
                    // getRawOffset leaves out daylight saving, so only the zone's standard offset
                    // is added.
                    time += tz.getRawOffset();
                } catch (ParseException e) {
                    time = System.currentTimeMillis();
                }
            } catch (JSONException e) {
            }
        }
        // Runs even when data is null, so the unread count still refreshes.
        handleNotification();
    }

    private void handleNotification() {
        Intent intent = new Intent(application, Master.class);
        // notifications without a trigger type only refresh the unread count
        if (trg != null) {
            switch (trg) {
                case "1":
                case "2":
                    // The dialogs are shown only while Master is alive; with no instance these
                    // types are ignored here.
                    if (Master.master != null) {
                        // Posting to the main looper makes the dialog call run on the UI thread,
                        // whatever thread delivered the callback.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                Master.master.showRateUsDialog(branchId, Body);
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                    break;
                case "18":
                    if (Master.master != null) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                Master.master.showOrderDialog(tid);
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                    break;
            }
        }
        // Runs for every notification, with or without a trigger, and is queued on the same main
        // looper after any dialog posted above.
        if (Master.master != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    Master.master.getUnreadNotificationNumber();
                }
            };
            mainHandler.post(myRunnable);
        }
    }
}
