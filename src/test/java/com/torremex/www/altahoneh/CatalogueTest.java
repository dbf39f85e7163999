package com.torremex.www.altahoneh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.altahoneh.addToBasket.AddToBasketActivity;
import com.torremex.www.altahoneh.addToBasket.AddToBasketPager;
import com.torremex.www.altahoneh.home.SearchProductsActivity;
import com.torremex.www.altahoneh.items.CategoriesItems;
import com.torremex.www.altahoneh.items.ProductItems;
import com.torremex.www.altahoneh.ordering.SubCatigory;
import com.torremex.www.altahoneh.products.PagerActivity;
import com.torremex.www.altahoneh.products.ProductsFragment;
import com.torremex.www.altahoneh.products.SubFragment;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.BadgeView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;

import backend.BackendServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * A category in tabs, sub-categories, + and − on a product line, and
 * search, each from Master's home tab; and SubCatigory's brand home (HomeWithItems).
 */
public class CatalogueTest extends AppTest {

    /**
     * Positions of the three root categories, both in Master's grid and among PagerActivity's
     * tabs.
     */
    private static final int CAKES = 0, PASTRIES = 1, DRINKS = 2;

    @Test
    public void rootCategoryOpensInTabsWithSubCategoriesAndPagedGrid() {
        signIn(MEMBER);
        PagerActivity pager = openCategory(PASTRIES);

        ViewPager tabs = pager.findViewById(R.id.viewpager);
        assertEquals(3, tabs.getAdapter().getCount());
        // The tab that opens is the one for the tapped tile.
        assertEquals(PASTRIES, tabs.getCurrentItem());
        assertEquals("Cakes", tabs.getAdapter().getPageTitle(CAKES).toString());
        // Cakes has children: its tab lists them
        AbsListView cakes = list(pager, SubFragment.class, 1, R.id.gridview);
        waitUntil(() -> count(cakes) == 2);
        assertEquals("Birthday Cakes", ((CategoriesItems.CategoryModel) cakes.getAdapter().getItem(0)).getName());
        // Pastries is a leaf: its grid shows all six products, the sixth from the second page
        AbsListView grid = list(pager, ProductsFragment.class, 2, R.id.listView);
        waitUntil(() -> count(grid) == 6);
        assertEquals("Apple Turnover", ((ProductItems) grid.getAdapter().getItem(5)).getName());
    }

    @Test
    public void subCategoryWithChildrenOpensSubCatigoryAndLeafItsProducts() {
        signIn(MEMBER);
        PagerActivity pager = openCategory(DRINKS);
        AbsListView drinks = list(pager, SubFragment.class, 3, R.id.gridview);
        waitUntil(() -> count(drinks) == 2);

        // Hot Drinks has children
        drinks.performItemClick(null, 0, 0);
        SubCatigory sub = follow(SubCatigory.class);
        AbsListView hot = list(sub, SubFragment.class, 31, R.id.gridview);
        waitUntil(() -> count(hot) == 2);
        assertEquals("Tea", ((CategoriesItems.CategoryModel) hot.getAdapter().getItem(1)).getName());

        // Coffee is a leaf: its siblings open in tabs, on Coffee's product grid
        hot.performItemClick(null, 0, 0);
        PagerActivity leaf = follow(PagerActivity.class);
        ViewPager tabs = leaf.findViewById(R.id.viewpager);
        waitUntil(() -> tabs.getAdapter() != null);
        assertEquals(2, tabs.getAdapter().getCount());
        // Coffee is the first of its siblings, so its tab, 0, is the one shown.
        assertEquals(0, tabs.getCurrentItem());
        AbsListView coffee = list(leaf, ProductsFragment.class, 311, R.id.listView);
        waitUntil(() -> count(coffee) == 1);
        assertEquals("Espresso", ((ProductItems) coffee.getAdapter().getItem(0)).getName());
    }

    @Test
    public void plusAndMinusOnAProductLineChangeTheLocalBasketAndBadge() throws JSONException {
        signIn(MEMBER);
        PagerActivity pager = openCategory(PASTRIES);
        AbsListView grid = list(pager, ProductsFragment.class, 2, R.id.listView);
        waitUntil(() -> grid.getChildCount() > 0);   // row 0: Plain Croissant, 104

        tap(grid, 0, R.id.add_icon);
        waitUntil(() -> quantity(104) == 1);
        waitUntil(() -> "1".equals(badge(pager)));
        tap(grid, 0, R.id.add_icon);
        waitUntil(() -> quantity(104) == 2);
        waitUntil(() -> "2".equals(badge(pager)));
        assertEquals("2", rowText(grid, 0, R.id.quantity_play));
        tap(grid, 0, R.id.subtract_icon);
        waitUntil(() -> quantity(104) == 1);
        tap(grid, 0, R.id.subtract_icon);
        waitUntil(() -> quantity(104) == 0);
        // At 0 the badge is hidden, and badge() reports a hidden badge as null.
        waitUntil(() -> badge(pager) == null);
        // The stored basket keeps an empty BasketItems array rather than being removed.
        assertEquals(0, new JSONObject(storedBasket()).optJSONArray("BasketItems").length());
    }

    @Test
    public void guestPlusGetsTheSignInPrompt() {
        PagerActivity pager = openCategory(PASTRIES);
        AbsListView grid = list(pager, ProductsFragment.class, 2, R.id.listView);
        waitUntil(() -> grid.getChildCount() > 0);

        tap(grid, 0, R.id.add_icon);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
        assertEquals(app.getString(R.string.SignDialogTitle_st),
                ((MaterialDialog) dialog).getTitleView().getText().toString());
        // A guest's plus stores no basket at all.
        assertNull(storedBasket());
    }

    @Test
    public void searchShowsTheServersMatchesAndOpensDetails() {
        signIn(MEMBER);
        Master master = launch(Master.class);
        master.findViewById(R.id.searchEdit).performClick();
        SearchProductsActivity search = follow(SearchProductsActivity.class);
        EditText field = search.findViewById(R.id.searchEdit);
        RecyclerView results = search.findViewById(R.id.searchRecyclerView);

        field.setText("croiss");
        waitUntil(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 2);
        settle();
        assertEquals("Plain Croissant", rowText(results, 0, R.id.productTitle));
        assertEquals("Cheese Croissant", rowText(results, 1, R.id.productTitle));

        // + adds Plain Croissant; - at 1 takes its line out and the row shows 0 again
        results.getChildAt(0).findViewById(R.id.addIcon).performClick();
        waitUntil(() -> quantity(104) == 1 && "1".equals(rowText(results, 0, R.id.quantityPlay)));
        results.getChildAt(0).findViewById(R.id.subtractIcon).performClick();
        waitUntil(() -> quantity(104) == 0);
        settle();
        assertEquals("0", rowText(results, 0, R.id.quantityPlay));

        // An empty field asks nothing: the results stay
        field.setText("");
        settle();
        assertEquals(View.GONE, search.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(2, results.getAdapter().getItemCount());

        results.getChildAt(1).performClick();
        Intent details = waitForStart(AddToBasketActivity.class);
        // The details screen gets the product id and title as extras.
        assertEquals(105, details.getIntExtra("id", 0));
        assertEquals("Cheese Croissant", details.getStringExtra("Title"));
    }

    @Test
    public void subHomeShowsTheBrandsHomeAndItsQuickAddCountsInTheBadge() {
        // No caller sets isSubHome, so SubCatigory is opened with the extras it reads.
        signIn(MEMBER);
        Intent intent = new Intent(app, SubCatigory.class).putExtra("Title", "Demo Bakery")
                .putExtra("isSubHome", true).putExtra("brandName", "Demo Bakery").putExtra("brandId", 1);
        SubCatigory sub = launch(SubCatigory.class, intent);
        RecyclerView home = sub.findViewById(R.id.homeRecyclerView);
        waitUntil(() -> home.getAdapter() != null);
        settle();
        // Row 2: new arrivals (property 2): 101, 103, 104
        RecyclerView newArrivals = home.getChildAt(2).findViewById(R.id.rv_products);
        assertEquals(3, newArrivals.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.NewArrivals_st), rowText(home, 2, R.id.productsTitle));

        // Plain Croissant (row 2 of the list) can be added from here
        newArrivals.scrollToPosition(2);
        settle();
        View croissant = newArrivals.findViewHolderForAdapterPosition(2).itemView;
        croissant.findViewById(R.id.addIcon).performClick();
        waitUntil(() -> quantity(104) == 1);
        waitUntil(() -> "1".equals(badge(sub)));
    }

    @Test
    public void categoryPagesLoadedBeforeTheConnectionDropsOpenAsTabs() {
        // With two categories to a page, page 1 holds Cakes and Pastries and Drinks would come on
        // page 2.
        server.setPageSize(2);
        ActivityController<PagerActivity> pager = Robolectric.buildActivity(PagerActivity.class,
                new Intent(app, PagerActivity.class).putExtra("Title", "Cakes").putExtra("id", 1)).create();
        online(false);   // page 1 (Cakes, Pastries) is on its way; page 2 would be asked for offline
        pager.start().resume().visible();
        settle();
        ViewPager tabs = pager.get().findViewById(R.id.viewpager);
        // A null adapter counts as 0 tabs, so a screen that never built its tabs fails on the
        // count rather than throwing.
        assertEquals(2, tabs.getAdapter() == null ? 0 : tabs.getAdapter().getCount());
    }

    @Test
    public void aCategoryAnswerAfterTheScreenClosedIsIgnored() {
        server.stop();
        // With the server stopped and the screen destroyed before the answer, the failed call must
        // not show a toast.
        Robolectric.buildActivity(PagerActivity.class, new Intent(app, PagerActivity.class)).create().destroy();
        settle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void productGridPagesOnAfterAReturnFromAProductAndAfterAnOfflineMoment() {
        signIn(MEMBER);
        PagerActivity pager = openCategory(PASTRIES);
        AbsListView grid = list(pager, ProductsFragment.class, 2, R.id.listView);
        waitUntil(() -> count(grid) == 6);
        grid.setSelection(5);
        settle();   // shown to its end, the grid asks for page 3, which is empty and ends paging
        // The return reloads page 1 after paging had reached its end; page 2 follows again
        returnFromProduct(pager, grid);
        assertEquals(6, count(grid));

        // Offline the reload shows the retry panel; page 1 then comes, but page 2 is asked for offline
        online(false);
        returnFromProduct(pager, grid);
        online(true);
        ((View) grid.getParent()).findViewById(R.id.sendButton).performClick();
        online(false);
        settle();
        // Page 1 holds five products, so only page 1 is shown; page 2 was asked for offline and
        // not loaded.
        assertEquals(5, count(grid));
        // Online again, the next redraw of the rows (here by +) asks for page 2 once more
        online(true);
        // Taps the first visible row, since tap converts the adapter position to a child index.
        tap(grid, grid.getFirstVisiblePosition(), R.id.add_icon);
        waitUntil(() -> count(grid) == 6);
    }

    @Test
    public void subCategoriesPageOnAfterAFailedAndAnOfflinePage() {
        // One category to a page: Cakes' two children come as page 1, then Cheesecakes as page 2.
        server.setPageSize(1);
        online(false);
        // Launched offline, the fragment shows its retry panel, whose button later asks for page
        // 1.
        SubCatigory sub = launch(SubCatigory.class, new Intent(app, SubCatigory.class).putExtra("Title", "Cakes").putExtra("id", 1));
        SubFragment fragment = (SubFragment) sub.getSupportFragmentManager().findFragmentById(R.id.container);
        AbsListView rows = fragment.getView().findViewById(R.id.gridview);
        // Page 1 comes; the list's ask for page 2 then fails with the server gone
        online(true);
        fragment.getView().findViewById(R.id.sendButton).performClick();
        // The server is stopped only once page 1's answer is queued, so page 1 arrives and the
        // list's following ask for page 2 fails.
        answerQueued();
        // The port is reused so the restarted backend answers at the address the client already
        // uses.
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        settle();
        assertEquals(1, count(rows));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.progressBar).getVisibility());
        server = BackendServer.start(port);
        // A new server starts with its own page size, so it is set again.
        server.setPageSize(1);
        // The next ask, offline, sends nothing; the one after it loads page 2
        online(false);
        fragment.loadMore();
        online(true);
        fragment.loadMore();
        waitUntil(() -> count(rows) == 2);
        assertEquals("Cheesecakes", ((CategoriesItems.CategoryModel) rows.getAdapter().getItem(1)).getName());
    }

    @Test
    public void searchPagesStayWhenTheFieldIsClearedAndAFailedPageIsAskedForAgain() {
        server.setPageSize(6);
        Master master = launch(Master.class);
        master.findViewById(R.id.searchEdit).performClick();
        SearchProductsActivity search = follow(SearchProductsActivity.class);
        EditText field = search.findViewById(R.id.searchEdit);
        RecyclerView results = search.findViewById(R.id.searchRecyclerView);
        // "e" matches all 14 products, six to a page; one row of two shows
        field.setText("e");
        waitUntil(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 6);
        settle();
        // Scrolling to the end asks for page 2; the field is cleared before it comes
        results.scrollBy(0, 5000);
        field.setText("");
        settle();
        // 12 is two pages of six; page 2 is kept even though the field was cleared before it came.
        assertEquals(12, results.getAdapter().getItemCount());

        // A page 2 that fails is asked for again by the next scroll to the end
        field.setText("e");
        waitUntil(() -> results.getAdapter().getItemCount() == 6);
        settle();
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        results.scrollBy(0, 5000);
        settle();
        // The failed page shows a dialog, which is cancelled before scrolling again.
        ShadowDialog.getLatestDialog().cancel();
        server = BackendServer.start(port);
        server.setPageSize(6);
        // Scrolling up and back down reaches the end again, which asks for page 2 once more.
        results.scrollBy(0, -5000);
        results.scrollBy(0, 5000);
        waitUntil(() -> results.getAdapter().getItemCount() >= 12);
        // Waiting for at least 12, then requiring exactly 12, catches page 2 being added twice.
        assertEquals(12, results.getAdapter().getItemCount());
    }

    @Test
    public void leavingTheBrandHomeStopsItsSliderTimer() {
        signIn(MEMBER);
        Intent intent = new Intent(app, SubCatigory.class).putExtra("Title", "Demo Bakery")
                .putExtra("isSubHome", true).putExtra("brandName", "Demo Bakery").putExtra("brandId", 1);
        ActivityController<SubCatigory> sub = Robolectric.buildActivity(SubCatigory.class, intent).setup();
        RecyclerView home = sub.get().findViewById(R.id.homeRecyclerView);
        waitUntil(() -> home.getAdapter() != null);
        settle();
        sub.pause().stop().destroy();
        // Once the app's one-off delays have run out, nothing is left scheduled
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // ZERO means no task is left on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    // ---- steps ----

    /** Waits, without running the main looper, until the requests sent have their answers queued on it. */
    private static void answerQueued() {
        // The dispatcher counts requests still on the network, before their answers are posted to
        // the main looper.
        Dispatcher calls = ((OkHttpClient) RetrofitClient.getClient().callFactory()).dispatcher();
        // Gives up after five seconds of real time, returning even if calls are still running.
        long end = System.currentTimeMillis() + 5000;
        while (calls.runningCallsCount() > 0 && System.currentTimeMillis() < end) SystemClock.sleep(10);
    }

    /** Opens the product of the grid's first row and comes back with a result, as after adding it. */
    private void returnFromProduct(PagerActivity pager, AbsListView grid) {
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Hands back RESULT_OK from the started product screen, as when the product was added.
        shadowOf(pager).receiveResult(waitForStart(AddToBasketPager.class), Activity.RESULT_OK, new Intent());
        settle();
    }

    /** Starts Master on its home tab and taps the category tile at position. */
    private PagerActivity openCategory(int position) {
        Master master = launch(Master.class);
        AbsListView grid = master.findViewById(R.id.gridview);
        // The home grid is ready once all three root categories are shown.
        waitUntil(() -> count(grid) == 3);
        grid.performItemClick(grid.getChildAt(position), position, position);
        PagerActivity pager = follow(PagerActivity.class);
        ViewPager tabs = pager.findViewById(R.id.viewpager);
        waitUntil(() -> tabs.getAdapter() != null);
        return pager;
    }

    /** The list view of the host's fragment of that type showing category id. */
    private AbsListView list(FragmentActivity host, Class<? extends Fragment> type, int id, int viewId) {
        // An array, so the lambda can hand back the fragment it found. A fragment only counts once
        // its view exists.
        Fragment[] found = new Fragment[1];
        waitUntil(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getArguments().getInt("ARG_PAGE") == id && f.getView() != null)
                    found[0] = f;
            return found[0] != null;
        });
        return found[0].getView().findViewById(viewId);
    }

    private static int count(AbsListView list) {
        Adapter adapter = list.getAdapter();
        // Counts 0 until the data arrives and an adapter is set.
        return adapter == null ? 0 : adapter.getCount();
    }

    private static void tap(AbsListView grid, int position, int viewId) {
        // position is an adapter position; subtracting the first visible position gives the child
        // index.
        grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(viewId).performClick();
    }

    private static String rowText(ViewGroup list, int row, int viewId) {
        // Uses the child index directly, so it only reads rows laid out from the top.
        return ((TextView) list.getChildAt(row).findViewById(viewId)).getText().toString();
    }

    /** The text of the screen's shown basket badge, or null when none shows. */
    private static String badge(Activity activity) {
        BadgeView shown = find(activity.getWindow().getDecorView());
        return shown == null ? null : shown.getText().toString();
    }

    private static BadgeView find(View view) {
        // A hidden badge is skipped, so a screen whose only badge is hidden reads as null.
        if (view instanceof BadgeView && view.getVisibility() == View.VISIBLE) return (BadgeView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BadgeView shown = find(((ViewGroup) view).getChildAt(i));
                if (shown != null) return shown;
            }
        return null;
    }
}
