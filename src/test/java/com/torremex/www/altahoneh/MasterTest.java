/*
 * Exercises Master through its bottom tabs, drawer items, bell and basket icons and its inbox,
 * along with push notifications delivered by calling the handlers the App holds. Each test saves
 * the default locale and zone first, then afterwards restores them, resets the user language and
 * clears Master.master, because a language switch and a zone change affect the whole process.
 * Member tests sign in and open the app through home, and guest tests open Master from a tapped
 * notification instead. The helpers search the view tree for exact texts, read badge counts from
 * the frame a BadgeView sits in, and tap through that frame to the real icon.
 */
package com.torremex.www.altahoneh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;
import com.torremex.www.altahoneh.addToBasket.AddToBasketActivity;
import com.torremex.www.altahoneh.addToBasket.AddToBasketPager;
import com.torremex.www.altahoneh.advertize.AdvertizeActivity;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.items.NotificationItems;
import com.torremex.www.altahoneh.ordering.ItemsListActivity;
import com.torremex.www.altahoneh.ordering.OrderDetails;
import com.torremex.www.altahoneh.utils.BadgeView;
import com.torremex.www.altahoneh.utils.GlobalConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Master, its tabs and drawer, the inbox and push
 * notifications (OneSignal's part is played by handing its registered handlers a notification).
 */
public class MasterTest extends AppTest {

    /**
     * The defaults saved in keepLocale and put back in restoreLocale.
     */
    private Locale locale;
    private TimeZone zone;

    @Before
    public void keepLocale() {
        locale = Locale.getDefault();
        zone = TimeZone.getDefault();
    }

    /** Switching the language changes process-wide state that the next test must not inherit. */
    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
        // Reset to 0 so the next test does not start in the language a switch left behind.
        GlobalConstants.UserLanguageValue = 0;
        Master.master = null;
    }

    @Test
    public void guestGetsSignInPromptFromBellAndBasket() {
        // A basket left behind by an earlier account (Logout keeps it) shows the basket icon.
        ApiHelper store = new ApiHelper(app);
        // The basket is written straight into the app's local store through GlobalConstants.db,
        // using the helper's App and Cache handles.
        GlobalConstants.db.SetApp("Basket", "{\"BasketItems\":[{\"ItemId\":104,\"ItemQuantity\":2}]}", 0, null, store.App, store.Cache);
        // With no signIn, Master opens from the tapped notification as a guest.
        Master master = pushTapped("{\"sub\":\"Hello\"}");

        // Both the bell and the basket answer a guest with the same sign-in prompt.
        tap(master, R.id.notification);
        assertSignInPrompt();
        tap(master, R.id.basket);
        MaterialDialog prompt = assertSignInPrompt();
        // Accepting the prompt starts SignUp and finishes Master.
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        waitForStart(SignUp.class);
        assertTrue(master.isFinishing());
    }

    @Test
    public void homeTabShowsBannersAndCategories() {
        Master master = home(MEMBER);
        RecyclerView slider = master.findViewById(R.id.rvSlider);
        // Seeded home data gives two banners and three categories, of which CAKES and PASTRIES are
        // checked by name.
        assertEquals(2, slider.getAdapter().getItemCount());
        AdapterView<?> grid = master.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(shows(master, "CAKES") && shows(master, "PASTRIES"));
        // The first banner carries product 101.
        slider.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sliderImage).performClick();
        // The banner tap opens AddToBasketActivity with the product in its id extra.
        assertEquals(101, waitForStart(AddToBasketActivity.class).getIntExtra("id", 0));
    }

    @Test
    public void curatedTabsShowTheirProducts() {
        Master master = home(MEMBER);
        // The New tab lists the cake and the croissant but not the lemonade, and the Week tab
        // shows the lemonade but not the croissant.
        master.findViewById(R.id.navigation_new).performClick();
        settle();
        assertTrue(shows(master, "Chocolate Cake") && shows(master, "Plain Croissant"));
        assertFalse(shows(master, "Fresh Lemonade"));
        master.findViewById(R.id.navigation_week).performClick();
        settle();
        assertTrue(shows(master, "Fresh Lemonade") && shows(master, "Vanilla Cake"));
        assertFalse(shows(master, "Plain Croissant"));
    }

    @Test
    public void switchingToArabicRecreatesMasterInArabic() {
        Master master = home(MEMBER);
        // Drawer item 8 opens the language settings; choosing Arabic restarts Master and stores
        // LanguageId 1 on the server.
        clickDrawerItem(master, 8);
        ChangeLanguageSettings settings = follow(ChangeLanguageSettings.class);
        settings.findViewById(R.id.ArabicButton).performClick();
        Master arabic = follow(Master.class);
        assertEquals(1, server.user(MEMBER).get("LanguageId").getAsInt());
        // The home tab's label, and the category names the server now sends in Arabic.
        assertTrue(shows(arabic, "الرئيسية") && shows(arabic, "كيك"));
    }

    @Test
    public void drawerRateItemOpensTheStore() {
        Master master = pushTapped("{\"sub\":\"Hello\"}");
        clickDrawerItem(master, 7);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void developerItemShowsItsDialog() {
        Master master = pushTapped("{\"sub\":\"Hello\"}");
        // Drawer item 9 shows a non-cancelable dialog, and its website link both closes it and
        // starts a view intent.
        clickDrawerItem(master, 9);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.websiteText).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("http://www.developer.example", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void inboxListsNotificationsAndTappingOneOpensItsOrder() {
        Master master = home(MEMBER);
        tap(master, R.id.notification);
        Notifications inbox = follow(Notifications.class);
        ListView list = inbox.findViewById(R.id.notificationlistview);
        List<JsonObject> stored = server.notifications(MEMBER);
        // The list has one row per notification stored on the server.
        assertEquals(stored.size(), list.getAdapter().getCount());
        int row = -1;
        // Each laid-out row's title must appear in the list, and the loop records the position of
        // the Order delivered row.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(shows(list, stored.get(i).get("Title").getAsString()));
            if (shows(list.getChildAt(i), "Order delivered")) row = i;
        }
        // Tapping that row opens order 1's details and marks its notification as read on the
        // server.
        shadowOf(list).performItemClick(row);
        assertEquals("1", waitForStart(OrderDetails.class).getStringExtra("Id"));
        settle();
        // Seeded: the order's notification (trigger 13) is the member's second.
        assertTrue(server.notifications(MEMBER).get(1).get("IsReaded").getAsBoolean());
    }

    @Test
    public void inboxPagesShiftEachRowToLocalTimeOnce() {
        // A zone away from UTC makes a second conversion of the same row show up as a shifted
        // time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Amman"));
        // 13 status changes of order 1: 16 notifications, so a second page of 15.
        for (int i = 0; i < 13; i++) server.setOrderStatus(1, 4);
        Master master = home(MEMBER);
        tap(master, R.id.notification);
        ListView list = follow(Notifications.class).findViewById(R.id.notificationlistview);
        // The first row's date is kept in its converted form before any further page loads.
        String first = dateOf(list, 0);
        // Selecting row 14 reaches the end of the first 15 rows, which loads the last one for 16
        // in all.
        list.setSelection(14);
        settle();
        assertEquals(16, list.getAdapter().getCount());
        // If loading page 2 had converted the earlier rows again, row 0's date would now differ.
        assertEquals(first, dateOf(list, 0));
    }

    @Test
    public void tappedOrderNotificationOpensOrderDetails() {
        signIn(MEMBER);
        // trg 13 with tid 1 opens OrderDetails for order 1.
        pushTapped("{\"trg\":\"13\",\"tid\":\"1\"}");
        assertEquals("1", waitForStart(OrderDetails.class).getStringExtra("Id"));
        // A later notification without a trigger type just opens the app.
        assertNull(pushTapped("{\"sub\":\"Hello\"}").getIntent().getStringExtra("GCM"));
    }

    @Test
    public void tappedCategoryAdvertisementOpensThatCategory() {
        // The advertisement set here leads to the pastries category, as the items checked below
        // show.
        server.setAdvertisement(0, 2);
        signIn(MEMBER);
        launch(Splash.class);
        AdvertizeActivity advert = follow(AdvertizeActivity.class);
        // Tapping the image passes through Master, which then starts ItemsListActivity for that
        // category.
        advert.findViewById(R.id.advertiseImage).performClick();
        follow(Master.class);
        ItemsListActivity pastries = follow(ItemsListActivity.class);
        settle();
        assertTrue(shows(pastries, "Plain Croissant") && shows(pastries, "Cheese Croissant"));
    }

    @Test
    public void rateUsNotificationWhileMasterInFrontStoresTheRating() throws Exception {
        Master master = home(MEMBER);
        // The bri value becomes the rated BranchId, and the msg text opens the dialog's
        // description.
        JSONObject data = new JSONObject("{\"trg\":\"1\",\"bri\":\"2\",\"msg\":\"How was your visit?\"}");
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.additionalData = data;
        ((App) app).receivedHandler.notificationReceived(notification);
        // Lets the dialog queued by the received handler appear.
        settle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View form = dialog.getCustomView();
        assertTrue(((TextView) form.findViewById(R.id.rateUsDesc)).getText().toString().startsWith("How was your visit?"));
        // tapFifthStar sets the rating to 5, the value the server then records.
        tapFifthStar(dialog);
        ((EditText) form.findViewById(R.id.FeedBackEdit)).setText("Fresh bread");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        JsonObject rating = server.branchRatings().get(0);
        assertEquals(2, rating.get("BranchId").getAsInt());
        assertEquals(5, rating.get("RateValue").getAsInt());
        assertEquals("Fresh bread", rating.get("FeedBack").getAsString());
        assertEquals(master.getString(R.string.ThankyouforratingUs_st), ShadowToast.getTextOfLatestToast());

        // A later notification without data asks for no rating.
        notification.payload.additionalData = null;
        ((App) app).receivedHandler.notificationReceived(notification);
        settle();
        // No new dialog was shown: the latest one is still the rating dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreadCountOnBellAndClosedWindowBlocksAdding() {
        // Builds a one-hour window starting two hours from now as HH:00 strings; at 14:20 that is
        // 16:00 to 17:00, and at 22:20 it wraps to 00:00 to 01:00.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.HOUR_OF_DAY, 2);
        String from = String.format(Locale.US, "%02d:00", now.get(Calendar.HOUR_OF_DAY));
        now.add(Calendar.HOUR_OF_DAY, 1);
        String to = String.format(Locale.US, "%02d:00", now.get(Calendar.HOUR_OF_DAY));
        server.setOrderingWindow(from, to);
        // Opened from a notification, before any language is stored.
        signIn(MEMBER);
        Master master = pushTapped("{\"sub\":\"Hello\"}");
        // The bell's badge shows 2 unread notifications.
        assertEquals("2", badge(master, R.id.notification));
        master.findViewById(R.id.navigation_loyalty).performClick();
        settle();

        master.findViewById(R.id.navigation_week).performClick();
        settle();
        AdapterView<?> list = master.findViewById(R.id.listView);
        // Tapping the Week tab's first product opens AddToBasketPager.
        shadowOf(list).performItemClick(0);
        AddToBasketPager product = follow(AddToBasketPager.class);
        product.findViewById(R.id.addToCartButton).performClick();
        MaterialDialog closed = (MaterialDialog) ShadowDialog.getLatestDialog();
        String reason = closed.getContentView().getText().toString();
        // The message gives hours without a leading zero, so 09:00 is looked for as 9:00.
        assertTrue(reason, reason.contains(Integer.parseInt(from.substring(0, 2)) + ":00"));
        assertTrue(reason, reason.contains(Integer.parseInt(to.substring(0, 2)) + ":00"));
    }

    @Test
    public void curatedTabPagesOnAfterAReturnFromAProductAndAfterAnOfflineMoment() {
        // Pages of two items mean the Week tab needs a second page.
        server.setPageSize(2);
        Master master = home(MEMBER);
        online(false);
        master.findViewById(R.id.navigation_week).performClick();
        settle();   // the tab opens on its retry panel
        online(true);
        master.findViewById(R.id.sendButton).performClick();
        online(false);   // page 1 (102, 103) comes, but page 2 is asked for offline
        settle();
        AdapterView<?> list = master.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Online again, the next redraw of the rows (here by +) asks for page 2 once more
        online(true);
        list.getChildAt(0).findViewById(R.id.add_icon).performClick();
        // Two pages of two items make 4 rows.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        settle();
        // The return reloads page 1 after paging had reached its end; page 2 follows again
        shadowOf(list).performItemClick(0);
        shadowOf(master).receiveResult(waitForStart(AddToBasketPager.class), Activity.RESULT_OK, new Intent());
        settle();
        // The count is back at 4, which shows that page 2 came after the reload and not just page
        // 1.
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void leavingTheHomeTabStopsItsSliderTimer() {
        Master master = home(MEMBER);
        master.findViewById(R.id.navigation_new).performClick();
        settle();
        // Once the app's one-off delays have run out, nothing is left scheduled
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // ZERO from getNextScheduledTaskTime means the main looper has nothing queued; a slider
        // timer left running would keep a task scheduled.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    // ---- helpers ----

    /** A member opens the app: Splash, the launch advertisement, then Master. */
    private Master home(String mobile) {
        signIn(mobile);
        return openApp();
    }

    private static String dateOf(ListView list, int row) {
        // Reads the date from the adapter item, so rows that are not laid out can be checked too,
        // in the form the adapter keeps.
        return ((NotificationItems.NotificationList) list.getAdapter().getItem(row)).getCreationDate();
    }

    private MaterialDialog assertSignInPrompt() {
        // Only the latest dialog is checked: it must be showing and carry the sign-in title.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.SignDialogTitle_st), dialog.getTitleView().getText().toString());
        return dialog;
    }

    /** Taps the view with this id, or the view inside the frame that a badge put in its place. */
    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A tag equal to BadgeView.class marks a frame a badge wrapped around the view, and the
        // real view is its first child.
        if (view.getTag() == BadgeView.class) view = ((ViewGroup) view).getChildAt(0);
        view.performClick();
    }

    /** The text of the badge drawn over the view with this id, or null when none shows. */
    private static String badge(Activity activity, int id) {
        View target = activity.findViewById(id);
        // A view that is not a ViewGroup cannot hold a badge.
        if (!(target instanceof ViewGroup)) return null;
        ViewGroup frame = (ViewGroup) target;
        // The first visible BadgeView child gives the text, and hidden ones are skipped.
        for (int i = 0; i < frame.getChildCount(); i++)
            if (frame.getChildAt(i) instanceof BadgeView && frame.getChildAt(i).getVisibility() == View.VISIBLE)
                return ((TextView) frame.getChildAt(i)).getText().toString();
        return null;
    }

    private static boolean shows(Activity activity, String text) {
        // Searches the whole window, starting from its decor view.
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Whether a shown TextView under root has exactly this text. */
    private static boolean shows(View root, String text) {
        // A view that is not visible ends the search along its branch, covering its whole subtree,
        // and null covers a missing root.
        if (root == null || root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        // The search goes depth first through the children, and the first match ends it.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }
}
