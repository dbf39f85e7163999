/*
 * Searches products as the user types, shows the results in a two-column grid, and loads further
 * pages as the user scrolls near the end. It also keeps a badge on the basket icon showing the
 * total quantity in the stored basket. Each non-empty edit sends a page-1 request. Scrolling
 * within two items of the end raises the page and sends another. isLoading keeps scroll loads from
 * overlapping, and searchCall lets only the newest request's answer through. The stored basket is
 * read in onCreate and again when the checkout screen returns OK; its quantities are copied onto
 * matching products, and that second read also re-runs the search from page 1.
 */
package com.torremex.www.altahoneh.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.addToBasket.AddToBasketActivity;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.database.DataBaseAble;
import com.torremex.www.altahoneh.database.DataBaseAdapter;
import com.torremex.www.altahoneh.home.adapters.OnAddToDB;
import com.torremex.www.altahoneh.home.adapters.SearchAdapter;
import com.torremex.www.altahoneh.home.models.SearchModel;
import com.torremex.www.altahoneh.items.Basket;
import com.torremex.www.altahoneh.items.Errors;
import com.torremex.www.altahoneh.items.ProductItems;
import com.torremex.www.altahoneh.ordering.CheckOutOrder;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.utils.BadgeView;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.ItemClickSupport;
import com.torremex.www.altahoneh.utils.UiConstants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the OnAddToDB listener of its own adapter and as the DataBaseAble callback for the
 * basket read made in onCreate and onActivityResult.
 */
public class SearchProductsActivity extends AppCompatActivity implements OnAddToDB, DataBaseAble {

    private Toolbar toolbar;
    private ImageView basket;
    private RecyclerView searchRecyclerView;
    private EditText searchEdit;
    private SearchAdapter searchAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Set to true when a search is sent and cleared when the latest request's answer or failure
     * arrives. A scroll load starts only while it is false.
     */
    private boolean isLoading;
    private ProgressBar progressBar;
    /**
     * Together with runnable, hides the progress bar 15 seconds after a request if no answer has
     * cleared it first.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };
    /**
     * One-based page of the current query. It is reset to 1 on every text edit and after checkout
     * returns OK.
     */
    private int filterPageNumber = 1;
    /**
     * The request sent last. An answer to an earlier one, which a newer query has replaced, is
     * dropped.
     */
    private Call<SearchModel> searchCall;
    /**
     * Results of the current query. A page-1 answer replaces it, and later pages add their
     * products to its list.
     */
    private SearchModel searchModel;
    private MaterialMenuDrawable materialMenu;
    private DataBaseAdapter db;
    private ApiHelper apiHelper;
    private BadgeView badgeView;
    /**
     * Sum of item quantities in the stored basket, shown as the badge text.
     */
    private int numberBadge = 0;
    private LinearLayout emptyLayout;
    /**
     * Basket from the last GetApp_db value. A null value keeps the previous basket.
     */
    private Basket basketItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DataBaseAdapter();
        apiHelper = new ApiHelper(this);
        // This first read passes 0, so its callback only loads basketItems and sends no search.
        db.GetApp("Basket", 0, this, apiHelper.App, apiHelper.Cache);
        initUI();
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.requestFocus();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Resetting to page 1 makes the answer replace the shown list instead of appending
                // to it. Clearing the field sends nothing and leaves the last results on screen.
                filterPageNumber = 1;

                if (searchEdit.getText().toString().length() == 0) {
                    return;
                } else if (!searchEdit.getText().toString().matches("")) {
                    getSearchItems();
                }
            }
        });
        searchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This is the total number of items in the adapter, not only the visible ones.
                int visibleItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findLastVisibleItemPosition();

                if (!isLoading) {
                    // Loads when the last visible position is within two of the end and the server
                    // reports more results than are loaded. For example, with 20 loaded of 45, a
                    // last visible position of 18 gives 20 <= 20, so the next page is requested.
                    if ((visibleItemCount <= (pastVisibleItems + 2)) && (searchModel.getTotalNumberofResult() > searchModel.getProductItems().size())) {
                        // Set before the call because getLoadMoreAddMore returns at once unless
                        // isLoading is true. It also stops later scroll events from starting a
                        // second load.
                        isLoading = true;
                        getLoadMoreAddMore();
                    }
                }
            }
        });

        ItemClickSupport.addTo(searchRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                Intent intent = new Intent(SearchProductsActivity.this, AddToBasketActivity.class);
                // position indexes searchModel's product list, the same list that
                // initFilterBrandsRecycler hands to the adapter.
                intent.putExtra("Title", searchModel.getProductItems().get(position).getName());
                intent.putExtra("id", searchModel.getProductItems().get(position).getId());
                intent.putExtra("UrlImage", searchModel.getProductItems().get(position).getImageUrl());
                startActivity(intent);
            }
        });

        setBasketNumber();
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchProductsActivity.this, CheckOutOrder.class);
                // Request code 1 is the code onActivityResult checks before rereading the basket.
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Sends the trimmed query with the current filterPageNumber. isLoading stays true until the
     * latest request's response or failure arrives.
     */
    private void getSearchItems() {
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        // Fallback that hides the spinner if no answer or failure arrives within 15 seconds.
        handler.postDelayed(runnable, 15000L);

        // The page this request asks for; filterPageNumber may change before the answer comes.
        final int page = filterPageNumber;
        // The trimmed text is sent. Assigning searchCall here marks every earlier request as stale
        // for the callbacks below.
        searchCall = RetrofitNoAuthentication.getClient().create(HomeAPI.class).searchForProduct(searchEdit.getText().toString().trim(), filterPageNumber);
        searchCall.enqueue(new Callback<SearchModel>() {
            @Override
            public void onResponse(Call<SearchModel> call, Response<SearchModel> response) {
                // An answer to a replaced request changes neither isLoading, the spinner nor the
                // list.
                if (call != searchCall)
                    return;
                isLoading = false;
                handler.removeCallbacks(runnable);
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    if (response.body().getIsSucceeded()) {
                        if (page == 1) {
                            searchModel = response.body();
                            searchModel = addDataBaseQuantity(searchModel);

                            // The activity is redrawn by building a new adapter, or by showing the
                            // empty layout and detaching the adapter when page 1 has no products.
                            if (searchModel != null && searchModel.getProductItems() != null && searchModel.getProductItems().size() > 0) {
                                emptyLayout.setVisibility(View.GONE);
                                initFilterBrandsRecycler();
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                searchRecyclerView.setAdapter(null);
                            }
                        } else {
                            SearchModel nextPage = response.body();

                            if (nextPage != null && nextPage.getProductItems() != null && nextPage.getProductItems().size() > 0) {
                                // Basket quantities are merged before appending. An empty later
                                // page only triggers a redraw.
                                SearchModel loadMore = addDataBaseQuantity(nextPage);
                                searchModel.getProductItems().addAll(loadMore.getProductItems());
                            }

                            searchAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A later page that failed is asked for again on the next scroll.
                        if (page > 1) filterPageNumber = page - 1;
                        // Only the first error in the answer's list is shown.
                        ErrorUtils.showErrorDialog(new WeakReference<>(SearchProductsActivity.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                    }
                } else {
                    if (page > 1) filterPageNumber = page - 1;
                    // A missing body is handed to ErrorUtils.parseError together with the raw
                    // response.
                    ErrorUtils.parseError(response, new WeakReference<>(SearchProductsActivity.this));
                }
            }

            @Override
            public void onFailure(Call<SearchModel> call, Throwable t) {
                if (call != searchCall)
                    return;
                // Same rollback as for an error answer. If page 3 fails, the number becomes 2, and
                // the next scroll raises it back to 3.
                if (page > 1) filterPageNumber = page - 1;
                isLoading = false;
                handler.removeCallbacks(runnable);
                progressBar.setVisibility(View.GONE);
                // Connection problems and timeouts are IOExceptions and show the not-connected
                // dialog. Other failures only hide the spinner.
                if (t instanceof IOException) {
                    Dialogs.notConnectedDialog(SearchProductsActivity.this, true);
                }
            }
        });
    }

    /**
     * Builds a new adapter over searchModel's product list in a two-column grid. It registers the
     * activity as the adapter's OnAddToDB listener, which leads back to refreshDB.
     */
    private void initFilterBrandsRecycler() {
        searchAdapter = new SearchAdapter(this, searchModel.getProductItems());
        layoutManager = new GridLayoutManager(this, 2);
        searchRecyclerView.setLayoutManager(layoutManager);
        searchRecyclerView.setItemAnimator(new DefaultItemAnimator());
        searchRecyclerView.setAdapter(searchAdapter);
        searchAdapter.setListener(this);
        searchAdapter.notifyDataSetChanged();
    }

    private void initUI() {
        // Replaces the process-wide default handler for uncaught exceptions on every thread.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), SearchProductsActivity.class, "SearchProductsActivity"));
        this.setContentView(R.layout.activity_search_brands);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        searchRecyclerView = (RecyclerView) findViewById(R.id.searchRecyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Tints the indeterminate spinner with the accent colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.MULTIPLY);


        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar arrow finishes without the slide transition used by onBackPressed.
                finish();
            }
        });

        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        // Enables RTL only for "ar" and disables it only for "en". Any other or null language
        // leaves the drawable's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar"))
                materialMenu.setRTLEnabled(true);
            else if (GlobalConstants.UserLanguage.equals("en"))
                materialMenu.setRTLEnabled(false);
        }
        basket = findViewById(R.id.basket);
        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Expects isLoading to be true already, as set by the scroll listener. It does nothing
     * otherwise.
     */
    private void getLoadMoreAddMore() {
        if (!isLoading)
            return;
        // The page is raised before the text is checked. If the field is empty, the raised number
        // stays until the next edit resets it to 1.
        filterPageNumber++;

        if (searchEdit.getText().toString().length() == 0) {
            isLoading = false;
            return;
        } else if (!searchEdit.getText().toString().matches("")) {
            getSearchItems();
        } else {
            isLoading = false;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump interceptors apply to every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide-left transition after the activity starts finishing.
        Bungee.slideLeft(this);
    }

    /**
     * Recomputes the badge from the stored basket read through GlobalConstants.db. It creates a
     * new BadgeView each time the basket has items, hiding the old one first.
     */
    private void setBasketNumber() {
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String key, String value, int from_DB) {
                if (value != null) {
                    // Only a callback with from_DB 0 updates the badge when the value is non-null.
                    if (from_DB == 0) {
                        try {
                            JSONArray jsonArray;
                            JSONObject jsonObject = new JSONObject(value);

                            // getJSONArray throws when "BasketItems" is missing. The catch below
                            // then leaves the badge as it was.
                            if (jsonObject != null && (jsonArray = jsonObject.getJSONArray("BasketItems")) != null) {
                                if (jsonArray.length() > 0) {
                                    numberBadge = 0;
                                    if (badgeView != null) {
                                        badgeView.hide(false);
                                        badgeView.setVisibility(View.GONE);
                                    }

                                    if (jsonArray.length() > 0) {
                                        int i;
                                        Basket basket;
                                        Type basketType = new TypeToken<Basket>() {
                                        }.getType();
                                        // The whole stored JSON is parsed again with Gson to read
                                        // the quantities.
                                        basket = GlobalConstants.gson.fromJson("" + value, basketType);

                                        if (basket.getBasketItems() != null && basket.getBasketItems().size() > 0) {
                                            // Quantities are summed, not items counted. For
                                            // example, items with quantities 2 and 3 show "5".
                                            for (i = 0; i < basket.getBasketItems().size(); i++) {
                                                numberBadge += basket.getBasketItems().get(i).getItemQuantity();
                                            }
                                        }

                                        // The badge is anchored to the basket icon view
                                        badgeView = new BadgeView(getApplicationContext(), SearchProductsActivity.this.basket);
                                        badgeView.setText(String.valueOf(numberBadge));
                                        badgeView.show(true);
                                        badgeView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // An empty basket array hides the badge.
                                    numberBadge = 0;
                                    if (badgeView != null) {
                                        badgeView.hide(false);
                                        badgeView.setVisibility(View.GONE);
                                    }

                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                } else {
                    // A missing stored basket hides any existing badge.
                    if (badgeView != null) {
                        badgeView.hide(false);
                        badgeView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void GetCache_db(String key, String value, int from_DB) {

            }

            @Override
            public void SetApp_db(String key, int from_DB) {

            }

            @Override
            public void SetCache_db(String key, int from_DB) {

            }
        }, apiHelper.App, apiHelper.Cache);
    }

    @Override
    public void refreshDB() {
        // Redraws the badge from the stored basket. The shown product quantities and basketItems
        // are not reloaded here.
        setBasketNumber();
    }

    @Override
    public void SetApp_db(String key, int from_DB) {

    }

    @Override
    public void SetCache_db(String key, int from_DB) {

    }

    @Override
    public void GetCache_db(String key, String value, int from_DB) {

    }

    /**
     * Loads basketItems whatever from_DB is. The onCreate read passes 0 and the onActivityResult
     * read passes 1, and a search is re-run only when from_DB is 1.
     */
    @Override
    public void GetApp_db(String key, String value, int from_DB) {

        if (value != null) {
            Type basketType = new TypeToken<Basket>() {
            }.getType();
            Gson gson = new Gson();
            basketItems = gson.fromJson("" + value, basketType);

        }


        if (from_DB == 1) {
            // filterPageNumber was set to 1 in onActivityResult, so this answer replaces the shown
            // list with fresh quantities.
            getSearchItems();
        }
    }

    /**
     * Copies basket quantities onto products with a matching id, comparing the ids with ==, and
     * mutates and returns the same model. If the basket holds product 7 with quantity 2, product
     * 7's quantity becomes 2. Products not in the basket keep their server value. If several
     * basket entries match, the last one wins. A null or empty basket returns the model unchanged.
     */
    private SearchModel addDataBaseQuantity(SearchModel searchModel) {
        if (basketItems != null && basketItems.getBasketItems() != null && basketItems.getBasketItems().size() > 0) {
            if (searchModel.getProductItems() != null && searchModel.getProductItems().size() > 0) {
                for (int i = 0; i < searchModel.getProductItems().size(); i++) {
                    for (int j = 0; j < basketItems.getBasketItems().size(); j++) {
                        if (basketItems.getBasketItems().get(j).getItemId() == searchModel.getProductItems().get(i).getId()) {
                            searchModel.getProductItems().get(i).setQuantity(basketItems.getBasketItems().get(j).getItemQuantity());
                        }
                    }
                }
            }
        }
        return searchModel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            // Only an OK return from checkout triggers the basket reread. Any other result keeps
            // the current results and quantities.
            if (resultCode == Activity.RESULT_OK) {
                filterPageNumber = 1;
                // Passing 1 makes GetApp_db re-run the search after loading the basket.
                db.GetApp("Basket", 1, this, apiHelper.App, apiHelper.Cache);
            }
        }
    }
}
