package com.torremex.www.altahoneh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.torremex.www.altahoneh.advertize.AdvertizeActivity;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.database.DataBaseAble;


import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs each screen's test as the app runs: the replacement backend starts on this machine and the
 * app's base URL setting points at it; screens start from the intents that the app itself sends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String MEMBER = "+962790000001";
    /** A second member, with no birth date yet. */
    protected static final String OTHER = "+962790000002";

    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() {
        // A new server per test on a free port, with the app's base URL pointed at it before any
        // screen starts.
        server = BackendServer.start(0);
        RetrofitClient.BASE_URL = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        // The process-wide state of a fresh start.
        GlobalConstants.SessionToken = null;
        GlobalConstants.AccessToken = null;
        GlobalConstants.TempSessionToken = null;
        GlobalConstants.UserLanguage = null;
        GlobalConstants.canOrder = false;
        GlobalConstants.canOrderDesc = null;
    }

    @After
    public void stopBackend() {
        server.stop();
        // Screens install a process-wide crash handler that ends the process.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Leaves the member signed in, as SignUp leaves the preferences. */
    protected void signIn(String mobile) {
        String[] tokens = server.signIn(mobile);
        UtilityHelper.putPref("SessionToken", tokens[0], app);
        // The access token is kept with its "bearer " scheme prefix; tokens[1] is the bare token.
        UtilityHelper.putPref("AccessToken", "bearer " + tokens[1], app);
        UtilityHelper.putPref("isCompleted", "true", app);
        UtilityHelper.getTokens(app);
    }

    /** The signed-in member opens the app: Splash, the launch advertisement, then Master. */
    protected Master openApp() {
        // Each follow waits for the app's own intent for that screen, so the order here must match
        // the order in which the app starts them.
        launch(Splash.class);
        follow(AdvertizeActivity.class);
        return follow(Master.class);
    }

    /** Opens the drawer with the toolbar's button and taps the item at that position. */
    protected void clickDrawerItem(Activity activity, int position) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked; the drawer toggle is expected to be
        // one of them.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        settle();
        RecyclerView items = activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // Scrolling first lays the row out; findViewHolderForAdapterPosition returns null for a
        // row off screen.
        items.scrollToPosition(position);
        settle();
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** The basket quantity of one product, 0 when it has no line. */
    protected int quantity(int productId) {
        try {
            String json = storedBasket();
            // No stored basket counts as empty.
            if (json == null) return 0;
            JSONArray lines = new JSONObject(json).getJSONArray("BasketItems");
            for (int i = 0; i < lines.length(); i++)
                if (lines.getJSONObject(i).getInt("ItemId") == productId)
                    return lines.getJSONObject(i).getInt("ItemQuantity");
            return 0;
        } catch (JSONException e) {
            // A malformed basket fails the test instead of reading as zero.
            throw new AssertionError(e);
        }
    }

    /** Taps the fifth star of a rating dialog's bar where it is drawn, right of its middle. */
    protected void tapFifthStar(Dialog dialog) {
        settle();
        RatingBar bar = dialog.findViewById(R.id.ratingBar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // 4.75 star widths lands three quarters into the fifth star; with 48 px stars and no
        // padding, x is 228 px from the bar's left edge.
        float x = at[0] + bar.getPaddingLeft() + 4.75f * bar.getProgressDrawable().getIntrinsicWidth();
        float y = at[1] + bar.getHeight() / 2f;
        View window = dialog.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at one point, 50 ms apart, make a tap; the coordinates are window
        // coordinates because the event goes to the decor view.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the screen's birthday field, picks the date in the picker that opens and confirms it. */
    protected void pickBirthday(Activity activity, int year, int month, int day) {
        activity.findViewById(R.id.birthday).performClick();
        settle();
        // The picker is a platform fragment, so it is found through getFragmentManager, not the
        // support manager, under tag "Dialog".
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Dialog");
        picker.onDayOfMonthSelected(year, month, day);
        // Selecting a day only changes the picker; the date reaches the app when OK is tapped.
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        settle();
    }

    /** OneSignal's part: a tapped notification with this additional data reaches the app's handler. */
    protected Master pushTapped(String additionalData) {
        try {
            OSNotificationOpenResult result = new OSNotificationOpenResult();
            result.notification = new OSNotification();
            result.notification.payload = new OSNotificationPayload();
            result.notification.payload.additionalData = new JSONObject(additionalData);
            ((App) app).openedHandler.notificationOpened(result);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // The handler is expected to start Master.
        return follow(Master.class);
    }

    /** The member's other device: a call to the server with the signed-in member's token. */
    protected void post(String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Sent as the whole header value, so it must already carry the "bearer " prefix that
            // signIn stores.
            connection.setRequestProperty("Authorization", GlobalConstants.AccessToken);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // A non-success answer fails with the answer as the message; an HTTP error status
                // makes getInputStream throw, which also fails.
                assertTrue(answer, answer.contains("\"IsSucceeded\":true"));
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The local basket's JSON (null when there is none), read through the app's own store. */
    protected String storedBasket() {
        // Single-element arrays let the anonymous callback write results that this method then
        // reads.
        String[] value = new String[1];
        boolean[] answered = new boolean[1];
        ApiHelper store = new ApiHelper(app);
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            public void GetApp_db(String key, String json, int code) {
                value[0] = json;
                answered[0] = true;
            }

            public void SetApp_db(String key, int code) {
            }

            public void GetCache_db(String key, String json, int code) {
            }

            public void SetCache_db(String key, int code) {
            }
        }, store.App, store.Cache);
        // The store answers through its callback, so the looper must run until it does; waitUntil
        // fails after 15 s if it never does.
        waitUntil(() -> answered[0]);
        return value[0];
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible before the app's
        // delays are given time.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /** Starts the screen that the app asked for last, of the given class. */
    protected <T extends Activity> T follow(Class<T> type) {
        // Intents for other classes met while waiting are taken from the queue and dropped.
        Intent next = waitForStart(type);
        return launch(type, next);
    }

    protected Intent waitForStart(Class<? extends Activity> type) {
        // A 15 s wall-clock limit; each step adds about 10 ms of sleep.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
            step();
        }
        // fail throws, so null is never returned.
        fail("not started: " + type.getSimpleName());
        return null;
    }

    /** Takes the device's connection away, or gives it back. */
    protected void online(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes Connectivity.isConnected report false; the given network is
        // connected, available Wi-Fi.
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper, with the app's own delays, until the condition holds. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // The limit is checked only between steps, so a long step can run past it.
            if (System.currentTimeMillis() > end) fail("timed out");
            step();
        }
    }

    /** Lets pending network answers and short delays run. */
    protected void settle() {
        // 20 steps give 2 s of looper time and about 0.2 s of real waiting.
        for (int i = 0; i < 20; i++) step();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which catching InterruptedException clears.
            Thread.currentThread().interrupt();
        }
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with a clear message when the screen has no such view, instead of a
        // NullPointerException in the cast.
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }

    protected static void assertText(String expected, Activity activity, int id) {
        assertEquals(expected, text(activity, id));
    }
}
