/*
 * Handles a tap on a OneSignal push. notificationOpened copies the payload title and body and
 * reads the extra keys from additionalData into fields. startApp then turns the trigger type
 * either into a rate-us dialog on the live Master screen or into a launch of Master carrying GCM
 * and GCMID extras. Nothing is launched when the payload has no additionalData. The fields stay on
 * the instance between taps, and startApp reads the values set just before it.
 */
package com.torremex.www.altahoneh;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalOpenedHandler implements OneSignal.NotificationOpenedHandler {
    // This fires when a notification is opened by tapping on it.
    private Application application;
    /**
     * The trigger type and ids are cleared on each tap; the other fields persist across taps on
     * this instance, so a key missing from a later payload keeps the previous value.
     */
    private String trg, tid;
    private String Body;
    private String Sub;
    private String branchId;
    private String ImageURL;
    private String serverDate;
    private long time;
    private Handler mHandler;

    public OneSignalOpenedHandler(Application application) {
        this.application = application;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // The payload title and body are defaults; the sub and msg keys below override them.
        Sub = result.notification.payload.title;
        Body = result.notification.payload.body;
        JSONObject data = result.notification.payload.additionalData;
        if (data != null) {
            // Reset on each tap so a missing "time" key fails parsing and falls back to the
            // current time, and a payload without a trigger type just opens the app.
            serverDate = "";
            trg = tid = branchId = null;
            // A JSONException from any getString skips the remaining keys and the time parse, but
            // startApp still runs with whatever was read.
            try {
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
            startApp();
        }
    }

    private void startApp() {
        Intent intent = new Intent(application, Master.class);
        // a payload without a trigger type just opens the app
        if (trg != null) {
            // A value not listed, such as 8, leaves the intent without extras, so Master just
            // opens.
            switch (trg) {
                case "1":
                case "2":
                    // With Master alive, the dialog is posted to the main looper so it runs on the
                    // UI thread, and the return skips starting any activity.
                    if (Master.master != null) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                Master.master.showRateUsDialog(branchId, Body);
                            }
                        };
                        mainHandler.post(myRunnable);
                        return;
                    }
                    // Otherwise the same branch id and body travel to a fresh start of Master as
                    // extras tagged RateUs.
                    intent.putExtra("GCM", "RateUs");
                    intent.putExtra("GCMID", branchId);
                    intent.putExtra("GCMBody", Body);
                    break;
                case "3":
                case "4":
                case "5":
                case "6":
                    intent.putExtra("GCM", "Rewards");
                    intent.putExtra("GCMID", tid);
                    break;
                case "7":
                    intent.putExtra("GCM", "Notification");
                    intent.putExtra("GCMID", tid);
                    intent.putExtra("Body", Body);
                    intent.putExtra("Title", Sub);
                    break;
                case "11":
                case "12":
                case "13":
                    intent.putExtra("GCM", "Order");
                    intent.putExtra("GCMID", tid);
                    break;
                case "17":
                    intent.putExtra("GCM", "Transfer");
                    intent.putExtra("GCMID", tid);
                    break;
                case "18":
                    intent.putExtra("GCM", "OrderRate");
                    intent.putExtra("GCMID", tid);
                    break;
            }
        }
        // NEW_TASK is required because the intent is started from the Application context rather
        // than from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        application.startActivity(intent);
    }
}
