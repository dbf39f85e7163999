/*
 * Robolectric tests that drive the order screens against the inherited test server, with English
 * set up before each one. Each test signs in, adds orders with placeOrder, opens OrderHistory,
 * OrderDetails or CheckOutOrder, then waits for rows and compares them with what the server holds.
 * The member's own orders set the row counts: the seeded order plus any orders the test places.
 * The helpers read row texts by adapter position, turn server UTC dates into the rows' local form,
 * and call the swipe listener directly instead of acting out the gesture.
 */
package com.torremex.www.altahoneh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.ordering.CheckOutOrder;
import com.torremex.www.altahoneh.ordering.OrderDetails;
import com.torremex.www.altahoneh.ordering.OrderHistory;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

/**
 * Order history (with its cache and pull to refresh), an order's details and status,
 * rating an order and reordering it. The member's seeded order 1 is closed and not rated.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class OrdersTest extends AppTest {

    @Before
    public void signInInEnglish() {
        // As Splash leaves it on an English device.
        UtilityHelper.putPref("UserLanguage", "en", app);
        // Set next to the stored preference so the running process also sees English, which the
        // English texts asserted below need.
        GlobalConstants.UserLanguage = "en";
        signIn(MEMBER);
    }

    @Test
    public void historyListsPlacedOrderNewestFirstRefreshesAndShowsCachedDates() {
        // Placed before launch, so the first load already holds it; as the newest order it must be
        // row 0, above order 1.
        int placed = placeOrder();
        Master master = launch(Master.class);
        OrderHistory history = openHistory(master);
        ListView list = history.findViewById(R.id.listview);
        // Two rows: the order just placed and the seeded order 1.
        waitUntil(() -> list.getChildCount() == 2);
        assertRow(list, 0, "Order # " + placed, "Pending review");
        assertRow(list, 1, "Order # 1", "Delivered");
        // The server lists orders oldest first, so get(0) is order 1, shown in row 1; its
        // CreationDate is ISO UTC and goes through localDate, so the expected text depends on the
        // JVM's default zone.
        String created = "Created: " + localDate(server.orders(MEMBER).get(0).get("CreationDate").getAsString());
        assertEquals(created, rowText(list, 1, R.id.DateTxt));

        // Pull to refresh shows an order placed meanwhile.
        placed = placeOrder();
        pullToRefresh(history.findViewById(R.id.swipeContainer));
        // Three rows now: the two placed orders and order 1, with the newest on top.
        waitUntil(() -> list.getChildCount() == 3);
        assertRow(list, 0, "Order # " + placed, "Pending review");

        // A second open with the server gone shows the cached list with the same dates.
        server.stop();
        history.finish();
        // Reopened through the drawer of the same Master, so a fresh OrderHistory builds its list
        // from the cache.
        ListView again = openHistory(master).findViewById(R.id.listview);
        waitUntil(() -> again.getChildCount() == 3);
        // Row by row, the cached dates equal the live ones, so writing the cache and reading it
        // back must not shift or reformat a date.
        for (int i = 0; i < 3; i++)
            assertEquals(rowText(list, i, R.id.DateTxt), rowText(again, i, R.id.DateTxt));
        // Order 1 has moved down to the third row and still shows its original created text.
        assertEquals(created, rowText(again, 2, R.id.DateTxt));
    }

    @Test
    public void historyOfAMemberWithoutOrdersShowsTheEmptyText() {
        // OTHER has no orders, so the first page comes back empty.
        signIn(OTHER);
        OrderHistory history = launch(OrderHistory.class);
        waitUntil(() -> history.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
        // No child views means no row was added next to the empty text.
        assertEquals(0, ((ListView) history.findViewById(R.id.listview)).getChildCount());
    }

    @Test
    public void historyLoadsTheNextPageAtTheEndOfTheList() {
        // Five new orders plus order 1 make six, one more than a server page.
        for (int i = 0; i < 5; i++) placeOrder();
        ListView list = launch(OrderHistory.class).findViewById(R.id.listview);
        // The server pages by 5; drawing the last rows asks for page 2, which holds order 1.
        waitUntil(() -> list.getAdapter().getCount() == 6);
        list.setSelection(5);
        // Selecting position 5 and waiting until it is the last visible one makes it a laid-out
        // child that rowText can read.
        waitUntil(() -> list.getLastVisiblePosition() == 5);
        assertRow(list, 5, "Order # 1", "Delivered");
    }

    /**
     * A shorter screen than the class's 1400dp, so the fifth row is not drawn at once and page 2
     * loads only when the test scrolls to the end.
     */
    @Test
    @Config(qualifiers = "w360dp-h600dp")
    public void historyPagingGoesOnAfterOfflineEndAndFailedLoads() {
        for (int i = 0; i < 5; i++) placeOrder();
        OrderHistory history = launch(OrderHistory.class);
        ListView list = history.findViewById(R.id.listview);
        SwipeRefreshLayout swipe = history.findViewById(R.id.swipeContainer);
        // Exactly five, the first page only, because the end of the list has not been reached on
        // this shorter screen.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);

        // Offline, the end of the list loads nothing and a pull stops spinning.
        online(false);
        scrollTo(list, 4);
        // The spinner is turned on by hand first, so the assert below shows that the offline
        // refresh itself turned it off.
        swipe.setRefreshing(true);
        pullToRefresh(swipe);
        assertFalse(swipe.isRefreshing());
        // Online, the end loads page 2, then the empty page 3.
        online(true);
        // Going back to the top before row 4 makes the end of the list reached again, now online.
        scrollTo(list, 0);
        scrollTo(list, 4);
        waitUntil(() -> list.getAdapter().getCount() == 6);
        // No assert follows this; the later steps show that the empty page 3 does not stop paging
        // after a refresh.
        scrollTo(list, 5);

        // After a refresh the end loads page 2 again.
        for (int i = 0; i < 5; i++) placeOrder();
        // Now eleven orders. The refresh reloads page 1 (five rows), and the end then brings page
        // 2, which gives ten rows, not eleven.
        pullToRefresh(swipe);
        scrollTo(list, 4);
        waitUntil(() -> list.getAdapter().getCount() == 10);

        // A failed page stops the spinner and says so.
        server.stop();
        // Row 9 is the end of page 2, so this asks for page 3 while the server is down.
        scrollTo(list, 9);
        assertFalse(swipe.isRefreshing());
        assertEquals(history.getString(R.string.SomeWrong_st), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsShowItemsTotalsAndTheServersStatus() {
        OrderHistory history = launch(OrderHistory.class);
        ListView rows = history.findViewById(R.id.listview);
        // This test places no orders, so the only row is order 1.
        waitUntil(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.ViewOrderLayout).performClick();
        OrderDetails details = follow(OrderDetails.class);
        ListView list = details.findViewById(R.id.listview);
        // Four children: the order header first, then the two item rows at positions 1 and 2.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 4);

        View header = list.getChildAt(0);
        assertEquals("Order # 1", text(header, R.id.OrderIdTxt));
        assertEquals("Delivered", text(header, R.id.orderStatusTxt));
        // Rate shows because order 1 is delivered and not yet rated.
        assertEquals(View.VISIBLE, header.findViewById(R.id.RateOrderLayout).getVisibility());
        assertEquals("Plain Croissant", text(list.getChildAt(1), R.id.title));
        assertEquals("2", text(list.getChildAt(1), R.id.quantityPlay));
        assertEquals("JD 1.5", text(list.getChildAt(1), R.id.price));
        assertEquals("Espresso", text(list.getChildAt(2), R.id.title));
        assertEquals("Medium", text(list.getChildAt(2), R.id.addOnes).trim());
        // The totals add up: 3.5 subtotal + 0.56 tax + 1.5 delivery = 5.56, where 0.56 is 16% of
        // 3.5.
        assertText("JD 3.5", details, R.id.subTotal);
        assertText("JD 0.56", details, R.id.taxTotal);
        assertText("JD 1.5", details, R.id.delivery);
        assertText("JD 5.56", details, R.id.orderTotal);

        // The status is the server's: once it changes, a new open shows it, without Rate.
        assertTrue(server.setOrderStatus(1, 4));
        details.finish();
        // The same history row is clicked again without a reload, so the new status must come from
        // the details screen's own fetch.
        rows.getChildAt(0).findViewById(R.id.ViewOrderLayout).performClick();
        ListView again = follow(OrderDetails.class).findViewById(R.id.listview);
        waitUntil(() -> again.getAdapter() != null && again.getChildCount() == 4);
        assertEquals("Out for delivery", text(again.getChildAt(0), R.id.orderStatusTxt));
        assertEquals(View.GONE, again.getChildAt(0).findViewById(R.id.RateOrderLayout).getVisibility());
    }

    @Test
    public void ratingStoresStarsAndFeedbackAndTheRowShowsItRated() {
        ListView list = launch(OrderHistory.class).findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.RateOrderLayout).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Five stars; the feedback typed next is padded with spaces, and the server must receive
        // it trimmed.
        tapFifthStar(dialog);
        ((EditText) dialog.getCustomView().findViewById(R.id.FeedBackEdit)).setText(" Warm and fresh ");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Waits on the server's IsRated flag, since the rating request finishes asynchronously.
        waitUntil(() -> server.orders(MEMBER).get(0).get("IsRated").getAsBoolean());

        JsonObject order = server.orders(MEMBER).get(0);
        assertEquals(5.0, order.get("RateValue").getAsDouble(), 0);
        assertEquals("Warm and fresh", order.get("CustomerFeedback").getAsString());
        waitUntil(() -> "Thank you for your rating!".equals(ShadowToast.getTextOfLatestToast()));
        // The same row hides Rate without any reload.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.RateOrderLayout).getVisibility());

        // A new open reads the rated flag from the server.
        ListView again = launch(OrderHistory.class).findViewById(R.id.listview);
        waitUntil(() -> again.getChildCount() == 1);
        // The fresh list has no local state to go on, so the hidden Rate must come from the
        // server's data.
        assertEquals(View.GONE, again.getChildAt(0).findViewById(R.id.RateOrderLayout).getVisibility());
    }

    @Test
    public void reorderReplacesTheBasketAfterConfirmationAndOpensCheckout() {
        // The basket before the reorder holds one unit of item 101, which the reorder must replace
        // rather than add to.
        String before = "{\"BasketItems\":[{\"ItemId\":101,\"ItemQuantity\":1}]}";
        ApiHelper store = new ApiHelper(app);
        // Written straight into local storage through GlobalConstants.db with the ApiHelper's App
        // and Cache handles, so storedBasket can compare against it later.
        GlobalConstants.db.SetApp("Basket", before, 0, null, store.App, store.Cache);
        ListView list = launch(OrderHistory.class).findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() == 1);

        // Cancel keeps the basket.
        list.getChildAt(0).findViewById(R.id.ReOrderLayout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Cancel starts no activity and leaves the stored JSON the same, character for character.
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(before, storedBasket());

        list.getChildAt(0).findViewById(R.id.ReOrderLayout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Checkout lists the two lines between its header and footer.
        ListView lines = follow(CheckOutOrder.class).findViewById(R.id.listviewCheckOut);
        // The adapter count includes header and footer views, so two order lines means 2 plus both
        // of those counts.
        waitUntil(() -> lines.getAdapter() != null
                && lines.getAdapter().getCount() == 2 + lines.getHeaderViewsCount() + lines.getFooterViewsCount());
        // The new basket holds exactly order 1's two lines, croissant first, then espresso; item
        // 101 is gone.
        JsonArray items = JsonParser.parseString(storedBasket()).getAsJsonObject().getAsJsonArray("BasketItems");
        assertEquals(2, items.size());
        JsonObject croissant = items.get(0).getAsJsonObject();
        assertEquals(104, croissant.get("ItemId").getAsInt());
        assertEquals(205, croissant.get("ItemPriceId").getAsInt());
        // Quantity 2, as order 1's details show for the croissant.
        assertEquals(2, croissant.get("ItemQuantity").getAsInt());
        JsonObject espresso = items.get(1).getAsJsonObject();
        assertEquals(107, espresso.get("ItemId").getAsInt());
        assertEquals(209, espresso.get("ItemPriceId").getAsInt());
        // The espresso's single option keeps its optionId as a string and its optionParentId as a
        // number.
        JsonObject sugar = espresso.getAsJsonArray("itemOptions").get(0).getAsJsonObject();
        assertEquals("408", sugar.get("optionId").getAsString());
        assertEquals(304, sugar.get("optionParentId").getAsInt());
    }

    /**
     * Opens the history as the member does: Master's drawer, item "My orders". The other tests
     * start it directly, as the drawer does, since Master takes seconds to start.
     */
    protected OrderHistory openHistory(Master master) {
        RecyclerView drawer = master.findViewById(R.id.material_drawer_recycler_view);
        // Adapter position 2 needs its drawer row laid out; otherwise
        // findViewHolderForAdapterPosition returns null and this line throws.
        drawer.findViewHolderForAdapterPosition(2).itemView.performClick();
        return follow(OrderHistory.class);
    }

    /** Places an order of one croissant to the member's address 1, as CheckOutOrder sends it; its id. */
    protected int placeOrder() {
        // Posted straight to the test server, so no screen takes part in placing the order.
        post("Order/AddOrder", "{\"ShippingAddressId\":1,\"OrderItems\":[{\"ItemID\":104,\"PriceId\":205,\"Quantity\":1}]}");
        List<JsonObject> orders = server.orders(MEMBER);
        // The server's list is oldest first, so its last entry is the order just placed.
        return orders.get(orders.size() - 1).get("Id").getAsInt();
    }

    /**
     * Calls the listener that the screen gave its SwipeRefreshLayout, as a finished pull does (the
     * pull ends in the spinner's drawn animation, which Robolectric does not draw).
     */
    protected void pullToRefresh(SwipeRefreshLayout swipe) {
        try {
            // mListener is the private field that holds the screen's OnRefreshListener; if the
            // library renames it, the lookup throws and the test fails with an AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Lets the refresh work the listener started run before the caller asserts.
        settle();
    }

    /**
     * Selecting a position and then settling lets the list's scroll callbacks, and any page load
     * they start, run to the end.
     */
    protected void scrollTo(ListView list, int position) {
        list.setSelection(position);
        settle();
    }

    /** A server date (UTC, ISO) as the rows show it: local "yyyy/MM/dd h:mm AM". */
    protected static String localDate(String utc) {
        // The server value has no offset, so it is pinned to UTC before it moves to the default
        // zone; for example, 13:05 UTC shows as 4:05 PM in a UTC+3 zone.
        return LocalDateTime.parse(utc).atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyy/MM/dd h:mm a", Locale.ENGLISH));
    }

    /**
     * The total is only checked to be non-empty, since its amount depends on each order.
     */
    protected static void assertRow(ListView list, int position, String number, String status) {
        assertEquals(number, rowText(list, position, R.id.OrderIdTxt));
        assertEquals(status, rowText(list, position, R.id.orderStatusTxt));
        assertFalse(rowText(list, position, R.id.TotalTxt).isEmpty());
    }

    protected static String rowText(ListView list, int position, int id) {
        // Child views exist only for visible rows, so the adapter position is shifted by the first
        // visible position; a row off screen gives a null child and the test fails.
        return text(list.getChildAt(position - list.getFirstVisiblePosition()), id);
    }
}
