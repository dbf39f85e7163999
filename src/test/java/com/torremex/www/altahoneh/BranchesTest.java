/*
 * Robolectric tests that drive the branch list, the branch details, the contact form and the
 * connect-with-us links. Each screen is reached through Master's drawer or launched directly, and
 * the tests check on-screen texts, started intents and what the backend received. Some tests route
 * the app's REST calls through a FrontServer whose answer function replaces chosen responses and
 * returns null for calls that should pass to the backend. inFront must run before the screen under
 * test is launched, because it repoints RetrofitClient.BASE_URL. stopFront shuts the front server
 * down after each test.
 */
package com.torremex.www.altahoneh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.torremex.www.altahoneh.branches.BranchDetails;
import com.torremex.www.altahoneh.branches.Branches;
import com.torremex.www.altahoneh.branches.BranchesListItems;
import com.torremex.www.altahoneh.restful.RetrofitClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;
import java.util.function.Function;

/**
 * Finding a branch and calling or navigating to it, contact us and connect with us,
 * each opened from Master's drawer. The screen is tall enough to show every branch row.
 */
@Config(qualifiers = "h800dp")
public class BranchesTest extends AppTest {

    /**
     * A well-formed reply with IsSucceeded false and one error, so a single branch request fails
     * while the connection itself stays up.
     */
    private static final String FAILED = "{\"IsSucceeded\":false,\"Errors\":[{\"ErrorCode\":1,\"ErrorMessage\":\"Try later.\"}]}";

    /**
     * Set only by inFront and left null in tests that talk to the backend directly, which is why
     * stopFront checks it.
     */
    private FrontServer front;

    @After
    public void stopFront() {
        if (front != null) front.stop();
    }

    @Test
    public void branchListShowsServerBranchesThenTheCachedOne() {
        Master master = home();
        // Drawer item 3 leads to the branch list.
        clickDrawerItem(master, 3);
        assertBranches(follow(Branches.class));
        // With the server down, a second open still shows the list cached by the first.
        server.stop();
        clickDrawerItem(master, 3);
        assertBranches(follow(Branches.class));
    }

    @Test
    public void branchDetailsShowHoursAndImagesAndOpenMapAndDialer() {
        Master master = home();
        clickDrawerItem(master, 3);
        // Row 0 is Downtown Branch, whose details carry two images, so the pager holds two pages
        // and the right arrow moves it from page 0 to page 1.
        BranchDetails details = openBranch(follow(Branches.class), 0);
        assertText("Downtown Branch", details, R.id.txtTitle);
        assertText("07:00 - 23:00", details, R.id.OpeningText);
        assertText("1 Main Street, Amman", details, R.id.AddressText);
        ViewPager pager = details.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        details.findViewById(R.id.rightArrow).performClick();
        assertEquals(1, pager.getCurrentItem());

        details.findViewById(R.id.LocationImage).performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map link puts latitude and longitude after loc: and the branch name in parentheses.
        assertEquals("http://maps.google.com/maps?q=loc:31.9539,35.9106 (Downtown Branch)", map.getDataString());
        details.findViewById(R.id.CallImage).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+96265000001", dial.getDataString());
    }

    @Test
    public void aPercentSignInTheNameStillOpensTheMap() throws IOException {
        signIn(MEMBER);
        // Only the details call is replaced, so the list still comes from the backend; the name
        // holds a percent sign, which must reach the map link as the literal text 100%.
        inFront(call -> call.startsWith("Branch/GetBranchDetails?") ? "{\"IsSucceeded\":true,\"Name\":\"Downtown 100% Branch\","
                + "\"Latitude\":\"31.9539\",\"Longitude\":\"35.9106\"}" : null);
        BranchDetails details = openBranch(launch(Branches.class), 0);
        details.findViewById(R.id.LocationImage).performClick();
        assertEquals("http://maps.google.com/maps?q=loc:31.9539,35.9106 (Downtown 100% Branch)",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void cachedBranchesStayOpenableWhenTheRefreshFails() throws IOException {
        signIn(MEMBER);
        // The first launch passes every call through and so fills the cache; afterwards only the
        // list request is made to fail.
        inFront(call -> null);
        launch(Branches.class);
        front.answer = call -> call.startsWith("Branch/GetBranches?") ? FAILED : null;
        // This second launch still has to show the three cached rows and open the first one's
        // details.
        Branches branches = launch(Branches.class);
        assertBranches(branches);
        assertText("Downtown Branch", openBranch(branches, 0), R.id.txtTitle);
    }

    @Test
    public void aFailedPageIsAskedForAgainAndPagesFollowTheFreshFirstPage() throws IOException {
        signIn(MEMBER);
        // A one-element array so the lambda can flip the flag, making page 2 fail exactly once.
        boolean[] failed = {false};
        inFront(call -> {
            if (!call.startsWith("Branch/GetBranches?")) return null;
            if (call.endsWith("pageNumber=2") && !failed[0]) {
                failed[0] = true;
                return FAILED;
            }
            return page(call, "Branch");
        });
        ListView list = launch(Branches.class).findViewById(R.id.listview);
        scrollToEnd(list); // page 2 fails
        // Scrolling back to the top and then to the end again asks for page 2 a second time, and
        // its now-successful answer brings the count to 10 + 1 = 11.
        list.setSelection(0);
        settle();
        scrollToEnd(list);
        waitUntil(() -> list.getAdapter().getCount() == 11);

        // The next time the first page is the cached one until the fresh one comes, a second later.
        front.answer = call -> {
            // For this launch page 1 is delayed a second and renamed Fresh, so the cached Branch 1
            // to 10 show first and are then replaced; page 2 is still Branch 11 and must land
            // after the fresh rows at index 10.
            if (!call.endsWith("pageNumber=1")) return page(call, "Branch");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing the interruption.
                Thread.currentThread().interrupt();
            }
            return page(call, "Fresh");
        };
        ListView again = launch(Branches.class).findViewById(R.id.listview);
        scrollToEnd(again);
        waitUntil(() -> name(again, 0).equals("Fresh 1"));
        waitUntil(() -> again.getAdapter().getCount() == 11);
        assertEquals("Branch 11", name(again, 10));
    }

    @Test
    public void branchWithoutPhoneOpensNoDialer() {
        signIn(MEMBER);
        // Row 2 has hours but no phone, so tapping the call icon must start no activity.
        BranchDetails details = openBranch(launch(Branches.class), 2);
        assertText("09:00 - 21:00", details, R.id.OpeningText);
        details.findViewById(R.id.CallImage).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void contactMessageReachesTheServer() {
        Master master = home();
        // Drawer item 5 leads to the contact screen.
        clickDrawerItem(master, 5);
        ContactUs contact = follow(ContactUs.class);
        assertText("+962790000000", contact, R.id.phoneText);
        assertText("hello@example.invalid", contact, R.id.emailText);
        ((EditText) contact.findViewById(R.id.emailEdit)).setText("lina@example.com");
        ((EditText) contact.findViewById(R.id.messageEdit)).setText("Do you bake gluten-free bread?");
        contact.findViewById(R.id.sendButton).performClick();
        settle();
        List<JsonObject> messages = server.contactMessages();
        assertEquals(1, messages.size());
        // The stored message carries the signed-in member's Id, compared with the server's own
        // record of that user.
        assertEquals(server.user(MEMBER).get("Id"), messages.get(0).get("UserId"));
        assertEquals("lina@example.com", messages.get(0).get("Email").getAsString());
        assertEquals("Do you bake gluten-free bread?", messages.get(0).get("Message").getAsString());
        MaterialDialog sent = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(contact.getString(R.string.MessageSent_st), sent.getContentView().getText().toString());
        // After a successful send the message field is emptied.
        assertText("", contact, R.id.messageEdit);
    }

    @Test
    public void invalidEmailOrBlankMessageIsRefused() {
        signIn(MEMBER);
        ContactUs contact = launch(ContactUs.class);
        EditText email = contact.findViewById(R.id.emailEdit);
        EditText message = contact.findViewById(R.id.messageEdit);
        // An address with no dot after the @ must be refused with the InvalidEmail error on the
        // email field.
        email.setText("lina@example");
        message.setText("Hello");
        contact.findViewById(R.id.sendButton).performClick();
        settle();
        assertEquals(contact.getString(R.string.InvalidEmail_st), String.valueOf(email.getError()));
        email.setText("lina@example.com");
        // A message of spaces only counts as blank even with a valid email.
        message.setText("   ");
        contact.findViewById(R.id.sendButton).performClick();
        settle();
        // Neither is sent: no message on the server and no answer from it on screen.
        assertTrue(server.contactMessages().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachChannelOpensItsLink() {
        Master master = home();
        // Drawer item 6 leads to the connect-with-us screen.
        clickDrawerItem(master, 6);
        ConnectWithUs connect = follow(ConnectWithUs.class);
        assertOpens(connect, R.id.websiteLayout, Intent.ACTION_VIEW, "https://example.invalid");
        assertOpens(connect, R.id.facebookLayout, Intent.ACTION_VIEW, "https://example.invalid/facebook");
        assertOpens(connect, R.id.instagramLayout, Intent.ACTION_VIEW, "https://example.invalid/instagram");
        assertOpens(connect, R.id.callLayout, Intent.ACTION_DIAL, "tel:+962790000000");
        // The WhatsApp link uses the number without its plus sign and ends with an empty text
        // parameter.
        assertOpens(connect, R.id.whatsappLayout, Intent.ACTION_VIEW, "https://api.whatsapp.com/send?phone=962790000000&text=");
    }

    // ---- helpers ----

    /** The app talks to a front server that answers as given and passes the rest to the backend. */
    private void inFront(Function<String, String> answer) throws IOException {
        // The front server forwards to the backend's base URL while the app's client is pointed at
        // the front, so only screens launched after this call go through it.
        front = new FrontServer(server.baseUrl());
        front.answer = answer;
        RetrofitClient.BASE_URL = front.baseUrl();
    }

    /** Page 1: ten branches, prefix 1 to 10; page 2: "Branch 11"; later pages: none. */
    private static String page(String call, String prefix) {
        // For pageNumber=1 with prefix Fresh this builds ten comma-joined objects, Fresh 1 to
        // Fresh 10; page 2 ignores the prefix and gives Branch 11; any other page gives an empty
        // BranchModel array.
        String rows = "";
        if (call.endsWith("pageNumber=1"))
            for (int id = 1; id <= 10; id++) rows += (id > 1 ? "," : "") + "{\"Id\":" + id + ",\"Name\":\"" + prefix + " " + id + "\"}";
        else if (call.endsWith("pageNumber=2"))
            rows = "{\"Id\":11,\"Name\":\"Branch 11\"}";
        return "{\"IsSucceeded\":true,\"BranchModel\":[" + rows + "]}";
    }

    private void scrollToEnd(ListView list) {
        // Selecting the last row brings the list's end into view, which the tests use to make the
        // list ask for its next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
    }

    private static String name(ListView list, int row) {
        // Reads the adapter's item rather than a row view, so rows that are off screen can be
        // checked too.
        return ((BranchesListItems.BranchModel) list.getAdapter().getItem(row)).getName();
    }

    /** The member opens the app: Splash, the launch advertisement, then Master. */
    private Master home() {
        signIn(MEMBER);
        return openApp();
    }

    private static void assertBranches(Branches branches) {
        ListView list = branches.findViewById(R.id.listview);
        // getChildAt indexes laid-out rows, which match adapter positions 0 to 2 only because
        // every row is shown starting from the top.
        assertEquals(3, list.getAdapter().getCount());
        String[] names = {"Downtown Branch", "Hills Branch", "North Branch"};
        for (int i = 0; i < names.length; i++)
            assertText(names[i], list.getChildAt(i), R.id.title);
    }

    private static void assertText(String expected, View row, int id) {
        assertEquals(expected, ((TextView) row.findViewById(id)).getText().toString());
    }

    private BranchDetails openBranch(Branches branches, int row) {
        // The shadow's performItemClick clicks the row at that adapter position.
        shadowOf((ListView) branches.findViewById(R.id.listview)).performItemClick(row);
        BranchDetails details = follow(BranchDetails.class);
        // The call and location icons fade in shortly after the details arrive.
        waitUntil(() -> details.findViewById(R.id.CallImage).getVisibility() == View.VISIBLE);
        return details;
    }

    private void assertOpens(Activity activity, int row, String action, String link) {
        View channel = activity.findViewById(row);
        // The channel must be visible before the click, so a hidden row fails here rather than as
        // a missing intent.
        assertEquals(View.VISIBLE, channel.getVisibility());
        channel.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // getNextStartedActivity returns null when nothing was started, so this check comes before
        // reading the action and the data.
        assertNotNull(opened);
        assertEquals(action, opened.getAction());
        assertEquals(link, opened.getDataString());
    }
}
