/*
 * Shows the signed-in user's past orders as a paged list and lets each row be opened, rated or
 * placed again. onCreate asks the database for the cached first page; GetCache_db shows it and
 * then calls getHistoryData, which fetches page 1 from the server, redraws the list and rewrites
 * that cache entry. loadMore appends later pages into the same items list, with currentPage and
 * relatedLoading tracking progress, and onRefresh resets both. Reorder is a chain of callbacks:
 * the stored basket is emptied, SetApp_db with code deleteFromDataBase fetches the order's items
 * and saves them as the new basket, and SetApp_db with code 17 then opens checkout.
 */
package com.torremex.www.altahoneh.ordering;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.altahoneh.BaseActivity;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.branches.BranchDetails;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.database.DataBaseAble;
import com.torremex.www.altahoneh.items.DataResponse;
import com.torremex.www.altahoneh.items.OrderHistoryItems;
import com.torremex.www.altahoneh.items.ReorderModel;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.Connectivity;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.DateHelper;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderHistory extends BaseActivity implements DataBaseAble, SwipeRefreshLayout.OnRefreshListener, OrderHistoryAdapter.OnCustomListClicked {

    /**
     * Holds the orders currently listed. Rows report positions that index into its
     * getUserOrderModel() list, and loadMore grows that same list in place.
     */
    private OrderHistoryItems items;
    private ListView listview;

    private ApiHelper apiHelper;
    /**
     * Last page requested. Page 1 comes from getHistoryData, so the first loadMore asks for page
     * 2.
     */
    private int currentPage = 1;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeContainer;
    private OrderHistoryAdapter adapter;
    private TextView emptyText;
    /**
     * Set while a next-page request is running, or after an empty or unsuccessful page arrives.
     * loadMore does nothing while it is set.
     */
    private boolean relatedLoading;
    private CommonAPI apiService;
    /**
     * The handler and runnable hide the progress bar after 7000 ms if no answer has come. Every
     * callback cancels the runnable before it changes the indicators.
     */
    private Handler handler = new Handler();
    /**
     * These dialog widgets are assigned each time showOrderDialog runs. setRateUsEntity reads them
     * when Send is pressed.
     */
    private EditText FeedBackEdit;
    private TextView rateUsDesc;
    private RatingBar ratingBar;
    private LinearLayout RateUsContainer;
    private ReorderModel reorderModel;
    /**
     * ReorderOrderId carries the chosen order across the asynchronous basket clear.
     * deleteFromDataBase (100) and the literal 17 are request codes that tell the two SetApp_db
     * callbacks apart.
     */
    private int ReorderOrderId, deleteFromDataBase = 100;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API client is created before setContentView because the cache callback started at
        // the end of onCreate can call into it.
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        // Replaces the process-wide default handler for uncaught exceptions on every thread, not
        // only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), OrderHistory.class, "OrderHistory"));

        setContentView(R.layout.activity_order_history);

        apiHelper = new ApiHelper(getApplicationContext());

        initControls();

        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);

        // Only "ar" and "en" change the menu direction. Any other language, or none, keeps the
        // drawable's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }

        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.OrderHistory_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Request code 0, with this activity as the callback. The answer arrives in GetCache_db,
        // which starts the network load whether or not the cache had data.
        GlobalConstants.db.GetCache(RetrofitClient.BASE_URL + "Order/GetUserOrders?pageNumber=1", 0, this, apiHelper.App, apiHelper.Cache);

    }


    public void getHistoryData() {
        // When no connection is reported, no request is made and the refresh indicator keeps
        // whatever state it had.
        if (Dialogs.isConnectedDialog(this, true)) {
            swipeContainer.setRefreshing(true);
            progressBar.setVisibility(View.VISIBLE);

            handler.postDelayed(runnable, 7000);

            // Always asks for page 1, so a refresh replaces the list instead of adding to it.
            apiService.getOrderHistory(1).enqueue(new Callback<OrderHistoryItems>() {
                @Override
                public void onResponse(Call<OrderHistoryItems> call, Response<OrderHistoryItems> response) {

                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);

                    if (response.body() != null) {
                        items = response.body();
                        // Serialized before setCorrectTimeZone rewrites the dates in place, so the
                        // cache holds the raw server dates.
                        String json = new Gson().toJson(items);

                        if (items.getIsSucceeded()) {

                            // A successful but empty result only shows the empty text. Rows
                            // already in the adapter are left as they were.
                            if (items.getUserOrderModel() != null && items.getUserOrderModel().size() > 0) {
                                emptyText.setVisibility(View.GONE);
                                items = setCorrectTimeZone(items);
                                setAdapterList();
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                            }

                            // The cache key matches the one read in onCreate.
                            GlobalConstants.db.SetCache(RetrofitClient.BASE_URL + "Order/GetUserOrders?pageNumber=1", json, 0, null, apiHelper.App, apiHelper.Cache);

                        } else {
                            // Only the first error in the response is shown.
                            ErrorUtils.showErrorDialog(new WeakReference<>(OrderHistory.this), items.getErrors().get(0).getErrorCode(), items.getErrors().get(0).getErrorMessage());
                        }
                    } else {
                        // A response without a parsed body, such as an HTTP error status, is
                        // handed to ErrorUtils to interpret and report.
                        ErrorUtils.parseError(response, new WeakReference<>(OrderHistory.this));
                    }
                }

                @Override
                public void onFailure(Call<OrderHistoryItems> call, Throwable t) {

                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);

                    UtilityHelper.showToast(OrderHistory.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
        }
    }

    private void setAdapterList() {
        // The adapter is created once. Later loads pass the current list to restart instead of
        // building a new adapter, and the click listener is set again each time.
        if (adapter == null) {
            adapter = new OrderHistoryAdapter(this, R.layout.order_history_items, items.getUserOrderModel(), this);
            listview.setAdapter(adapter);
        } else {
            adapter.restart(items.getUserOrderModel());
        }

        adapter.setListener(this);
    }

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        listview = (ListView) findViewById(R.id.listview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyText = (TextView) findViewById(R.id.emptyText);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // A pull-to-refresh gesture ends up in onRefresh.
        swipeContainer.setOnRefreshListener(this);
    }


    /**
     * Appends the next page to the current list. relatedLoading guards against overlapping calls:
     * it goes back to false when a non-empty page arrives, the load fails or the device is
     * offline. An empty page leaves it true, which stops further paging until a refresh.
     */
    public void loadMore() {
        if (relatedLoading)
            return;

        relatedLoading = true;
        // The page number is advanced before the connectivity check. If the device is offline, both
        // are set back, so the same page loads once it is online again.
        currentPage++;

        if (Connectivity.isConnected(OrderHistory.this)) {

            progressBar.setVisibility(View.VISIBLE);

            handler.postDelayed(runnable, 7000);

            swipeContainer.setRefreshing(true);
            apiService.getOrderHistory(currentPage).enqueue(new Callback<OrderHistoryItems>() {
                @Override
                public void onResponse(Call<OrderHistoryItems> call, Response<OrderHistoryItems> response) {
                    handler.removeCallbacks(runnable);
                    swipeContainer.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);

                    if (response.body() != null) {
                        OrderHistoryItems nextPage = response.body();

                        if (nextPage.getIsSucceeded()) {

                            // Example: with page 1 shown, the first call requests page 2. If it
                            // brings 5 orders they are appended and the guard clears, so the next
                            // call asks for page 3.
                            if (nextPage.getUserOrderModel() != null && nextPage.getUserOrderModel().size() >= 1) {
                                relatedLoading = false;

                                // Only the new page's dates are converted. The rows already in
                                // items were converted when they arrived, and converting them
                                // again would rework strings that are already formatted.
                                OrderHistoryItems nextPageLocalDates = setCorrectTimeZone(nextPage);
                                items.getUserOrderModel().addAll(nextPageLocalDates.getUserOrderModel());

                                if (items.getUserOrderModel() != null && items.getUserOrderModel().size() > 0) {
                                    setAdapterList();
                                }
                            } else {
                                // An unsuccessful response also skips this branch and leaves the
                                // guard set, and currentPage keeps the number of the page that
                                // came back empty.
                                relatedLoading = true;
                            }
                        }
                    }
                }

                // A failed page load stops the indicators and lets the same page load again.
                @Override
                public void onFailure(Call<OrderHistoryItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    swipeContainer.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    currentPage--;
                    relatedLoading = false;
                    UtilityHelper.showToast(OrderHistory.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
        } else {
            currentPage--;
            relatedLoading = false;
        }
    }


    @Override
    public void onRefresh() {
        if (Connectivity.isConnected(OrderHistory.this)) {
            // Resets the page counter and the paging guard so loadMore continues from page 2
            // after the list is reloaded.
            currentPage = 1;
            relatedLoading = false;
            getHistoryData();
        } else
            swipeContainer.setRefreshing(false);
    }

    @Override
    public void GetApp_db(String key, String json, int requestCode) {

    }

    @Override
    public void SetApp_db(String key, int requestCode) {
        // The basket-clear write (code 100) leads to fetching the order's items. The write of the
        // rebuilt basket (code 17) leads to checkout. The reorder flow depends on this order.
        if (requestCode == deleteFromDataBase) {
            getReorderData(ReorderOrderId);
        } else if (requestCode == 17) {
            startActivity(new Intent(this, CheckOutOrder.class));
        }
    }

    @Override
    public void SetCache_db(String key, int requestCode) {

    }

    @Override
    public void GetCache_db(String key, String json, int requestCode) {
        // A null json means nothing is cached for the key. The list stays as it was and only the
        // network load below runs.
        if (json != null) {

            // The anonymous TypeToken subclass carries the full type for Gson to deserialize into.
            Type listType = new TypeToken<OrderHistoryItems>() {
            }.getType();
            items = GlobalConstants.gson.fromJson(json, listType);

            if (items.getUserOrderModel() != null && items.getUserOrderModel().size() > 0) {
                emptyText.setVisibility(View.GONE);
                // The cached JSON holds the server's raw dates, so they are converted here just as
                // for a fresh response.
                items = setCorrectTimeZone(items);
                setAdapterList();
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
        }

        // Runs on every cache answer, so the cached list is shown first and then replaced by the
        // server's page 1.
        getHistoryData();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    public void back() {
        // Finishes the activity the standard way and then plays the slide-left transition.
        super.onBackPressed();
        Bungee.slideLeft(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can take part in inflating this screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    public void OnClickViewOrder(int position) {
        Intent intent = new Intent(OrderHistory.this, OrderDetails.class);
        // The order id is sent as a string extra under "Id".
        intent.putExtra("Id", items.getUserOrderModel().get(position).getId() + "");
        startActivity(intent);
    }

    @Override
    public void OnClickRateOrder(int position) {
        showOrderDialog(items.getUserOrderModel().get(position).getId() + "", position);
    }

    @Override
    public void onClickReorder(int position) {
        // Stored in a field because the id is needed two callbacks later, in SetApp_db, after the
        // basket has been cleared.
        ReorderOrderId = items.getUserOrderModel().get(position).getId();
        Reorder();
    }

    private void Reorder() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.Reorder_st))
                .content(getResources().getString(R.string.ReorderDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Confirming replaces whatever is in the basket with the reordered items.
                        // Cancel leaves the basket unchanged.
                        deleteOrderFromDataBase();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void deleteOrderFromDataBase() {
        // Resets the stored basket count to 0 before the basket itself is overwritten with an
        // empty BasketItems array.
        UtilityHelper.putIntPref("BasketNumber", 0, this);
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonObject.put("BasketItems", jsonArray);
            // Written with request code 100 and this activity as the callback, so SetApp_db picks
            // up the reorder once the write completes. If building the JSON throws, this call is
            // skipped and the chain stops here.
            GlobalConstants.db.SetApp("Basket", jsonObject.toString(), deleteFromDataBase, this, apiHelper.App, apiHelper.Cache);
        } catch (JSONException e) {

        }
    }

    private void getReorderData(int id) {

        if (Dialogs.isConnectedDialog(this, true)) {
            swipeContainer.setRefreshing(true);
            progressBar.setVisibility(View.VISIBLE);

            handler.postDelayed(runnable, 7000);

            apiService.reOrder(id + "").enqueue(new Callback<ReorderModel>() {
                @Override
                public void onResponse(Call<ReorderModel> call, Response<ReorderModel> response) {

                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);

                    // Each returned item is converted to one basket entry, in server order. When
                    // there is no body, the basket stays empty and checkout is not opened.
                    if (response.body() != null) {
                        reorderModel = response.body();
                        JSONArray jsonArray = new JSONArray();

                        for (int i = 0; i < reorderModel.getData().size(); i++) {
                            jsonArray.put(addItemsToBasket(reorderModel.getData().get(i)));
                        }

                        addToBasket(jsonArray);
                    }
                }

                @Override
                public void onFailure(Call<ReorderModel> call, Throwable t) {

                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);

                    Toast.makeText(OrderHistory.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Builds one basket entry in the key layout the rest of the app reads. If a JSONException
     * interrupts it, the partly filled object is still returned.
     */
    private JSONObject addItemsToBasket(ReorderModel.Datum datum) {
        JSONObject jsonObject = new JSONObject();
        JSONArray optionsArray = new JSONArray();

        try {
            jsonObject.put("ItemId", datum.getId());
            // Appending "" stores label, name, URL and currency unit as strings.
            jsonObject.put("ItemLabel", datum.getLabel() + "");
            jsonObject.put("ItemName", datum.getName() + "");
            jsonObject.put("ItemCategoryId", datum.getCategoryId());
            jsonObject.put("ItemURL", datum.getUrl() + "");
            jsonObject.put("ItemPrice", datum.getPrice());
            jsonObject.put("ItemOfferPrice", datum.getOfferPrice());
            jsonObject.put("ItemPriceId", datum.getPriceId());
            jsonObject.put("ItemPriceUnit", datum.getCurrencyAbbreviation() + "");
            jsonObject.put("ItemBrandId", datum.getBrandId());
            jsonObject.put("ItemBrandName", datum.getBrandName());

            if (datum.getInstructions() != null) {
                jsonObject.put("ItemInstructions", datum.getInstructions());
            } else {
                jsonObject.put("ItemInstructions", "");
            }

            jsonObject.put("ItemQuantity", datum.getQuantity());
            // The item id also serves as the entry's unique id.
            jsonObject.put("ItemUniqueId", datum.getId());

            // The offer total is filled only when the item has an offer price above 0. Otherwise
            // it is 0, and ItemTotalPrice below always holds the non-offer total.
            if (datum.getOfferPrice() > 0) {
                jsonObject.put("ItemTotalOfferPrice", datum.getItemTotalPrice());
            } else {
                jsonObject.put("ItemTotalOfferPrice", 0);
            }

            jsonObject.put("ItemTotalPrice", datum.getNoneOfferTotalPrice());

            if (datum.getHasOptions()) {
                jsonObject.put("HasOptions", true);
                // An item flagged as having options but sent with none still gets HasOptions true
                // and an empty itemOptions array.
                if (datum.getReorderOptionItems() != null && datum.getReorderOptionItems().size() > 0) {
                    for (int i = 0; i < datum.getReorderOptionItems().size(); i++) {

                        JSONObject optionsObject = new JSONObject();
                        optionsObject.put("optionId", datum.getReorderOptionItems().get(i).getId() + "");
                        optionsObject.put("optionPrice", datum.getReorderOptionItems().get(i).getItemTotalPrice() + "");
                        optionsObject.put("optionName", datum.getReorderOptionItems().get(i).getName() + "");
                        // optionId is the chosen entry's id as a string, while optionParentId
                        // keeps the option group id as returned by the server.
                        optionsObject.put("optionParentId", datum.getReorderOptionItems().get(i).getOptionId());

                        optionsArray.put(optionsObject);
                    }
                }
            } else {
                jsonObject.put("HasOptions", false);
            }

            // Always present, so every entry has an itemOptions array, empty when there are no
            // options.
            jsonObject.put("itemOptions", optionsArray);

        } catch (JSONException e) {

        }
        return jsonObject;
    }

    private void addToBasket(JSONArray jsonArray) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("BasketItems", jsonArray);

        } catch (JSONException e) {

        }
        // Request code 17 makes SetApp_db open CheckOutOrder once the basket is saved. The
        // BasketItems key matches the one used when the basket was cleared.
        GlobalConstants.db.SetApp("Basket", jsonObject.toString(), 17, this, apiHelper.App, apiHelper.Cache);
    }


    public void showOrderDialog(String orderId, final int position) {
        // The dialog cannot be dismissed by tapping outside it or pressing back. It closes only
        // through Send or Cancel.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.RateOrder_st)
                .customView(R.layout.rate_us_dialog, true)
                .positiveText(R.string.Send_st)
                .negativeText(R.string.cancel_st)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .titleGravity(GravityEnum.CENTER)
                .titleColorRes(R.color.white)
                .btnSelector(R.drawable.dialog_selecteor)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The rating and feedback are read from the dialog's widgets when Send is
                        // pressed.
                        RequestBody body = setRateUsEntity(orderId);
                        apiService.rateOrder(body).enqueue(new Callback<DataResponse>() {
                            @Override
                            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {

                                // Runs whenever the server answers, and the body is not read. The
                                // row is marked rated in memory so the adapter can redraw it.
                                UtilityHelper.showToast(OrderHistory.this, getResources().getString(R.string.ThankyouforratingUs_st));
                                items.getUserOrderModel().get(position).setIsRated(true);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(Call<DataResponse> call, Throwable t) {
                                Toast.makeText(OrderHistory.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).build();
        // The window background and animation are set on the built dialog before it is shown.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rateUsColor)));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // The custom view exists only after build. Its widgets are stored in fields so
        // setRateUsEntity can read them later.
        View view = dialog.getCustomView();

        if (view != null) {
            FeedBackEdit = (EditText) view.findViewById(R.id.FeedBackEdit);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

            UtilityHelper.tintWidget(FeedBackEdit, UiConstants.Colors.colorWhite);

            RateUsContainer = (LinearLayout) view.findViewById(R.id.RateUsContainer);
            rateUsDesc = (TextView) view.findViewById(R.id.rateUsDesc);
            rateUsDesc.setText(getResources().getString(R.string.rateUsDesc_st));

            // Tapping the dialog's container clears focus from the feedback field and hides the
            // keyboard.
            RateUsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedBackEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = OrderHistory.this.getCurrentFocus();
                    // When nothing has focus, a new detached View is used, so
                    // hideSoftInputFromWindow gets that view's window token.
                    if (view == null)
                        view = new View(OrderHistory.this);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });
        }
    }


    private RequestBody setRateUsEntity(String orderId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OrderId", orderId);
            // The float rating is sent as a string, for example a rating of 4 becomes "4.0".
            // Feedback is trimmed of surrounding whitespace.
            jsonObject.put("RateValue", ratingBar.getRating() + "");
            jsonObject.put("CustomerFeedback", FeedBackEdit.getText().toString().trim());

            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
            // A JSONException yields null instead of a request body.
            return null;
        }
    }


    /**
     * Rewrites each order's creation and delivery strings in place, joining a date part and a time
     * part with a space. It returns the same object it was given. Because the strings are
     * replaced, converting the same orders a second time would start from already formatted
     * values.
     */
    private OrderHistoryItems setCorrectTimeZone(OrderHistoryItems items) {

        if (items.getUserOrderModel() != null && items.getUserOrderModel().size() > 0) {
            for (int i = 0; i < items.getUserOrderModel().size(); i++) {
                items.getUserOrderModel().get(i).setCreationDate(DateHelper.setCorrectDate(items.getUserOrderModel().get(i).getCreationDate())
                        + " " + DateHelper.setCorrectTimeZone(items.getUserOrderModel().get(i).getCreationDate()));

                // The delivery time part comes from getDeliveryTime, while the creation time part
                // comes from setCorrectTimeZone.
                items.getUserOrderModel().get(i).setDeliveryDate(DateHelper.setCorrectDate(items.getUserOrderModel().get(i).getDeliveryDate())
                        + " " + DateHelper.getDeliveryTime(items.getUserOrderModel().get(i).getDeliveryDate()));
            }
        }

        return items;
    }
}
