/*
 * Tests the shared layers beneath the screens: the local key-value store reached through
 * GlobalConstants.db, BasketHelper's merge and delete rules, the date and hour formatting, and the
 * error dialogs. Store and basket calls answer through a DataBaseAble callback. The anonymous
 * recorder turns each answer into a string holding the key or URL, the value and the caller's
 * code, and the tests wait until the expected number of answers has arrived.
 */
package com.torremex.www.altahoneh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.database.DataBaseAble;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.utils.BasketHelper;
import com.torremex.www.altahoneh.utils.DateHelper;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The local store, the basket rules, the date conversions and the error messages that every screen
 * rests on.
 */
public class FoundationTest extends AppTest {

    /** Collects what the store answers, with the caller's code. */
    private final List<String> answers = new ArrayList<>();
    /**
     * Each callback records its own prefix, so one list shows both which operation answered and in
     * what order.
     */
    private final DataBaseAble recorder = new DataBaseAble() {
        public void GetCache_db(String url, String value, int code) { answers.add("cache " + url + "=" + value + " #" + code); }
        public void SetCache_db(String url, int code) { answers.add("cached " + url + " #" + code); }
        public void GetApp_db(String key, String value, int code) { answers.add("app " + key + "=" + value + " #" + code); }
        public void SetApp_db(String key, int code) { answers.add("set " + key + " #" + code); }
    };

    @Test
    public void storeKeepsReplacesAndReadsBackWithTheCallersCode() {
        ApiHelper stores = new ApiHelper(app);
        // A read before any write answers null, still with the caller's code 3.
        GlobalConstants.db.GetApp("Basket", 3, recorder, stores.App, stores.Cache);
        GlobalConstants.db.SetApp("Basket", "one", 4, recorder, stores.App, stores.Cache);
        GlobalConstants.db.SetApp("Basket", "two", 5, recorder, stores.App, stores.Cache);
        GlobalConstants.db.GetApp("Basket", 6, recorder, stores.App, stores.Cache);
        GlobalConstants.db.SetCache("url?page=1", "{\"a\":1}", 7, recorder, stores.App, stores.Cache);
        GlobalConstants.db.GetCache("url?page=1", 8, recorder, stores.App, stores.Cache);
        GlobalConstants.db.GetCache("url?page=2", 9, recorder, stores.App, stores.Cache);
        // The wait lets all seven answers arrive before their order is compared.
        waitUntil(() -> answers.size() == 7);
        assertEquals(List.of("app Basket=null #3", "set Basket #4", "set Basket #5", "app Basket=two #6",
                "cached url?page=1 #7", "cache url?page=1={\"a\":1} #8", "cache url?page=2=null #9"), answers);
        // The app's values and the cached responses are separate stores.
        answers.clear();
        GlobalConstants.db.GetApp("url?page=1", 1, recorder, stores.App, stores.Cache);
        waitUntil(() -> answers.size() == 1);
        assertEquals("app url?page=1=null #1", answers.get(0));
    }

    /**
     * Lines merge only when item, price id, instructions and options all match. The second add
     * joins the first (2 + 1 = 3 units, 12.0 + 6.0 = 18.0), while the three lines that differ in
     * one field stay separate, giving four lines.
     */
    @Test
    public void basketMergesTheSameLineAndKeepsOthersApart() throws JSONException {
        add(line(101, 201, "", 2, 12.0, "401"));
        add(line(101, 201, "", 1, 6.0, "401"));        // same item, price, instructions, options
        add(line(101, 201, "", 1, 6.0, "402"));        // other option
        add(line(101, 201, "no nuts", 1, 6.0, "401")); // other instructions
        add(line(101, 202, "", 1, 20.0, "401"));       // other price
        JSONArray lines = basketLines();
        assertEquals(4, lines.length());
        JSONObject merged = lines.getJSONObject(0);
        assertEquals(3, merged.getInt("ItemQuantity"));
        assertEquals(18.0, merged.getDouble("ItemTotalPrice"), 0.001);

        // Lines without options merge by the same rule: 1 + 2 = 3 units and 0.75 + 1.5 = 2.25.
        add(line(104, 205, "", 1, 0.75, null));
        add(line(104, 205, "", 2, 1.5, null));
        lines = basketLines();
        assertEquals(5, lines.length());
        assertEquals(3, lines.getJSONObject(4).getInt("ItemQuantity"));
        assertEquals(2.25, lines.getJSONObject(4).getDouble("ItemTotalPrice"), 0.001);

        answers.clear();
        // Deleting by item id removes the item 104 line. The store answers with code 10, not the
        // test's own code.
        BasketHelper.deleteFromBasket(104, recorder, app);
        waitUntil(() -> !answers.isEmpty());
        assertEquals("set Basket #10", answers.get(0));
        assertEquals(4, basketLines().length());
    }

    @Test
    public void datesComeFromTheServersForm() {
        GlobalConstants.UserLanguage = "en";
        // Server timestamps become year/month/day. Text that is not a date comes back unchanged,
        // and null gives an empty string.
        assertEquals("2018/03/05", DateHelper.setCorrectDate("2018-03-05T13:19:53.307"));
        assertEquals("not a date", DateHelper.setCorrectDate("not a date"));
        assertEquals("", DateHelper.setCorrectDate(null));
        // 13:19 becomes 1:19 PM in 12-hour form, and the seconds are dropped.
        assertEquals("1:19 PM", DateHelper.getDeliveryTime("2018-03-05T13:19:53"));
        assertEquals("", DateHelper.getDeliveryTime(null));
        // An item's hours, as checkout lists an item not sold now: the noon hour is 12.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String evening = " " + activity.getString(R.string.Evening_st);
        // 12:30 PM keeps its 12, while 13:00 PM becomes 01. Both hours take the evening word, and
        // the line ends with a newline.
        assertEquals("Bread: 12:30" + evening + " - 01:00" + evening + "\n",
                UtilityHelper.getTimeString(activity, "12:30 PM", "13:00 PM", "Bread"));
    }

    @Test
    public void errorDialogsSayWhatTheCodeMeans() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeakReference<Context> ref = new WeakReference<>(activity);
        // Code 5 maps to the invalid-verification message. The unknown code 777 shows the server's
        // text, and 9001 with null text falls back to the generic message.
        ErrorUtils.showErrorDialog(ref, 5, "server text");
        assertEquals(activity.getString(R.string.ErrorInvalidVerificationCode_st), dialogContent());
        ErrorUtils.showErrorDialog(ref, 777, "server text");
        assertEquals("server text", dialogContent());
        ErrorUtils.showErrorDialog(ref, 9001, null);
        assertEquals(activity.getString(R.string.SomeWrong_st), dialogContent());
    }

    private static String dialogContent() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Fails if the latest dialog was dismissed before it is read.
        assertTrue(dialog.isShowing());
        return dialog.getContentView().getText().toString();
    }

    /**
     * Builds a basket line with the fields the merge compares. A null optionId gives HasOptions
     * false and no itemOptions array.
     */
    private static JSONObject line(int id, int priceId, String instructions, int quantity, double total, String optionId) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("ItemId", id);
        item.put("ItemName", "item " + id);
        item.put("ItemPriceId", priceId);
        item.put("ItemInstructions", instructions);
        item.put("ItemQuantity", quantity);
        item.put("ItemTotalPrice", total);
        item.put("ItemTotalOfferPrice", 0.0);
        item.put("HasOptions", optionId != null);
        if (optionId != null) {
            item.put("itemOptions", new JSONArray("[{\"optionId\":" + optionId + "}]"));
        }
        return item;
    }

    private void add(JSONObject item) {
        // Each add clears the answers and waits for the store's reply, so lines are written one
        // after another in the order given.
        answers.clear();
        BasketHelper.addToBasket(item, recorder, app, 1);
        waitUntil(() -> !answers.isEmpty());
    }


    private JSONArray basketLines() throws JSONException {
        return new JSONObject(storedBasket()).getJSONArray("BasketItems");
    }
}
