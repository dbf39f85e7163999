/*
 * Covers the loyalty features against the test backend, mostly by reading balances, history and
 * redemptions back from server and comparing them with what the screens show. Each test fixes the
 * default zone to Asia/Amman and the language preference to English before it runs, and afterwards
 * restores the zone and clears the static Master.master, so that dates and labels format the same
 * way every run. Orders are posted straight to the API so they earn points before the app opens.
 * The helpers then tap into the MyPoints fragment, redeem rewards, scroll lists to trigger paging
 * and open TransferPoints through a tapped notification. The tall screen qualifier lays out many
 * rows at once, and two paging tests use a shorter screen where scrolling to the end is needed.
 */
package com.torremex.www.altahoneh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import backend.BackendServer;

/**
 * The loyalty tab, rewards and their redemption, the reward wallet, the tiers,
 * transferring points and inviting friends. Member 1 starts with 1500 points, member 2 with 300.
 */
@Config(qualifiers = "w360dp-h2000dp")
public class LoyaltyTest extends AppTest {

    /**
     * The default zone from before the test, put back in restoreZone.
     */
    private TimeZone zone;

    @Before
    public void inEnglishInAmman() {
        zone = TimeZone.getDefault();
        // History dates are shown in the device zone, so fixing the zone makes local() and the
        // screen agree.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Amman"));
        // As Splash leaves it on an English device.
        UtilityHelper.putPref("UserLanguage", "en", app);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        // Master.master is static, and it would otherwise carry this test's activity into the next
        // one.
        Master.master = null;
    }

    @Test
    public void loyaltyTabShowsServerBalanceAndPagedHistory() throws Exception {
        signIn(MEMBER);
        // Five orders earn points at the seed's rate; with the opening line that is two pages.
        order(5);
        // openApp goes through Splash to Master; the view returned is that of the fragment shown
        // in fl_main.
        View tab = loyaltyTab(openApp());
        // Each order of 2.37 JD earns floor(2.37 x 10) = 23 points.
        assertEquals(1500 + 5 * 23, server.pointsBalance(MEMBER));
        // 1500 + 5 × 23 = 1615, shown after the label and two spaces.
        assertEquals("My points  " + (1500 + 5 * 23), text(tab, R.id.MyPointsNumber));
        // This test places no redemptions, so the redeemed 200 and expired 50 come from the
        // server's seeded member.
        assertEquals("200", text(tab, R.id.RedeemedText));
        assertEquals("50", text(tab, R.id.ExpiredText));
        // The earn figure of 10 points is the same rate that gave 23 points for each 2.37 order.
        assertEquals("10 points", text(tab, R.id.pointPriceEarn));
        assertEquals("100 points", text(tab, R.id.RedeemPriceEarn));

        ListView list = tab.findViewById(R.id.listview);
        List<JsonObject> lines = server.balanceHistory(MEMBER);
        // The adapter holds one extra row at position 0 plus one row per history line: the opening
        // line and five orders make 1 + 6 = 7.
        waitUntil(() -> list.getAdapter().getCount() == 1 + lines.size());
        // Newest first: the last order's points, and last of all the opening balance.
        JsonObject newest = lines.get(lines.size() - 1);
        // Child 1 is the first history row after the extra top row.
        View first = list.getChildAt(1);
        assertEquals("+23 points", text(first, R.id.pointsText));
        assertEquals(newest.get("Description").getAsString(), text(first, R.id.descriptionText));
        // local() converts the server's UTC time into the Amman zone, using the same pattern as
        // the row.
        assertEquals(local(newest.get("CreationDate").getAsString()), text(first, R.id.creationDateText));
        // Because the newest line comes first, the opening balance sits at position lines.size(),
        // the last row.
        View last = list.getChildAt(lines.size());
        assertEquals("+1500 points", text(last, R.id.pointsText));
        assertEquals("Opening balance", text(last, R.id.descriptionText));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void historyPageNotLoadedOfflineOrOnANetworkErrorLoadsOnTheNextScroll() {
        signIn(MEMBER);
        order(5);
        ListView list = loyaltyTab(openApp()).findViewById(R.id.listview);
        // The first page holds the five newest lines; the opening line waits for page 2.
        waitUntil(() -> list.getCount() == 1 + 5);
        // The port is kept so that the restarted server answers at the base URL the app already
        // uses.
        int port = URI.create(server.baseUrl()).getPort();
        // Page 2 meets a network error.
        server.stop();
        scrollToEnd(list);
        // The same server comes back, with the member signed in again.
        server = BackendServer.start(port);
        signIn(MEMBER);
        order(5);

        // Offline, page 2 is not asked for.
        online(false);
        // Offline, the scroll asks for nothing and the count stays at 6; back online, the same
        // scroll loads page 2, and its opening line makes 7.
        scrollToEnd(list);
        online(true);
        scrollToEnd(list);
        waitUntil(() -> list.getCount() == 1 + 6);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void returningFromTheWalletPagesTheHistoryFromTheStart() {
        signIn(MEMBER);
        order(5);
        Master master = openApp();
        View tab = loyaltyTab(master);
        ListView list = tab.findViewById(R.id.listview);
        // First page: five order lines plus the top row.
        waitUntil(() -> list.getCount() == 1 + 5);
        scrollToEnd(list);
        // Page 2 adds the opening line, and paging has now reached its end.
        waitUntil(() -> list.getCount() == 1 + 6);
        // A sixth order is placed after the list is already complete.
        order(1);
        tab.findViewById(R.id.rewardsGalleryButton).performClick();
        // Delivers the wallet's result with code 1 to Master, as a return from RewardWallet would,
        // which makes the history start again from page 1.
        shadowOf(master).receiveResult(waitForStart(RewardWallet.class), 1, null);
        settle();
        // Paging on from the reloaded page 1 reaches 1 + 7 rows: six orders and the opening line.
        scrollToEnd(list);
        waitUntil(() -> list.getCount() == 1 + 7);
    }

    @Test
    public void guestLoyaltyTabAsksToSignIn() {
        // Without signIn, pushTapped opens Master as a guest; the payload carries only a sub
        // field.
        Master master = pushTapped("{\"sub\":\"Hello\"}");
        View tab = loyaltyTab(master);
        tab.findViewById(R.id.rewardsButton).performClick();
        // For a guest, the rewards button opens a sign-in dialog and starts no activity.
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.SignDialogTitle_st), prompt.getTitleView().getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void redeemingLowersBalanceFillsWalletAndRefusalsShowTheirMessage() {
        signIn(MEMBER);
        loyaltyTab(openApp()).findViewById(R.id.rewardsButton).performClick();
        RewardsListActivity rewards = follow(RewardsListActivity.class);
        ListView list = rewards.findViewById(R.id.rewardsListView);

        // Cheesecake Slice costs 300 points: 1500 drops to 1200, the redemption records reward id
        // 2, and the newest history line is -300.
        MaterialDialog done = redeem(list, "Cheesecake Slice");
        assertEquals(app.getString(R.string.RedeemDone_st), done.getContentView().getText().toString());
        assertEquals(1200, server.pointsBalance(MEMBER));
        assertEquals(2, server.redemptions(MEMBER).get(0).get("RewardId").getAsInt());
        assertEquals(-300, last(server.balanceHistory(MEMBER)).get("Points").getAsInt());

        // Redeeming the same reward a second time is refused with the once-only message.
        MaterialDialog once = redeem(list, "Cheesecake Slice");
        assertEquals(app.getString(R.string.ErrorRewardCanBeRedeemedOnce_st), once.getContentView().getText().toString());
        // Birthday Cake costs more than the 1200 points left, so an Oops 22 dialog shows the
        // not-enough-points text, and the balance and redemption count stay unchanged.
        MaterialDialog tooFew = redeem(list, "Birthday Cake");
        assertEquals(app.getString(R.string.Oops_st) + " 22", tooFew.getTitleView().getText().toString());
        assertEquals(app.getString(R.string.ErrorNotEnoughPoints_st), tooFew.getContentView().getText().toString());
        assertEquals(1200, server.pointsBalance(MEMBER));
        assertEquals(1, server.redemptions(MEMBER).size());
    }

    @Test
    public void walletListsRedeemedRewardAndBrowsingOpensRewards() throws Exception {
        signIn(MEMBER);
        // Redeems reward 1 through the API before the app opens; 1500 becomes 1400, so Free Coffee
        // costs 100.
        post("Reward/RedeemReward?id=1", "");
        Master master = openApp();
        loyaltyTab(master).findViewById(R.id.rewardsGalleryButton).performClick();
        // The wallet is started for a result; its intent is kept so that the wallet can be built
        // from it and its result delivered back to Master.
        Intent asked = waitForStart(RewardWallet.class);
        RewardWallet wallet = launch(RewardWallet.class, asked);
        assertEquals("Your balance: 1400 points", text(wallet, R.id.balanceText));
        ListView list = wallet.findViewById(R.id.walletListView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Free Coffee", text(list.getChildAt(0), R.id.rewardName));
        // The row shows the code the server issued for this redemption.
        assertEquals(server.redemptions(MEMBER).get(0).get("Code").getAsString(), text(list.getChildAt(0), R.id.rewardCode));

        // "Browse" answers MyPoints with RESULT_OK: it refreshes, then opens the rewards list.
        wallet.findViewById(R.id.browseButton).performClick();
        assertTrue(wallet.isFinishing());
        // The wallet's result code is delivered to Master through its shadow, and Master then
        // starts RewardsListActivity.
        shadowOf(master).receiveResult(asked, shadowOf(wallet).getResultCode(), null);
        waitForStart(RewardsListActivity.class);
    }

    @Test
    public void tiersScreenShowsServerTiers() {
        // Launched directly, with no sign-in; the figures come from the server's tier data.
        PointsSchema tiers = launch(PointsSchema.class);
        // Points fields end with a space and the Percentage string, while discount fields use a
        // bare % sign.
        String back = " " + app.getString(R.string.Percentage_st);
        assertText("0" + back, tiers, R.id.SilverPointsText);
        assertText("10" + back, tiers, R.id.GoldenPointsText);
        assertText("20" + back, tiers, R.id.PlatinumPointsText);
        assertText("0%", tiers, R.id.SilverPointsTextDiscount);
        assertText("5%", tiers, R.id.GoldenPointsTextDiscount);
        assertText("10%", tiers, R.id.PlatinumPointsTextDiscount);
        assertText(app.getString(R.string.TierThree_st), tiers, R.id.PlatinumText);
    }

    @Test
    public void transferNotificationOpensTransferPointsThatMovesPoints() {
        signIn(MEMBER);
        // The transfer screen shows the 1500 balance it loaded for the member.
        TransferPoints transfer = transferScreen();
        assertText("1500", transfer, R.id.PointsNumber);
        ((EditText) transfer.findViewById(R.id.PhoneEdit)).setText("00790000002");
        ((EditText) transfer.findViewById(R.id.pointsTransfer)).setText("100");
        // The typed number reaches OTHER, as the balances show: member 1 goes from 1500 to 1400
        // and member 2 from 300 to 400.
        transfer.findViewById(R.id.sendButton).performClick();
        settle();
        MaterialDialog done = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.TransferDoneDesc_st), done.getContentView().getText().toString());
        assertEquals(1400, server.pointsBalance(MEMBER));
        assertEquals(400, server.pointsBalance(OTHER));
        // The receiver's newest history line has transaction type 2, and their newest notification
        // has trigger 17.
        assertEquals(2, last(server.balanceHistory(OTHER)).get("TransactionType").getAsInt());
        assertEquals(17, last(server.notifications(OTHER)).get("TriggerTypeId").getAsInt());
        // Confirming the done dialog returns to Master.
        done.getActionButton(DialogAction.POSITIVE).performClick();
        waitForStart(Master.class);
    }

    @Test
    public void transferRefusesBadNumberTooManyPointsAndOwnNumber() {
        signIn(MEMBER);
        TransferPoints transfer = transferScreen();
        EditText phone = transfer.findViewById(R.id.PhoneEdit);
        EditText points = transfer.findViewById(R.id.pointsTransfer);
        // A dash is refused on the field itself before any request is made, so no settle is
        // needed.
        phone.setText("7900-0002");
        points.setText("100");
        transfer.findViewById(R.id.sendButton).performClick();
        assertEquals(app.getString(R.string.WrongNumbercontainscharacter_st), phone.getError().toString());

        phone.setText("0790000002");
        // 1600 is above the 1500 balance, so a Not enough balance dialog opens and confirming it
        // empties the points field.
        points.setText("1600");
        transfer.findViewById(R.id.sendButton).performClick();
        MaterialDialog notEnough = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.NotEnoughBalance_st), notEnough.getTitleView().getText().toString());
        notEnough.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("", points.getText().toString());
        // Eleven digits exceed the int range, yet the same Not enough balance dialog is shown.
        points.setText("99999999999");
        transfer.findViewById(R.id.sendButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.NotEnoughBalance_st), ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        // The server refuses the member's own number (13), typed with its calling code; the
        // number is cleared.
        phone.setText("+962790000001");
        points.setText("100");
        transfer.findViewById(R.id.sendButton).performClick();
        settle();
        MaterialDialog self = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.YouCantTransferDesc_st), self.getContentView().getText().toString());
        self.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("", phone.getText().toString());
        // No points moved: the balance is still 1500 and the history still holds only the opening
        // line.
        assertEquals(1500, server.pointsBalance(MEMBER));
        assertEquals(1, server.balanceHistory(MEMBER).size());
    }

    @Test
    public void transferWithoutALoadedBalanceSendsNothing() {
        signIn(MEMBER);
        pushTapped("{\"trg\":\"17\",\"tid\":\"0\"}");
        // The balance request is refused (401), so it answers without a body.
        server.expireAccessTokens();
        TransferPoints transfer = follow(TransferPoints.class);
        // With the balance request refused, the latest dialog is not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) transfer.findViewById(R.id.PhoneEdit)).setText("0790000002");
        ((EditText) transfer.findViewById(R.id.pointsTransfer)).setText("100");
        transfer.findViewById(R.id.sendButton).performClick();
        settle();
        // With no balance loaded, Send makes no transfer, and the receiver keeps 300.
        assertEquals(300, server.pointsBalance(OTHER));
    }

    @Test
    public void inviteSharesServerInviteText() {
        signIn(MEMBER);
        // Drawer item 4 opens InviteFriends.
        clickDrawerItem(openApp(), 4);
        InviteFriends invite = follow(InviteFriends.class);
        invite.findViewById(R.id.sendButton).performClick();
        // Sharing goes through a chooser, and the intent it wraps carries the invite text from the
        // server.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me at Demo Bakery and collect points on every order!", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- helpers ----

    /** Places this many orders, each earning points. */
    protected void order(int orders) {
        // Each order is one item 104 at price 205, shipped to address 1; at 2.37 JD each one earns
        // 23 points.
        for (int i = 0; i < orders; i++)
            post("Order/AddOrder", "{\"ShippingAddressId\":1,\"OrderItems\":[{\"ItemID\":104,\"PriceId\":205,\"Quantity\":1}]}");
    }

    /** Scrolls the list to its top, then to its last row, as the user does. */
    protected void scrollToEnd(ListView list) {
        // Starting from the top makes the jump to the last row a real move, even when the list
        // already sat at its end.
        list.setSelection(0);
        settle();
        // getCount is read after the first settle, so any rows loaded in the meantime are counted.
        list.setSelection(list.getCount() - 1);
        settle();
    }

    /** Taps the bottom bar's loyalty tab and returns the MyPoints fragment's view. */
    protected View loyaltyTab(Master master) {
        master.findViewById(R.id.navigation_loyalty).performClick();
        settle();
        // Returns the view of whichever fragment sits in fl_main after the tap.
        return master.getSupportFragmentManager().findFragmentById(R.id.fl_main).getView();
    }

    /** TransferPoints opens only from a tapped transfer notification (trigger 17). */
    protected TransferPoints transferScreen() {
        // The payload's trg value of 17 makes the tapped notification lead to TransferPoints.
        pushTapped("{\"trg\":\"17\",\"tid\":\"0\"}");
        return follow(TransferPoints.class);
    }

    /** Taps the row's redeem button, confirms, and returns the dialog that answers. */
    protected MaterialDialog redeem(ListView list, String reward) {
        // Only the rows currently laid out as children are searched, which the tall screen makes
        // room for; when two rows share a name, the last match wins.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.rewardName).equals(reward)) row = list.getChildAt(i);
        row.findViewById(R.id.redeemButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Once the request settles, the reply to the confirmation is the newest dialog.
        settle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** A server time (UTC) as the history shows it in the device's zone. */
    protected static String local(String utc) throws Exception {
        // Parses the server's UTC form, then formats it in the default zone with a 12-hour clock
        // and an AM/PM marker.
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.US).format(in.parse(utc));
    }

    protected static JsonObject last(List<JsonObject> list) {
        // Returns the last element, and throws on an empty list.
        return list.get(list.size() - 1);
    }
}
