/*
 * Shows one order's details fetched from the server by the id passed in the launching intent, and
 * lets the user rate the order or reorder it. onCreate builds a list with an inflated header
 * (order id, dates, status image) and footer (price breakdown), then requests the order. The
 * response is kept in items, its dates are rewritten in place, and the adapter, footer and header
 * are filled from it. Rating opens a dialog whose send button posts the stars and feedback.
 * Reordering runs as a chain through the local store's SetApp_db callback: the basket is saved
 * empty under message code 100, that callback fetches the old order's lines, they are saved as the
 * new basket under code 17, and that callback opens checkout.
 */
package com.torremex.www.altahoneh.ordering;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.database.DataBaseAble;
import com.torremex.www.altahoneh.items.DataResponse;
import com.torremex.www.altahoneh.items.OrderDetailItems;
import com.torremex.www.altahoneh.items.ReorderModel;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.DateHelper;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements DataBaseAble so the local store can report finished writes back through SetApp_db,
 * which drives the reorder chain.
 */
public class OrderDetails extends AppCompatActivity implements DataBaseAble {

    private ImageView image;
    private TextView OrderIdTxt, DateTxt, DeliveryDateTxt, orderStatusTxt;
    private LinearLayout RateOrderLayout, ReOrderLayout;
    private Toolbar toolbar;
    private ListView listview;
    private ProgressBar progressBar;
    /**
     * Created on the thread that constructs the activity, so posted runnables run on that thread's
     * looper, the UI thread here.
     */
    private Handler handler = new Handler();
    /**
     * Timeout fallback: posted for 7000 ms whenever a request starts, it hides the spinner if no
     * response has cancelled it by then.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };
    /**
     * Order id from the intent extra "Id"; it is sent as-is to the details request and shown in
     * the header.
     */
    private String id = "";
    private TextView subTotal, grandTotal, delivery, tax, taxTotal, orderTotal, promoLabel, promoText, promoTotal, userBalanceTextView, balanceLabelTextView;
    private TextView brandDiscountLabel, brandDiscountAmount, grandDiscountAmount;
    private LinearLayout brandDiscountLayout;
    private EditText FeedBackEdit;
    private RatingBar ratingBar;
    private ReorderModel reorderModel;
    /**
     * deleteFromDataBase is the message code (100) passed with the empty-basket write so SetApp_db
     * can tell it from the code 17 write of the rebuilt basket; ReorderOrderId holds the order to
     * fetch between those two steps.
     */
    private int deleteFromDataBase = 100, ReorderOrderId;
    private ApiHelper apiHelper;
    private RelativeLayout userBalanceRelativeLayout, bigRelative;
    private ImageView bigImage;
    private AppCompatCheckBox redeemCheckBox;
    private CommonAPI apiService;
    private WeakReference<Context> weakContext;
    /**
     * Server response for this order; null until the details request succeeds, and read afterwards
     * by the footer, the header, the rating dialog and the reorder listener.
     */
    private OrderDetailItems items;
    private LinearLayout promoLinear;
    private OrderDetailsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep this order: weakContext is read inside initUI, and initUI sets the content view and
        // binds progressBar and bigRelative, which the rest of onCreate uses.
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        weakContext = new WeakReference<Context>(OrderDetails.this);
        getIntentData();
        initUI();
        apiHelper = new ApiHelper(this);
        if (Dialogs.isConnectedDialog(OrderDetails.this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            // If no response arrives within 7 seconds the runnable hides the spinner; onResponse
            // cancels it, while onFailure leaves the spinner to this runnable.
            handler.postDelayed(runnable, 7000);
            apiService.getOrderDetails(id).enqueue(new Callback<OrderDetailItems>() {
                @Override
                public void onResponse(Call<OrderDetailItems> call, Response<OrderDetailItems> response) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    // A null body, as Retrofit gives for an unsuccessful status, goes to
                    // ErrorUtils.parseError; a body with IsSucceeded false shows only the first
                    // entry of its error list.
                    if (response.body() != null) {
                        items = response.body();
                        if (items.getIsSucceeded()) {
                            if (items.getOrderItems() != null) {
                                // The views are filled only when the order has at least one line;
                                // a null or empty list leaves header and footer as inflated.
                                if (items.getOrderItems().size() > 0) {
                                    // Dates are rewritten in place before setHeaderDetails reads
                                    // them: creation becomes date plus time-zone-corrected time,
                                    // delivery becomes date plus delivery time.
                                    String dateFormat = DateHelper.setCorrectDate(items.getCreationDate()) + " " + DateHelper.setCorrectTimeZone(items.getCreationDate());
                                    String deliveryDate = DateHelper.setCorrectDate(items.getDeliveryDate()) + " " + DateHelper.getDeliveryTime(items.getDeliveryDate());

                                    items.setCreationDate(dateFormat);
                                    items.setDeliveryDate(deliveryDate);

                                    // setHeaderDetails also registers the rate and reorder
                                    // listeners, which read items, so they are only wired once
                                    // items is set.
                                    setAdapterList();
                                    setFooterDetails();
                                    setHeaderDetails();
                                }
                            }
                        } else {
                            ErrorUtils.showErrorDialog(new WeakReference<Context>(OrderDetails.this),
                                    response.body().getErrors().get(0).getErrorCode(),
                                    response.body().getErrors().get(0).getErrorMessage());
                        }
                    } else
                        ErrorUtils.parseError(response, new WeakReference<Context>(OrderDetails.this));
                }

                @Override
                public void onFailure(Call<OrderDetailItems> call, Throwable t) {
                    UtilityHelper.showToast(OrderDetails.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
        } else
            progressBar.setVisibility(View.GONE);

        // Tapping the full-screen overlay hides it together with its enlarged image.
        bigRelative.setOnClickListener(view -> {
            bigRelative.setVisibility(View.GONE);
            bigImage.setVisibility(View.GONE);
        });
    }

    /**
     * Leaves id as the empty string when the intent has no extras; with extras but no "Id" key,
     * Bundle.getString returns null.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            id = intent.getExtras().getString("Id");
        }
    }

    private void initUI() {
        // Keeps the soft keyboard hidden when the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Installs the process-wide default handler for uncaught exceptions on every thread, not
        // just this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(weakContext.get(), OrderDetails.class, "OrderDetails"));
        // The content view must be set before initControls looks up the toolbar, list and spinner.
        setContentView(R.layout.activity_order_details);
        initControls();
        progressBar.setVisibility(View.VISIBLE);
        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
        // Only "ar" and "en" set the arrow direction; any other value, or null, keeps the
        // drawable's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        // getSupportActionBar is non-null only because setSupportActionBar ran just before.
        getSupportActionBar().setTitle(getResources().getString(R.string.OrderStatus_st));

        toolbar.setNavigationOnClickListener(v -> finish());

        // Header and footer are inflated without a parent and added before setAdapterList sets the
        // adapter; their child views are then looked up in the header or footer, not in the
        // activity.
        View footer = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_footer, null, false);
        listview.addFooterView(footer);

        View header = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_history_items, null, false);
        listview.addHeaderView(header);

        OrderIdTxt = header.findViewById(R.id.OrderIdTxt);
        DateTxt = header.findViewById(R.id.DateTxt);
        DeliveryDateTxt = header.findViewById(R.id.DeliveryDateTxt);
        orderStatusTxt = header.findViewById(R.id.orderStatusTxt);
        LinearLayout ViewOrderLayout = header.findViewById(R.id.ViewOrderLayout);
        RateOrderLayout = header.findViewById(R.id.RateOrderLayout);
        ReOrderLayout = header.findViewById(R.id.ReOrderLayout);
        image = header.findViewById(R.id.image);


        subTotal = footer.findViewById(R.id.subTotal);
        grandTotal = footer.findViewById(R.id.grandTotal);
        delivery = footer.findViewById(R.id.delivery);
        tax = footer.findViewById(R.id.tax);
        taxTotal = footer.findViewById(R.id.taxTotal);
        orderTotal = footer.findViewById(R.id.orderTotal);
        CardView spinnerCardView = footer.findViewById(R.id.SpinnerCardView);
        CardView instructionsCardView = footer.findViewById(R.id.InstuctionsCardView);
        LinearLayout alsoAddedLayout = footer.findViewById(R.id.AlsoAddedLayout);

        CardView promoCodeCardView = footer.findViewById(R.id.promoCodeCardView);
        promoLabel = footer.findViewById(R.id.promoLabel);
        promoText = footer.findViewById(R.id.promoText);
        promoTotal = footer.findViewById(R.id.promoTotal);
        promoLinear = footer.findViewById(R.id.promoLinear);
        redeemCheckBox = footer.findViewById(R.id.redeemCheckBox);
        userBalanceTextView = footer.findViewById(R.id.userBalanceTextView);
        balanceLabelTextView = footer.findViewById(R.id.balanceLabelTextView);
        userBalanceRelativeLayout = footer.findViewById(R.id.userBalanceRelativeLayout);

        brandDiscountLayout = footer.findViewById(R.id.brandDiscountLayout);
        brandDiscountAmount = footer.findViewById(R.id.brandDiscountAmount);
        brandDiscountLabel = footer.findViewById(R.id.brandDiscountLabel);

        grandDiscountAmount = footer.findViewById(R.id.grandDiscountAmount);

        // The footer's promo code entry, spinner, instructions and also-added sections are hidden
        // here, so only the price rows stay.
        promoCodeCardView.setVisibility(View.GONE);
        spinnerCardView.setVisibility(View.GONE);
        instructionsCardView.setVisibility(View.GONE);
        alsoAddedLayout.setVisibility(View.GONE);

        // The header's view-order button is always hidden on this screen.
        ViewOrderLayout.setVisibility(View.GONE);
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        listview = findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        // Tints the indeterminate spinner with the accent colour by multiplying its pixels.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);

        bigImage = findViewById(R.id.bigImage);
        bigRelative = findViewById(R.id.bigRelative);
    }

    /**
     * Fills the price breakdown. sub starts as the subtotal rounded to two places and is reduced
     * step by step: by the discount when it is smaller than sub, then by any redemption; the brand
     * discount is taken off a copy. The last row uses the server's total, not sub. Example:
     * subtotal 50, discount 10, redemption 5, brand discount 3 shows 40, 35 and 32.
     */
    private void setFooterDetails() {
        // A rate of 0.15 shows "(15%)"; the int cast truncates, so 0.145 shows "(14%)". Locale.US
        // keeps the digits in ASCII form whatever the device locale is.
        double taxPercentage = items.getTax() * 100;
        tax.setText(String.format(Locale.US, "(%d%%)", ((int) taxPercentage)));

        delivery.setText(String.format("%s %s", items.getCurrencyAbbreviation(), items.getDeliveryFees()));

        double sub = UtilityHelper.round(items.getSubTotalAmount(), 2);
        subTotal.setText(String.format("%s %s", items.getCurrencyAbbreviation(), sub));

        // A null or zero discount leaves the promo row as inflated.
        if (items.getDiscountAmount() != null) {
            if (items.getDiscountAmount() != 0) {
                promoLabel.setText(getResources().getString(R.string.Discount_st));
                promoText.setText(String.format("%s %s", items.getCurrencyAbbreviation(), UtilityHelper.round(items.getDiscountAmount())));
                promoLinear.setVisibility(View.VISIBLE);
                // When the discount covers the whole subtotal the row shows 0.0 and sub is left
                // unchanged, so later rows start from the full subtotal; subtotal 30 with discount
                // 40 shows 0.0 and sub stays 30.
                if (sub <= items.getDiscountAmount()) {
                    promoTotal.setText(String.format("%s %s", items.getCurrencyAbbreviation(), 0.0));
                } else {
                    sub -= items.getDiscountAmount();
                    promoTotal.setText(String.format("%s %s", items.getCurrencyAbbreviation(), UtilityHelper.round(sub)));
                }
            }
        }

        // The redeem checkbox is always hidden here; the balance row appears only when the order
        // used a positive redemption amount.
        redeemCheckBox.setVisibility(View.GONE);
        if (items.getRedemptionAmount() != null && items.getRedemptionAmount() > 0.0) {
            userBalanceRelativeLayout.setVisibility(View.VISIBLE);
            userBalanceTextView.setText(String.format("%s %s", items.getCurrencyAbbreviation(), items.getRedemptionAmount()));
            balanceLabelTextView.setText(getResources().getString(R.string.RedeemedCheckOut_st));

            // grandTotal is written only in this branch; without a redemption it keeps its
            // inflated text.
            sub -= items.getRedemptionAmount();
            grandTotal.setText(String.format("%s %s", items.getCurrencyAbbreviation(), UtilityHelper.round(sub)));
        } else {
            balanceLabelTextView.setVisibility(View.GONE);
            userBalanceRelativeLayout.setVisibility(View.GONE);
        }

        // total is a local copy, so the brand discount does not change sub.
        if (items.getBrandDiscount() != null && items.getBrandDiscount() > 0) {
            brandDiscountLayout.setVisibility(View.VISIBLE);
            brandDiscountLabel.setText(getResources().getString(R.string.DiscountSchema_st));
            brandDiscountAmount.setText(String.format("%s %s", items.getCurrencyAbbreviation(), UtilityHelper.round(items.getBrandDiscount())));
            double total = sub - items.getBrandDiscount();
            grandDiscountAmount.setText(String.format("%s %s", items.getCurrencyAbbreviation(), UtilityHelper.round(total)));
        }

        taxTotal.setText(String.format("%s %s", items.getCurrencyAbbreviation(), UtilityHelper.round(items.getTaxAmount())));

        // Taken from the server's total rounded to two places, independent of the deductions
        // computed above.
        double orderTotalTxt = UtilityHelper.round(items.getTotalAmount(), 2);
        orderTotal.setText(String.format("%s %s", items.getCurrencyAbbreviation(), orderTotalTxt));
    }

    /**
     * Writes the order number, creation date, optional delivery date and a status image and label,
     * then wires the rate and reorder buttons to the loaded order.
     */
    private void setHeaderDetails() {
        OrderIdTxt.setText(String.format("%s %s", getResources().getString(R.string.OrderNumber_st), id));
        DateTxt.setText(getResources().getString(R.string.CreationDate_st, items.getCreationDate()));
        // The delivery date row is shown only for scheduled orders.
        if (items.getIsScheduled()) {
            DeliveryDateTxt.setText(getResources().getString(R.string.DeliveryDate_st, items.getDeliveryDate()));
            DeliveryDateTxt.setVisibility(View.VISIBLE);
        } else
            DeliveryDateTxt.setVisibility(View.GONE);

        // Both action layouts start hidden; only status 6 can reveal the rate layout, and only
        // while the order is not yet rated.
        RateOrderLayout.setVisibility(View.GONE);
        ReOrderLayout.setVisibility(View.GONE);
        // Codes 2 and 3 share the cooked image; any code other than 0 to 6 and 10 leaves the image
        // and label untouched.
        switch (items.getStatus()) {
            case 0:
                Picasso.get().load(R.drawable.pending_payment).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.PendingForPayment));
                break;

            case 1:
                Picasso.get().load(R.drawable.pending_for_review).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.PendingForReview_st));
                break;

            case 2:
                Picasso.get().load(R.drawable.order_is_cooked).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.Approved_st));
                break;

            case 3:
                Picasso.get().load(R.drawable.order_is_cooked).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.OrderInKitchen_st));
                break;

            case 4:
                Picasso.get().load(R.drawable.delivery_icon).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.OrderReadyForDelivery_st));
                break;

            case 5:
                Picasso.get().load(R.drawable.canceled).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.OrderIsCanceled_st));
                break;

            case 6:
                if (!items.getIsRated())
                    RateOrderLayout.setVisibility(View.VISIBLE);
                Picasso.get().load(R.drawable.closed).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.OrderIsClosed_st));
                break;
            case 10:
                Picasso.get().load(R.drawable.faild_payment).into(image);
                orderStatusTxt.setText(getResources().getString(R.string.FailedPayment));
                break;
        }

        // The rating uses the id from the server response, while the header shows the id from the
        // intent.
        RateOrderLayout.setOnClickListener(v -> {
            showOrderDialog("" + items.getId());
        });

        // The id goes into a field because the reorder chain continues in SetApp_db, which reads
        // it after the basket has been emptied.
        ReOrderLayout.setOnClickListener(v -> {
            ReorderOrderId = items.getId();
            Reorder();
        });
    }

    /**
     * Creates the adapter once; later calls pass the new lines and order to restart on the same
     * adapter.
     */
    private void setAdapterList() {
        if (adapter == null) {
            adapter = new OrderDetailsAdapter(this, R.layout.order_details_items, items.getOrderItems(), items);
            listview.setAdapter(adapter);
        } else
            adapter.restart(items.getOrderItems(), items);
    }

    /**
     * Builds and shows a non-cancelable rating dialog. The feedback field and rating bar are
     * looked up in its custom view only after show(), and the send callback reads them through
     * setRateUsEntity.
     */
    public void showOrderDialog(String OrderId) {

        MaterialDialog feedBackDialog = new MaterialDialog.Builder(OrderDetails.this)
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
                        // Body carries the stars and the trimmed feedback; it is null if building
                        // the JSON threw.
                        RequestBody rateUsEntity = setRateUsEntity(OrderId);
                        apiService.rateOrder(rateUsEntity).enqueue(new Callback<DataResponse>() {
                            @Override
                            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                                UtilityHelper.showToast(OrderDetails.this, getResources().getString(R.string.ThankyouforratingUs_st));
                                items.setIsRated(true);
                                RateOrderLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFailure(Call<DataResponse> call, Throwable t) {
                                Toast.makeText(OrderDetails.this, getResources().getString(R.string.SomeWrong_st)
                                        , Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).build();

        // The dialog window gets the rate-us background colour and a custom enter/exit animation.
        feedBackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rateUsColor)));
        feedBackDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        feedBackDialog.show();
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 750 ms as the dialog opens; this needs the VIBRATE permission.
        v.vibrate(750);
        View view = feedBackDialog.getCustomView();
        // Without a custom view, FeedBackEdit and ratingBar keep their earlier values, null on
        // first use, and setRateUsEntity reads those.
        if (view != null) {
            FeedBackEdit = view.findViewById(R.id.FeedBackEdit);
            ratingBar = view.findViewById(R.id.ratingBar);
            UtilityHelper.tintWidget(FeedBackEdit, UiConstants.Colors.colorWhite);

            LinearLayout RateUsContainerLayout = view.findViewById(R.id.RateUsContainer);
            TextView rateUsDesc = view.findViewById(R.id.rateUsDesc);

            rateUsDesc.setText(getResources().getString(R.string.rateUsDesc_st));

            // Tapping the dialog's content clears the field's focus and hides the keyboard.
            RateUsContainerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedBackEdit.clearFocus();
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    View current = getCurrentFocus();
                    // Falls back to a new detached View when nothing has focus, so getWindowToken
                    // is called on a non-null object.
                    if (current == null)
                        current = new View(OrderDetails.this);
                    inputManager.hideSoftInputFromWindow(current.getWindowToken(), 0);
                }
            });
        }
    }

    /**
     * Builds the rating request body; RateValue is the float rating as text, so 4 stars gives
     * "4.0". On JSONException the method returns null.
     */
    private RequestBody setRateUsEntity(String OrderId) {
        RequestBody body = null;
        try {
            JSONObject object = new JSONObject();
            object.put("OrderId", OrderId);
            object.put("RateValue", ratingBar.getRating() + "");
            object.put("CustomerFeedback", FeedBackEdit.getText().toString().trim());
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
        } catch (JSONException e) {

        }
        return body;
    }

    /**
     * Asks for confirmation; OK starts the reorder chain by emptying the basket, Cancel only
     * closes the dialog.
     */
    private void Reorder() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.Reorder_st))
                .content(getResources().getString(R.string.ReorderDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st).negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        deleteOrderFromDataBase();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Resets the stored basket count to 0 and writes {"BasketItems":[]} under "Basket" with
     * message code 100. SetApp_db receives that code and then fetches the order to reorder. A
     * JSONException skips the write, so the chain stops there.
     */
    private void deleteOrderFromDataBase() {
        UtilityHelper.putIntPref("BasketNumber", 0, OrderDetails.this);
        try {
            JSONObject object = new JSONObject();
            object.put("BasketItems", new JSONArray());
            GlobalConstants.db.SetApp("Basket", object.toString(), deleteFromDataBase, OrderDetails.this, apiHelper.App, apiHelper.Cache);
        } catch (JSONException e) {

        }
    }

    /**
     * Fetches the old order's lines, turns each into a basket entry and saves them as the new
     * basket. When the device is offline nothing is requested.
     */
    private void getReorderData(int OrderId) {
        if (Dialogs.isConnectedDialog(OrderDetails.this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000);
            apiService.reOrder("" + OrderId).enqueue(new Callback<ReorderModel>() {
                @Override
                public void onResponse(Call<ReorderModel> call, Response<ReorderModel> response) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    // A null body ends the chain once the spinner is hidden; an empty data list
                    // still saves an empty basket and opens checkout.
                    if (response.body() != null) {
                        reorderModel = response.body();
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < reorderModel.getData().size(); i++) {
                            array.put(addItemsToBasket(reorderModel.getData().get(i)));
                        }

                        addToBasket(array);

                    }
                }

                @Override
                public void onFailure(Call<ReorderModel> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(OrderDetails.this, getResources().getString(R.string.SomeWrong_st)
                            , Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Maps one reorder line to the basket entry format. ItemUniqueId reuses the item id,
     * instructions are blank, ItemTotalOfferPrice is the line total only when the offer price is
     * above 0, and ItemTotalPrice is the non-offer total. itemOptions is always present and gets
     * one entry per option only when HasOptions is true and the list is non-empty. A JSONException
     * returns the entry built so far.
     */
    private JSONObject addItemsToBasket(ReorderModel.Datum datum) {
        JSONObject object = new JSONObject();
        JSONObject optionsObject;
        JSONArray array = new JSONArray();
        try {
            object.put("ItemId", datum.getId());
            // Concatenating with "" turns a null label, name, URL or currency into the text
            // "null", whereas org.json's put with a null value removes the key, as for
            // ItemBrandName.
            object.put("ItemLabel", "" + datum.getLabel());
            object.put("ItemName", "" + datum.getName());
            object.put("ItemCategoryId", datum.getCategoryId());
            object.put("ItemURL", "" + datum.getUrl());
            object.put("ItemPrice", datum.getPrice());
            object.put("ItemOfferPrice", datum.getOfferPrice());
            object.put("ItemPriceId", datum.getPriceId());
            object.put("ItemPriceUnit", "" + datum.getCurrencyAbbreviation());
            object.put("ItemBrandId", datum.getBrandId());
            object.put("ItemBrandName", datum.getBrandName());
            object.put("ItemInstructions", "");
            object.put("ItemQuantity", datum.getQuantity());
            object.put("ItemUniqueId", datum.getId());

            if (datum.getOfferPrice() > 0)
                object.put("ItemTotalOfferPrice", datum.getItemTotalPrice());
            else
                object.put("ItemTotalOfferPrice", 0);

            object.put("ItemTotalPrice", datum.getNoneOfferTotalPrice());

            if (datum.getHasOptions()) {
                object.put("HasOptions", true);
                if (datum.getReorderOptionItems() != null) {
                    if (datum.getReorderOptionItems().size() > 0) {
                        for (int i = 0; i < datum.getReorderOptionItems().size(); i++) {
                            optionsObject = new JSONObject();
                            // Option id, price and name are stored as strings; the parent option
                            // id keeps its own type.
                            optionsObject.put("optionId", "" + datum.getReorderOptionItems().get(i).getId());
                            optionsObject.put("optionPrice", "" + datum.getReorderOptionItems().get(i).getItemTotalPrice());
                            optionsObject.put("optionName", "" + datum.getReorderOptionItems().get(i).getName());
                            optionsObject.put("optionParentId", datum.getReorderOptionItems().get(i).getOptionId());
                            array.put(optionsObject);
                        }
                    }
                }
            } else
                object.put("HasOptions", false);

            object.put("itemOptions", array);

        } catch (JSONException e) {

        }

        return object;
    }

    /**
     * Wraps the entries as {"BasketItems":[...]} and saves them under "Basket" with message code
     * 17, whose SetApp_db callback opens checkout. On JSONException the object is saved without
     * BasketItems.
     */
    private void addToBasket(JSONArray array) {
        JSONObject object = new JSONObject();
        try {
            object.put("BasketItems", array);
        } catch (JSONException e) {

        }

        GlobalConstants.db.SetApp("Basket", object.toString(), 17, OrderDetails.this, apiHelper.App, apiHelper.Cache);
    }

    /**
     * This screen never reads from the store, so the read callback does nothing.
     */
    @Override
    public void GetApp_db(String key, String value, int messageCode) {

    }

    /**
     * Dispatches on the code passed with the write: 100, the emptied basket, fetches the reorder
     * lines; 17, the rebuilt basket, opens CheckOutOrder; other codes are ignored.
     */
    @Override
    public void SetApp_db(String key, int messageCode) {
        if (messageCode == deleteFromDataBase) {
            getReorderData(ReorderOrderId);
        } else if (messageCode == 17) {
            OrderDetails.this.startActivity(new Intent(OrderDetails.this, CheckOutOrder.class));
        }
    }

    /**
     * Cache reads and writes are not used here, so both cache callbacks are empty.
     */
    @Override
    public void GetCache_db(String key, String value, int messageCode) {

    }

    @Override
    public void SetCache_db(String key, int messageCode) {

    }

    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
