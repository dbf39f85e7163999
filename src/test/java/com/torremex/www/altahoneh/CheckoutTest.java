/*
 * Drives the app's product, basket and checkout screens against the test server and checks both
 * what the screens show and what ends up in the stored basket and the server's orders. Each test
 * signs in through openApp(String) and builds a basket with openProduct, chooseOption, stepper and
 * add. It reaches checkout through the product screen's basket icon with openCheckout. The helpers
 * header, footer, row and footerText find views through the lists' adapters, because the product
 * page's header and checkout's totals footer are list items rather than fixed views. Checkout
 * totals add 16 % tax and then 1.50 delivery, so a 25.00 basket costs 30.50.
 */
package com.torremex.www.altahoneh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torremex.www.altahoneh.addToBasket.AddToBasketActivity;
import com.torremex.www.altahoneh.addToBasket.AddToBasketPager;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.items.ProductItems;
import com.torremex.www.altahoneh.ordering.CheckOutOrder;
import com.torremex.www.altahoneh.stepertouch.StepperTouch;
import com.torremex.www.altahoneh.utils.GlobalConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Product details with options and quantity, the full-screen image, the basket in
 * checkout, the promo code and placing the order. The screen is a phone's height, so a product
 * page shows whole.
 */
@Config(qualifiers = "h800dp")
public class CheckoutTest extends AppTest {

    /**
     * This member is signed in like MEMBER but has no saved address, so checkout refuses its order
     * and asks for one.
     */
    private static final String NEW_MEMBER = "+962790000077";

    /**
     * An add with the required group empty shows a toast that names the group and stores nothing.
     * After choosing option 1 of group 0 and raising the quantity to 2, the page stores one line:
     * item 101, quantity 2, 2 x 12.50 = 25.0, and option 402.
     */
    @Test
    public void requiredOptionAndQuantityAddOneLine() throws JSONException {
        openApp(MEMBER);
        AddToBasketActivity page = openProduct(101, "Chocolate Cake");
        View fragment = page.findViewById(R.id.container);

        // the "Writing" group must have a choice
        fragment.findViewById(R.id.addToCartButton).performClick();
        settle();
        assertEquals(page.getString(R.string.SelectOption_st) + " Choose a writing", ShadowToast.getTextOfLatestToast());
        // A failed check writes nothing, so the stored basket is still absent rather than an empty
        // list.
        assertNull(storedBasket());

        chooseOption(page, 0, 1);
        // Child 2 of the stepper raises the quantity, here from 1 to 2, which doubles the footer
        // price.
        stepper(page).getChildAt(2).performClick();
        assertEquals("JD 25.0", text(page, R.id.priceFooter));
        fragment.findViewById(R.id.addToCartButton).performClick();
        // The page reports RESULT_OK once the line is stored, so the basket can be read straight
        // after.
        waitUntil(() -> shadowOf(page).getResultCode() == Activity.RESULT_OK);

        JSONArray lines = new JSONObject(storedBasket()).getJSONArray("BasketItems");
        assertEquals(1, lines.length());
        JSONObject line = lines.getJSONObject(0);
        assertEquals(101, line.getInt("ItemId"));
        assertEquals(2, line.getInt("ItemQuantity"));
        assertEquals(25.0, line.getDouble("ItemTotalPrice"), 0.001);
        JSONArray options = line.getJSONArray("itemOptions");
        assertEquals(1, options.length());
        assertEquals(402, options.getJSONObject(0).getInt("optionId"));
        assertEquals("Happy Birthday", options.getJSONObject(0).getString("optionName"));
        // the badge flies to the basket and the page closes
        waitUntil(page::isFinishing);

        // a product without options shows its page and adds at once
        AddToBasketActivity vanilla = openProduct(102, "Vanilla Cake");
        // Vanilla Cake has no option groups, so add needs no choice. Its line is appended at index
        // 1 and is not merged into the cake line.
        add(vanilla, vanilla.findViewById(R.id.container));
        assertEquals(102, new JSONObject(storedBasket()).getJSONArray("BasketItems").getJSONObject(1).getInt("ItemId"));
    }

    /**
     * Tapping the first product image starts ImageActivity with an image URL and the product name
     * as the title, and the full-screen view receives a drawable.
     */
    @Test
    public void tappingProductImageOpensItFullScreen() {
        openApp(MEMBER);
        AddToBasketActivity page = openProduct(101, "Chocolate Cake");
        RecyclerView images = header(page.findViewById(R.id.container)).findViewById(R.id.productImageRecyclerView);
        // The recycler creates no child views until it has a size, so it is measured and laid out
        // at 600 x 400 before its first child is used.
        images.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        images.layout(0, 0, 600, 400);
        images.getChildAt(0).findViewById(R.id.productImage).performClick();

        Intent intent = waitForStart(ImageActivity.class);
        // Image URLs are built from the API base by replacing its api/ segment with img/.
        assertTrue(intent.getStringExtra("ImageURL").startsWith(server.baseUrl().replace("api/", "img/")));
        ImageActivity image = launch(ImageActivity.class, intent);
        assertEquals("Chocolate Cake", image.getSupportActionBar().getTitle().toString());
        waitUntil(() -> ((ImageView) image.findViewById(R.id.photoView)).getDrawable() != null);
    }

    /**
     * Plus on a related-product row adds one unit of that product to the basket, and the row's
     * counter follows. Minus takes the product back to zero.
     */
    @Test
    public void relatedProductsPlusAndMinusChangeTheBasketAndTheirRow() {
        openApp(MEMBER);
        AddToBasketActivity page = openProduct(101, "Chocolate Cake");
        ListView list = page.findViewById(R.id.listViewOptions);
        // Selecting the last position scrolls the options list down, so the related recycler is
        // attached and has rows.
        list.setSelection(list.getCount() - 1);   // scrolled down to the related products
        settle();
        RecyclerView related = page.findViewById(R.id.relatedRecyclerView);
        // row 0: Vanilla Cake, 102
        related.getChildAt(0).findViewById(R.id.addIcon).performClick();
        // Both the stored quantity and the row's counter are polled, because the row rebinds only
        // after the basket write.
        waitUntil(() -> quantity(102) == 1 && "1".equals(text(related.getChildAt(0), R.id.quantityPlay)));
        related.getChildAt(0).findViewById(R.id.subtractIcon).performClick();
        waitUntil(() -> quantity(102) == 0);
        settle();
        // settle lets the row rebind after the removal before its counter is read.
        assertEquals("0", text(related.getChildAt(0), R.id.quantityPlay));
    }

    /**
     * With two separate lines of item 102 stored, one minus brings the product's total quantity to
     * 0, so every line of it is removed and not just one unit.
     */
    @Test
    public void relatedProductsMinusRemovesEveryLineOfTheProduct() {
        String line = "{\"ItemId\":102,\"ItemPriceId\":203,\"ItemQuantity\":1,\"ItemUniqueId\":102,\"HasOptions\":false}";
        ApiHelper store = new ApiHelper(app);
        // The basket is written straight into the app store before the app starts, with no
        // listener, so the page begins with two identical lines.
        GlobalConstants.db.SetApp("Basket", "{\"BasketItems\":[" + line + "," + line + "]}", 0, null, store.App, store.Cache);
        openApp(MEMBER);
        AddToBasketActivity page = openProduct(101, "Chocolate Cake");
        ListView list = page.findViewById(R.id.listViewOptions);
        list.setSelection(list.getCount() - 1);
        settle();
        RecyclerView related = page.findViewById(R.id.relatedRecyclerView);
        related.getChildAt(0).findViewById(R.id.subtractIcon).performClick();
        waitUntil(() -> quantity(102) == 0);
    }

    /**
     * Products whose price list is empty show neither a price nor an offer price, even when a
     * recycled row or holder last showed a priced product.
     */
    @Test
    public void productsWithoutPricesShowNoPrice() {
        // setPrices gives items 103 and 107 an empty price array.
        server.setPrices(103, "[]");
        server.setPrices(107, "[]");
        Master master = openApp(OTHER);
        // a deals row drawn for Vanilla Cake, on offer, then reused for the cheesecake
        ((BottomNavigationView) master.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_week);
        waitUntil(() -> master.findViewById(R.id.listView) != null
                && ((GridView) master.findViewById(R.id.listView)).getCount() > 0);
        GridView grid = master.findViewById(R.id.listView);
        // getView is called once with no convertView and then again with the returned row, which
        // runs the reuse path where views shown for the priced product must be hidden again.
        View row = grid.getAdapter().getView(position(grid, "Vanilla Cake"), null, grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.offer_price).getVisibility());
        grid.getAdapter().getView(position(grid, "Strawberry Cheesecake"), row, grid);
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.price).getVisibility());
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.offer_price).getVisibility());

        AddToBasketActivity page = openProduct(103, "Strawberry Cheesecake");
        assertEquals(View.GONE, header(page.findViewById(R.id.container)).findViewById(R.id.price).getVisibility());

        // "also added" holds the member's order 1: croissant, then espresso, in one reused holder
        CheckOutOrder checkout = openCheckout(addCake());
        RecyclerView more = footer(checkout).findViewById(R.id.FooterRecyclerView);
        waitUntil(() -> more.getAdapter() != null && more.getAdapter().getItemCount() == 2);
        RecyclerView.Adapter adapter = more.getAdapter();
        // One holder is created and then bound twice, first to position 0 and then to position 1,
        // to test rebinding from a priced item to one without a price.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(more, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.priceText).getVisibility());
        adapter.bindViewHolder(holder, 1);
        assertNotEquals(View.VISIBLE, holder.itemView.findViewById(R.id.priceText).getVisibility());
    }

    @Test
    public void checkoutPlusMinusAndDeleteChangeLinesAndTotals() throws JSONException {
        Master master = openApp(MEMBER);
        addCake();
        CheckOutOrder checkout = openCheckout(addFromNewArrivals(master, "Plain Croissant"));
        ListView list = checkout.findViewById(R.id.listviewCheckOut);
        // cake 25.00 + croissant 0.75, tax 16 %, delivery 1.50
        assertEquals("JD 25.75", footerText(checkout, R.id.subTotal));
        // 25.75 x 1.16 = 29.87, plus 1.50 delivery gives 31.37.
        assertEquals("JD 31.37", footerText(checkout, R.id.orderTotal));
        // a tap on the totals is no tap on a line
        list.performItemClick(footer(checkout), list.getCount() - 1, 0);

        // Plus on the cake line adds one cake at 12.50, so the subtotal goes from 25.75 to 38.25
        // and the total to 38.25 x 1.16 + 1.50 = 45.87.
        row(list, 0).findViewById(R.id.Plus).performClick();
        waitUntil(() -> "JD 38.25".equals(footerText(checkout, R.id.subTotal)));
        assertEquals("3", ((TextView) row(list, 0).findViewById(R.id.quantityPlay)).getText().toString());
        assertEquals("JD 45.87", footerText(checkout, R.id.orderTotal));

        row(list, 0).findViewById(R.id.Minus).performClick();
        waitUntil(() -> "JD 25.75".equals(footerText(checkout, R.id.subTotal)));

        // Deleting the croissant line asks for confirmation first. The positive button confirms
        // it, leaving only the cake: 25.00 x 1.16 + 1.50 = 30.50.
        row(list, 1).findViewById(R.id.delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> "JD 25.00".equals(footerText(checkout, R.id.subTotal)));
        assertEquals("JD 30.50", footerText(checkout, R.id.orderTotal));
        JSONArray lines = new JSONObject(storedBasket()).getJSONArray("BasketItems");
        assertEquals(1, lines.length());
        assertEquals(101, lines.getJSONObject(0).getInt("ItemId"));
    }

    /**
     * An expired code shows the expired message and leaves the total unchanged. The valid 10 %
     * code takes 2.50 off, so (25.00 - 2.50) x 1.16 + 1.50 = 27.60.
     */
    @Test
    public void promoCodeExpiredThenValid() {
        openApp(MEMBER);
        CheckOutOrder checkout = openCheckout(addCake());
        assertEquals("JD 30.50", footerText(checkout, R.id.orderTotal));

        enterPromo(checkout, "OLD5");
        assertEquals(checkout.getString(R.string.PromoExpired_st), footerText(checkout, R.id.ErrorPromoText));
        assertEquals("JD 30.50", footerText(checkout, R.id.orderTotal));
        // nor does a recount take it: three cakes 37.50, then tax and delivery
        ListView list = checkout.findViewById(R.id.listviewCheckOut);
        row(list, 0).findViewById(R.id.Plus).performClick();
        waitUntil(() -> "JD 37.50".equals(footerText(checkout, R.id.subTotal)));
        // 37.50 x 1.16 = 43.50, plus 1.50 delivery gives 45.00, with no discount taken from the
        // expired code.
        assertEquals("JD 45.00", footerText(checkout, R.id.orderTotal));
        row(list, 0).findViewById(R.id.Minus).performClick();
        waitUntil(() -> "JD 25.00".equals(footerText(checkout, R.id.subTotal)));

        // 10 % off 25.00, then tax and delivery
        enterPromo(checkout, "SAVE10");
        assertEquals("JD 2.50", footerText(checkout, R.id.promoText));
        assertEquals("JD 27.60", footerText(checkout, R.id.orderTotal));
    }

    @Test
    public void placingTheOrderStoresItAndEmptiesTheBasket() throws JSONException {
        openApp(MEMBER);
        CheckOutOrder checkout = openCheckout(addCake());
        // Orders are counted before the tap, so the test finds exactly one new order whatever the
        // member already had.
        int before = server.orders(MEMBER).size();
        String total = footerText(checkout, R.id.orderTotal);
        // a stale token is renewed and the order sent again, leaving no loading dialog behind
        server.expireAccessTokens();
        checkout.findViewById(R.id.checkOutMainButton).performClick();
        waitUntil(() -> dialogShows(checkout.getString(R.string.TanksForOrder_st)));
        // Every dialog shown during the test is checked, and none may still show the loading text
        // once the thank-you dialog is up.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), checkout.getString(R.string.Loading_st)));

        List<JsonObject> orders = server.orders(MEMBER);
        assertEquals(before + 1, orders.size());
        JsonObject order = orders.get(orders.size() - 1);
        // The total shown before placing the order matches the amount the server received.
        assertEquals("JD 30.50", total);
        assertEquals(30.5, order.get("TotalAmount").getAsDouble(), 0.001);
        assertEquals(1, order.get("ShippingAddressId").getAsInt());
        JsonObject item = order.getAsJsonArray("OrderItems").get(0).getAsJsonObject();
        assertEquals(101, item.get("ProductId").getAsInt());
        assertEquals(2, item.get("Quantity").getAsInt());
        assertEquals(402, item.getAsJsonArray("OrderItemOptions").get(0).getAsJsonObject()
                .get("ProductOptionItemId").getAsInt());
        // After the order the basket is kept as an empty list, not removed.
        assertEquals(0, new JSONObject(storedBasket()).getJSONArray("BasketItems").length());
    }

    /**
     * With BIG20 entered, the order is refused in the app for being under the promo's minimum.
     * Once the promo is removed, the server rejects the order and names the cookies as out of
     * stock. Neither the orders nor the basket change.
     */
    @Test
    public void orderRefusedBelowPromoMinimumAndWhenOutOfStock() throws JSONException {
        openApp(MEMBER);
        addCake();
        AddToBasketActivity cookies = openProduct(106, "Date Cookies");
        add(cookies, cookies.findViewById(R.id.container));
        CheckOutOrder checkout = openCheckout(cookies);
        int before = server.orders(MEMBER).size();

        // BIG20 asks for 30.00; the basket holds 25.00 + 3.50
        enterPromo(checkout, "BIG20");
        // 28.50 is below BIG20's 30.00, so the minimum-amount dialog appears and no order is
        // stored.
        checkout.findViewById(R.id.checkOutMainButton).performClick();
        settle();
        assertEquals(checkout.getString(R.string.MinimumOrderAmount_st),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        // without the promo the server finds the cookies out of stock
        footer(checkout).findViewById(R.id.promoButton).performClick();
        checkout.findViewById(R.id.checkOutMainButton).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && checkout.getString(R.string.ItemsNotAvailabelTitle_st)
                .equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("Date Cookies"));
        assertEquals(before, server.orders(MEMBER).size());
        // Both lines stay in the basket after the refusal.
        assertEquals(2, new JSONObject(storedBasket()).getJSONArray("BasketItems").length());
    }

    @Test
    public void placingTheOrderWithoutAnAddressAsksForOne() {
        openApp(NEW_MEMBER);
        CheckOutOrder checkout = openCheckout(addCake());
        checkout.findViewById(R.id.checkOutMainButton).performClick();
        settle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(checkout.getString(R.string.EmptyAddress_st), dialog.getTitleView().getText().toString());
        assertTrue(server.orders(NEW_MEMBER).isEmpty());
    }

    @Test
    public void failedAddressAndPromoCallsLeaveCheckoutUsable() {
        // failCall makes these two endpoints fail for the whole test, so checkout has no address
        // and no promo answer.
        server.failCall("GET Order/GetUserAddresses");
        server.failCall("GET Order/CheckPromotionCode");
        openApp(MEMBER);
        CheckOutOrder checkout = openCheckout(addCake());
        checkout.findViewById(R.id.checkOutMainButton).performClick();
        settle();
        assertEquals(checkout.getString(R.string.EmptyAddress_st),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        enterPromo(checkout, "SAVE10");
        // A failed promo call must leave the field and the button enabled, so the code can be
        // entered again.
        assertTrue(footer(checkout).findViewById(R.id.promoButton).isEnabled());
        assertTrue(footer(checkout).findViewById(R.id.promoEditText).isEnabled());
    }

    /** Signs in and starts the app: Splash, its advert, then Master, which learns ordering is open. */
    protected Master openApp(String mobile) {
        signIn(mobile);
        Master master = openApp();
        // Waiting on this flag stops the add-to-basket steps from running before ordering is open.
        waitUntil(() -> GlobalConstants.canOrder);
        return master;
    }

    /** Opens a product's page as a home banner does. */
    protected AddToBasketActivity openProduct(int id, String title) {
        Intent intent = new Intent(app, AddToBasketActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("id", id);
        intent.putExtra("UrlImage", "");
        AddToBasketActivity page = launch(AddToBasketActivity.class, intent);
        // The add button is used as the readiness signal: the wait ends once it becomes visible.
        waitUntil(() -> page.findViewById(R.id.addToCartButton).getVisibility() == View.VISIBLE);
        // drawn as the screen draws it
        View window = page.getWindow().getDecorView();
        // The bitmap matches the window's size, and the window's height follows from the class's
        // h800dp qualifier.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        return page;
    }

    /** Adds Chocolate Cake "Happy Birthday", quantity 2: 2 x (12.00 + 0.50); returns its page. */
    protected AddToBasketActivity addCake() {
        AddToBasketActivity page = openProduct(101, "Chocolate Cake");
        chooseOption(page, 0, 1);
        stepper(page).getChildAt(2).performClick();
        add(page, page.findViewById(R.id.container));
        return page;
    }

    /** Adds a product from Master's "new arrivals" tab, whose tap opens the pager on it. */
    protected AddToBasketPager addFromNewArrivals(Master master, String name) {
        ((BottomNavigationView) master.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_new);
        waitUntil(() -> master.findViewById(R.id.listView) != null
                && ((GridView) master.findViewById(R.id.listView)).getCount() > 0);
        GridView grid = master.findViewById(R.id.listView);
        int position = 0;
        while (!name.equals(((ProductItems) grid.getItemAtPosition(position)).getName())) position++;
        // performItemClick with a null view still calls the grid's item-click listener, which
        // opens the pager.
        grid.performItemClick(null, position, position);
        AddToBasketPager pager = follow(AddToBasketPager.class);
        View page = null;
        // The pager can hold several fragments at once, so the resumed one is taken as the page on
        // screen.
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            if (fragment.isResumed()) page = fragment.getView();
        }
        // The view is copied to a final local so the lambda below can use it, since page itself is
        // reassigned in the loop.
        View shown = page;
        waitUntil(() -> shown.findViewById(R.id.addToCartButton).getVisibility() == View.VISIBLE);
        assertEquals(name, ((TextView) header(shown).findViewById(R.id.title)).getText().toString());
        add(pager, shown);
        return pager;
    }

    protected static int position(GridView grid, String name) {
        int position = 0;
        while (!name.equals(((ProductItems) grid.getItemAtPosition(position)).getName())) position++;
        return position;
    }

    protected void add(Activity host, View page) {
        // The clicked page and the host activity can differ: in the pager the page is a fragment's
        // view, while RESULT_OK is set on the activity.
        page.findViewById(R.id.addToCartButton).performClick();
        waitUntil(() -> shadowOf(host).getResultCode() == Activity.RESULT_OK);
    }

    /** Opens checkout from the basket icon of a product screen. */
    protected CheckOutOrder openCheckout(Activity page) {
        // the basket badge wraps the icon in a frame that takes over its id
        View basket = page.findViewById(R.id.basket);
        while (basket instanceof ViewGroup) basket = ((ViewGroup) basket).getChildAt(0);
        basket.performClick();
        CheckOutOrder checkout = follow(CheckOutOrder.class);
        // footerText returns an empty string until the adapter exists, so a JD prefix means the
        // totals have been computed.
        waitUntil(() -> footerText(checkout, R.id.orderTotal).startsWith("JD"));
        return checkout;
    }

    protected void chooseOption(Activity page, int group, int child) {
        ExpandableListView options = page.findViewById(R.id.listViewOptions);
        // The group and child indexes are converted to the list's flat position, which counts
        // group rows and expanded children, because performItemClick takes a flat position.
        int position = options.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        options.performItemClick(null, position, 0);
    }

    protected void enterPromo(CheckOutOrder checkout, String code) {
        // Tapping the promo field opens an input dialog instead of editing in place. The code goes
        // into the dialog's input, and the positive button submits it.
        footer(checkout).findViewById(R.id.promoEditText).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(code);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    protected static StepperTouch stepper(Activity page) {
        return header(page.findViewById(R.id.container)).findViewById(R.id.stepperTouch);
    }

    protected static View header(View page) {
        ListView list = page.findViewById(R.id.listViewOptions);
        // The adapter is asked for position 0 with no convertView, so this returns a newly bound
        // header view instead of searching the list's children, which may not be laid out.
        return list.getAdapter().getView(0, null, list);
    }

    /** The list footer that holds the checkout totals, address and promo code. */
    protected static View footer(Activity checkout) {
        ListView list = checkout.findViewById(R.id.listviewCheckOut);
        ListAdapter adapter = list.getAdapter();
        // The footer is the adapter's last position. This returns null while the list has no
        // adapter yet.
        return adapter == null ? null : adapter.getView(adapter.getCount() - 1, null, list);
    }

    protected static String footerText(Activity checkout, int id) {
        View footer = footer(checkout);
        // An empty string stands for "no footer yet", so polling callers can read it before
        // checkout has loaded.
        return footer == null ? "" : ((TextView) footer.findViewById(id)).getText().toString();
    }

    protected static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // Laying the list out at 600 x 4000 gives it room to create its row children before one is
        // picked.
        list.layout(0, 0, 600, 4000);
        // Child indexes count from the first visible position, so that position is subtracted to
        // reach the row for an adapter position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and only while it is showing.
        return dialog != null && dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text);
    }

    private static boolean hasText(View view, String text) {
        // Searches the view tree depth-first for a TextView whose text equals the given string
        // exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

}
