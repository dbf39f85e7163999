/*
 * Shows the stored basket as a checkout screen, prices it, and sends it to the server as an order.
 * Order setup data (delivery fee, tax rate, brand discount) is fetched first, and only a
 * successful setup reply starts the local basket read; its GetApp_db callback fills the list, runs
 * calculateEverything and loads the "also added" product strip. Addresses load in parallel, and
 * the chosen spinner row sets addressId, which checkout validation requires. A promo code is
 * checked with the server, and an accepted one changes both the displayed totals and the order
 * request. Any 401 reply stores which call failed in accessTokenFlag, refreshes the token, and
 * then repeats that call.
 */
package com.torremex.www.altahoneh.ordering;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.altahoneh.BaseBlackActivity;
import com.torremex.www.altahoneh.CompleteProfile;
import com.torremex.www.altahoneh.ImageActivity;
import com.torremex.www.altahoneh.Master;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.adapters.AddMoreAdapter;
import com.torremex.www.altahoneh.addToBasket.AddToBasketActivity;
import com.torremex.www.altahoneh.addToBasket.AddToBasketPager;
import com.torremex.www.altahoneh.adresses.AddNewAddress;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.database.DataBaseAble;
import com.torremex.www.altahoneh.database.DataBaseAdapter;
import com.torremex.www.altahoneh.home.adapters.OnAddToDB;
import com.torremex.www.altahoneh.items.AddressItems;
import com.torremex.www.altahoneh.items.Basket;
import com.torremex.www.altahoneh.items.DataResponse;
import com.torremex.www.altahoneh.items.ProductsItems;
import com.torremex.www.altahoneh.items.PromoCodeModel;
import com.torremex.www.altahoneh.payfortModels.AddOrderPayfortModel;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.BasketHelper;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.ItemClickSupport;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import fr.ganfra.materialspinner.MaterialSpinner;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckOutOrder extends BaseBlackActivity implements DataBaseAble, OrderAdapter.OnCustomListClicked , OnAddToDB {

    /**
     * Lists the basket rows; the footer inflated in initUI holds the totals, address, promo and
     * "also added" views, so the footer row sits at position `items.getBasketItems().size()`.
     */
    private ListView listViewCheckOut;
    private OrderAdapter adapter;
    /**
     * The basket parsed from the local store in GetApp_db; calculateEverything, setCheckOutEntity
     * and the list callbacks all index into its BasketItems.
     */
    private Basket items;
    private TextView emptyText;
    private TextView subTotal , grandTotal , tax , delivery , orderTotal , taxTotal;
    private LinearLayout bottomLayout;
    private ProgressBar progressBar;
    private Button checkOutMainButton , cancelMainButton;
    /**
     * Created when the activity is constructed, so it posts to the main thread's looper; used for
     * the request timeout and the delayed success dialog.
     */
    private Handler handler = new Handler();
    /**
     * Timeout posted 10 seconds ahead by countinueToCheckOut and promoButtonClick. Every reply and
     * failure path of those calls removes it with removeCallbacks, so it fires only when the
     * server has not answered in time. Both callers assign `loading` before posting, so in those
     * cases the dialog is dismissed with an error toast.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null){
                loading.dismiss();
                UtilityHelper.showToast(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st));
            }
            else {
                finish();
            }

        }
    };
    /**
     * Read by setCheckOutEntity to set HasGiftWrapping; looked up at the end of initUI from the
     * footer view.
     */
    private AppCompatCheckBox wrapGift;
    //database
    private DataBaseAdapter db;
    /**
     * Supplies the App and Cache arguments passed with every db.GetApp and db.SetApp call here.
     */
    private ApiHelper apiHelper;
    /**
     * Message code passed to SetApp when the whole basket is cleared; SetApp_db reacts only to 10
     * and 15, so this write triggers no reload and does not close the screen.
     */
    private int deleteFromDataBase = 100;
    //bottom Layout
    private LinearLayout addNewAddress;
    //progress dialog
    private MaterialDialog loading;
    //spinner
    private MaterialSpinner addressSpinner;
    private TextView addressTxt;
    //AddMore
    private RecyclerView FooterRecyclerView;
    private ProgressBar FooterProgressBar;
    private AddMoreAdapter moreAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Page number for the "also added" list; page 1 comes from getAddMore and each later page is
     * added by getLoadMreAddMore.
     */
    private int currentPage = 1;
    /**
     * True when another "also added" page may be requested. The scroll listener sets it to false
     * before calling getLoadMreAddMore; a non-empty page or a failure sets it back to true, and an
     * empty page leaves it false, so paging stops.
     */
    private boolean LoadMoreAdMore = true;
    /**
     * Holds every "also added" product loaded so far; later pages are appended to its list, and
     * the whole object is serialized when a row is tapped.
     */
    private ProductsItems addMoreItems;
    private LinearLayout AlsoAddedLayout;
    //APi call
    private CommonAPI apiService;
    /**
     * Null until the first successful address reply; onResume uses null here to decide whether to
     * request addresses.
     */
    private AddressItems addressItems;
    /**
     * Setup reply holding delivery fee, tax rate and optional brand discount. calculateEverything
     * reads it without a null check, so the basket is read only after this is set.
     */
    private OrderSetupItems orderSetupItems ;
    private boolean isNow = true;
    //spinner
    private ArrayList<String> addressNames = new ArrayList<>();
    /**
     * Server id of the selected address, or -1 when the spinner sits on the placeholder row or
     * nothing is selected; ValidateCheckOut blocks checkout while it is -1.
     */
    private int addressId = -1;
    /**
     * Delivery fee taken from the setup reply; 0 is shown as "free" and the value is added after
     * tax in calculateEverything.
     */
    private double deliveryResponse = 0;
    //insyructions
    private EditText instructionsEditText;
    /**
     * Sum of item totals (offer price when positive) before brand discount, promo and tax; used
     * for the promo minimum check and as the analytics amount.
     */
    private double subTotalPrice = 0;
    /**
     * Final amount after discounts, tax and delivery. setCheckOutEntity uses a zero total to force
     * payment type 1.
     */
    private double total = 0;
    /**
     * Request code for the add-address screen; onActivityResult matches it to reload addresses.
     */
    private int addNewAddressFlag = 17;

    //Promo Code
    private CardView promoCodeCardView;
    private EditText promoEditText;
    private Button promoButton;
    private TextView promoText, promoTotal;
    private ImageView promoImage;
    /**
     * Last successful promo validation reply, or null. Only status 4 changes totals and the order
     * request; deletePromoCode sets it back to null.
     */
    private PromoCodeModel promoItems;
    private LinearLayout promoLinear;
    private View ErrorPromoView;
    private TextView ErrorPromoText, promoLabel;
    //brand Discount
    private LinearLayout brandDiscountLayout;
    private TextView brandDiscountAmount, brandDiscountLabel, grandDiscountAmount;
    //Payment
    private boolean IS_PAYMENT_ONLINE = false;
    /**
     * Payment type sent as PaymentsType when the total is not zero; setCheckOutEntity resets it to
     * 1, and IS_PAYMENT_ONLINE to false, when the total is zero.
     */
    private int PaymentType = 1;
    /**
     * Records which request got a 401 so getNewAccessToken can repeat it: 1 is setup data, 2 is
     * order submission, 3 is the address list; it returns to 0 after a successful refresh.
     */
    private int accessTokenFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The API client must exist before initUI, since getSetupData, getUserAddress and the
        // promo check all use apiService.
        super.onCreate(savedInstanceState);
        apiService =
                RetrofitClient.getClient().create(CommonAPI.class);
        initUI();
        db = new DataBaseAdapter();
        // Without a connection the method returns early: neither setup data is requested nor
        // button listeners are attached here, so checkout and cancel do nothing until the screen
        // is recreated.
        if (!Dialogs.isConnectedDialog(this, true))
            return;
        getSetupData();
        setEvents();
    }

    /**
     * Requests the first "also added" page. A successful non-empty reply builds the horizontal
     * list and shows its section, an empty one hides the section, and a failure or null body only
     * hides the footer spinner.
     */
    private void getAddMore() {
        FooterProgressBar.setVisibility(View.VISIBLE);
        Call<ProductsItems> call = apiService.getAlsoPeopleAddedItems("1", 1);
        call.enqueue(new Callback<ProductsItems>() {
            @Override
            public void onResponse(@NonNull Call<ProductsItems> call, @NonNull Response<ProductsItems> response) {
                FooterProgressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    addMoreItems = response.body();
                    if (addMoreItems.getIsSucceeded()) {
                        if (addMoreItems.getProductItems() != null && addMoreItems.getProductItems().size() > 0) {
                            setAddMoreAdapterList();
                            AlsoAddedLayout.setVisibility(View.VISIBLE);
                        }
                        else
                            AlsoAddedLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ProductsItems> call, @NonNull Throwable t) {
                FooterProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the next page of "also added" products. It runs only while LoadMoreAdMore is false,
     * which the scroll listener sets just before calling it.
     */
    private void getLoadMreAddMore() {
        if (!LoadMoreAdMore) {
            // Stays false while this request is in flight, so a second scroll event cannot start
            // another request.
            currentPage += 1;
            FooterProgressBar.setVisibility(View.VISIBLE);
            Call<ProductsItems> call = apiService.getAlsoPeopleAddedItems("1", currentPage);
            call.enqueue(new Callback<ProductsItems>() {
                @Override
                public void onResponse(@NonNull Call<ProductsItems> call, @NonNull Response<ProductsItems> response) {
                    FooterProgressBar.setVisibility(View.GONE);
                    if (response.body() != null) {
                        ProductsItems home = response.body();
                        if (home.getProductItems() != null && home.getProductItems().size() >= 1) {
                            LoadMoreAdMore = true;
                            // Appends the new page to the list already held by addMoreItems, then
                            // setAddMoreAdapterList redraws; addMoreItems must already be set by
                            // getAddMore.
                            addMoreItems.getProductItems().addAll(home.getProductItems());
                            setAddMoreAdapterList();
                        } else
                            LoadMoreAdMore = false;
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ProductsItems> call, @NonNull Throwable t) {
                    FooterProgressBar.setVisibility(View.GONE);
                    LoadMoreAdMore = true;
                }
            });
        }
    }

    /**
     * On the first call builds the adapter and a horizontal LinearLayoutManager; later calls only
     * call notifyDataSetChanged after the list grew.
     */
    private void setAddMoreAdapterList() {
        FooterProgressBar.setVisibility(View.GONE);
        if (moreAdapter == null) {
            moreAdapter = new AddMoreAdapter(this, addMoreItems.getProductItems(), addMoreItems.getBrandName(), 1);
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            FooterRecyclerView.setLayoutManager(layoutManager);
            FooterRecyclerView.setItemAnimator(new DefaultItemAnimator());
            FooterRecyclerView.setAdapter(moreAdapter);

        } else {
            moreAdapter.notifyDataSetChanged();
        }
        FooterRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                // Starts loading the next page when the last visible adapter position equals the
                // number of attached child views, and only while LoadMoreAdMore allows it.
                if (layoutManager.findLastVisibleItemPosition() == recyclerView.getChildCount()) {
                    if (LoadMoreAdMore) {
                        // Cleared before the request starts so further scroll events during the
                        // same load skip this branch.
                        LoadMoreAdMore = false;
                        getLoadMreAddMore();
                    }
                }
            }
        });
        // Registers this activity as the adapter's OnAddToDB listener, whose refreshDB rereads the
        // stored basket.
        moreAdapter.setListener(this);
    }

    /**
     * Attaches the checkout, cancel, add-address and list-item click handlers. onCreate calls it
     * only after the connection check passes.
     */
    private void setEvents() {
        checkOutMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GlobalConstants.canOrder is a global switch; when false the checkout button only
                // shows canOrderDesc in a dialog.
                if (GlobalConstants.canOrder) {
                    // Text typed in the promo field but never validated (promoItems still null)
                    // blocks checkout with a prompt to submit the code first.
                    if(promoEditText.getText().toString().trim().length() > 0 && promoItems == null)
                        promoNotSubmittedDialog();
                    else{
                        // The minimum order amount of an accepted promo (status 4) is compared with
                        // `subTotalPrice`, which is the sum before brand, promo and tax
                        // adjustments. A minimum of 0 means there is none.
                        if(promoItems != null && promoItems.getPromotionCodeStatus() == 4 && promoItems.getMinimumOrderAmount() != 0 && promoItems.getMinimumOrderAmount() > subTotalPrice)
                            minimumOrderAmountDialog();
                        else
                            countinueToCheckOut();
                    }
                }
                else
                    new MaterialDialog.Builder(CheckOutOrder.this)
                            .title(R.string.app_name)
                            .content(GlobalConstants.canOrderDesc)
                            .contentColor(UiConstants.Colors.colorBlack)
                            .titleColor(UiConstants.Colors.colorBlack)
                            .positiveColor(UiConstants.Colors.colorBlack)
                            .positiveText(R.string.oK_st)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(@NonNull MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();


            }
        });
        cancelMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling asks for confirmation; on OK the caller gets RESULT_OK, the stored
                // basket is cleared, and the screen closes.
                new MaterialDialog.Builder(CheckOutOrder.this)
                        .title(getResources().getString(R.string.CancelOrder_st))
                        .content(getResources().getString(R.string.CancelOrderDesc_st))
                        .contentColor(UiConstants.Colors.colorBlack)
                        .titleColor(UiConstants.Colors.colorBlack)
                        .positiveColor(UiConstants.Colors.colorBlack)
                        .negativeColor(UiConstants.Colors.colorBlack)
                        .positiveText(R.string.oK_st)
                        .negativeText(R.string.cancel_st)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(@NonNull MaterialDialog dialog) {
                                dialog.dismiss();
                                setResult(RESULT_OK);
                                deleteOrderFromDataBase();
                                finish();
                            }

                            @Override
                            public void onNegative(@NonNull MaterialDialog dialog) {
                                super.onNegative(dialog);
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        addNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-address screen with request code 17; a RESULT_OK reply reloads
                // addresses through onActivityResult.
                startActivityForResult(new Intent(CheckOutOrder.this, AddNewAddress.class), addNewAddressFlag);

            }
        });

        listViewCheckOut.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position bound excludes the footer row, which sits right after the last
                // basket item, so footer taps do not open a product.
                if (items != null && position < items.getBasketItems().size()) {
                    Intent intent = new Intent(CheckOutOrder.this, AddToBasketActivity.class);
                    intent.putExtra("Title", items.getBasketItems().get(position).getItemName());
                    intent.putExtra("id", items.getBasketItems().get(position).getItemId());
                    intent.putExtra("UrlImage", items.getBasketItems().get(position).getItemURL());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Resets the stored basket count to 0 and writes an empty BasketItems array to the local store
     * under message code 100. Used both on cancel and after a successful order.
     */
    private void deleteOrderFromDataBase() {
        UtilityHelper.putIntPref("BasketNumber", 0, getApplicationContext());
        try {
            JSONObject json = new JSONObject();
            JSONArray basket = new JSONArray();
            json.put("BasketItems", basket);
            db.SetApp("Basket", json.toString(), deleteFromDataBase, this, apiHelper.App, apiHelper.Cache);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Builds the JSON body for the add-order call from the basket, the address, special
     * instructions, the accepted promo, payment type and gift wrap. Returns null if any
     * JSONException occurs while building it.
     */
    private RequestBody setCheckOutEntity() {
        JSONObject parameters = new JSONObject();
        try {
            JSONArray orderList = new JSONArray();
            for (int i = 0; i < items.getBasketItems().size(); i++) {
                JSONObject json = new JSONObject();
                // A category id of 0 is sent as 1.
                json.put("CategoryId", items.getBasketItems().get(i).getItemCategoryId() != 0 ? items.getBasketItems().get(i).getItemCategoryId() : 1);
                json.put("BrandId", items.getBasketItems().get(i).getItemBrandId());
                json.put("ItemID", items.getBasketItems().get(i).getItemId());
                json.put("Quantity", items.getBasketItems().get(i).getItemQuantity());
                json.put("PriceId", items.getBasketItems().get(i).getItemPriceId());
                json.put("SpecialInstructions", items.getBasketItems().get(i).getItemInstructions() + "");
                JSONArray optionsArray = new JSONArray();
                // Options are sent only when the item has a non-null option list. For items whose
                // HasOptions is false, each entry in that list is sent with empty strings for
                // OptionId, ProductOptionItemId and Quantity.
                if (items.getBasketItems().get(i).getItemOptions() != null)
                    for (int j = 0; j < items.getBasketItems().get(i).getItemOptions().size(); j++) {
                        JSONObject optionJson = new JSONObject();
                        if (items.getBasketItems().get(i).getHasOptions()) {
                            optionJson.put("OptionId", items.getBasketItems().get(i).getItemOptions().get(j).getOptionParentId());
                            optionJson.put("ProductOptionItemId", items.getBasketItems().get(i).getItemOptions().get(j).getOptionId());
                            optionJson.put("Quantity", 1);
                        } else {
                            optionJson.put("OptionId", "");
                            optionJson.put("ProductOptionItemId", "");
                            optionJson.put("Quantity", "");
                        }
                        optionsArray.put(optionJson);
                    }
                json.put("OrderItemOptions", optionsArray);
                orderList.put(json);
            }
            parameters.put("OrderItems", orderList);
            parameters.put("ShippingAddressId", addressId);
            parameters.put("SpecialInstructions", instructionsEditText.getText().toString() + "");
            parameters.put("OrderDeliveryMethod", 1);
            parameters.put("ShippingAddressId", addressId);
            // Promo fields are sent only for a successful reply with status 4, matching the totals
            // shown by calculateEverything.
            if (promoItems != null && promoItems.getIsSucceeded() && promoItems.getPromotionCodeStatus() == 4) {
                parameters.put("PromotionType", promoItems.getPromotionType());
                parameters.put("PromotionCode", promoEditText.getText().toString().trim());
                // Type 0 is a percentage sent as a fraction, e.g. a value of 15 becomes 15 / 100 =
                // 0.15 before rounding; type 1 is a fixed amount sent as is.
                if (promoItems.getPromotionType() == 0)
                    parameters.put("DiscountAmount", UtilityHelper.round(promoItems.getValue() / 100));
                else if (promoItems.getPromotionType() == 1)
                    parameters.put("DiscountAmount", promoItems.getValue());
            }
            // `total` is the amount last computed by calculateEverything. A zero total, e.g. a
            // fixed promo that covers the whole subtotal with free delivery, forces payment type 1
            // and clears the online flag, and no ShopperUrl is sent.
            if (total != 0) {
                parameters.put("PaymentsType", PaymentType);
                if (IS_PAYMENT_ONLINE)
                    parameters.put("ShopperUrl", GlobalConstants.ShopperUrl);
            } else {
                PaymentType = 1;
                IS_PAYMENT_ONLINE = false;
                parameters.put("PaymentsType", 1);
            }
            if (wrapGift.isChecked())
                parameters.put("HasGiftWrapping", true);
            else
                parameters.put("HasGiftWrapping", false);

            // okhttp3 RequestBody with an explicit UTF-8 JSON media type, as required by
            // apiService.addOrder.
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parameters.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing its own dialog:
     * connection, basket present and non-empty, addresses present and non-empty, and finally a
     * selected address.
     */
    private boolean ValidateCheckOut() {
        if (!Dialogs.isConnectedDialog(this, false))
            return false;
        if (items.getBasketItems() == null) {
            noItemsDialog();
            return false;
        }
        if (items.getBasketItems().size() < 1) {
            noItemsDialog();
            return false;
        }
        if (addressItems == null || addressItems.getAddresses() == null) {
            noAddressDialog();
            return false;
        }
        if (addressItems.getAddresses().size() < 1) {
            noAddressDialog();
            return false;
        }
        if (addressId == -1) {
            AddressIdIsEmpty();
            return false;
        }
        return true;
    }

    private void noItemsDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.EmptyBasket_st))
                .content(getResources().getString(R.string.EmptyBasketDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(@NonNull MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shown when addresses exist but none is selected; on OK it scrolls to the footer, where the
     * spinner sits, and shakes the spinner.
     */
    private void AddressIdIsEmpty() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.ChooseYourAddress_st))
                .content(getResources().getString(R.string.ChooseYourAddressDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(@NonNull MaterialDialog dialog) {
                        dialog.dismiss();
                        // Position `size` is the footer row that holds the address spinner.
                        listViewCheckOut.smoothScrollToPosition(items.getBasketItems().size());
                        YoYo.with(Techniques.Shake)
                                .playOn(addressSpinner);
                    }
                })
                .show();
    }

    /**
     * Shown when the user has no saved addresses; OK triggers the add-address click handler,
     * opening AddNewAddress with request code 17.
     */
    private void noAddressDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.EmptyAddress_st))
                .content(getResources().getString(R.string.EmptyAddressDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(@NonNull MaterialDialog dialog) {
                        dialog.dismiss();
                        addNewAddress.performClick();
                    }
                })
                .show();
    }

    /**
     * Builds the screen: installs the crash handler, inflates the layout, finds the main controls,
     * adds the footer to the list, binds footer views, and wires promo and instructions input
     * dialogs.
     */
    private void initUI() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Replaces the process-wide default uncaught exception handler with
        // CustomExceptionHandler, given CompleteProfile.class and the tag "CheckOutOrder".
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), CompleteProfile.class, "CheckOutOrder"));
        setContentView(R.layout.activity_check_out_order);
        apiHelper = new ApiHelper(getApplicationContext());
        initControls();
        // The spinner stays visible until GetApp_db runs or the setup request reports an error.
        progressBar.setVisibility(View.VISIBLE);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.Order_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the footer becomes a list footer row and its views are
        // found through `footer`, not the activity.
        final View footer = inflater.inflate(R.layout.order_footer, null, false);
        listViewCheckOut.addFooterView(footer);
        FooterRecyclerView = (RecyclerView) footer.findViewById(R.id.FooterRecyclerView);
        FooterProgressBar = (ProgressBar) footer.findViewById(R.id.FooterProgressBar);
        AlsoAddedLayout = (LinearLayout) footer.findViewById(R.id.AlsoAddedLayout);
        subTotal = (TextView) footer.findViewById(R.id.subTotal);
        grandTotal = (TextView) footer.findViewById(R.id.grandTotal);
        delivery = (TextView) footer.findViewById(R.id.delivery);
        tax = (TextView) footer.findViewById(R.id.tax);
        taxTotal = (TextView) footer.findViewById(R.id.taxTotal);
        orderTotal = (TextView) footer.findViewById(R.id.orderTotal);
        addNewAddress = (LinearLayout) footer.findViewById(R.id.addNewAddress);
        addressSpinner = (MaterialSpinner) footer.findViewById(R.id.addressSpinner);
        addressTxt = (TextView) footer.findViewById(R.id.addressTxt);
        instructionsEditText = (EditText) footer.findViewById(R.id.instructionsEditText);
        promoCodeCardView = (CardView) footer.findViewById(R.id.promoCodeCardView);
        promoImage = (ImageView) footer.findViewById(R.id.promoImage);
        promoEditText = (EditText) footer.findViewById(R.id.promoEditText);
        promoButton = (Button) footer.findViewById(R.id.promoButton);
        promoLabel = (TextView) footer.findViewById(R.id.promoLabel);
        promoText = (TextView) footer.findViewById(R.id.promoText);
        promoTotal = (TextView) footer.findViewById(R.id.promoTotal);
        promoLinear = (LinearLayout) footer.findViewById(R.id.promoLinear);
        ErrorPromoView = footer.findViewById(R.id.ErrorPromoView);
        ErrorPromoText = (TextView) footer.findViewById(R.id.ErrorPromoText);
        brandDiscountLayout = (LinearLayout) footer.findViewById(R.id.brandDiscountLayout);
        brandDiscountAmount = (TextView) footer.findViewById(R.id.brandDiscountAmount);
        brandDiscountLabel = (TextView) footer.findViewById(R.id.brandDiscountLabel);
        grandDiscountAmount = (TextView) footer.findViewById(R.id.grandDiscountAmount);

        // Shown by default; calculateEverything hides the promo card whenever the setup data
        // carries a positive brand discount.
        promoCodeCardView.setVisibility(View.VISIBLE);
        setUpPromoCode();

        UtilityHelper.tintWidget(instructionsEditText, UiConstants.Colors.colorBlack);
        ItemClickSupport.addTo(FooterRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Opens the product pager with all loaded "also added" products serialized as JSON
                // plus the tapped position.
                Intent intent = new Intent(CheckOutOrder.this, AddToBasketPager.class);
                intent.putExtra("itemsObject", new Gson().toJson(addMoreItems));
                intent.putExtra("position", position);
                // CategoryName is chosen by GlobalConstants.UserLanguage: the first literal for
                // "ar", "Signature Sides" otherwise.
                intent.putExtra("CategoryName", GlobalConstants.UserLanguage.equals("ar") ? "\u0637\u0644\u0628\u0627\u062a \u062c\u0627\u0646\u0628\u064a\u0629 \u0645\u0645\u064a\u0632\u0629" : "Signature Sides");
                startActivity(intent);

            }
        });

        // The promo field is edited through a dialog that accepts 2 to 20 characters; submitting
        // writes the trimmed text back and validates it at once.
        promoEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(CheckOutOrder.this)
                        .title(R.string.EnterPromoCode_st)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText(R.string.Submit_st)
                        .widgetColor(UiConstants.Colors.colorBlack)
                        .positiveColor(UiConstants.Colors.colorBlack)
                        .negativeText(R.string.cancel_st)
                        .negativeColor(UiConstants.Colors.colorBlack)
                        .inputRangeRes(2, 20, R.color.colorAccent)
                        .input(getResources().getString(R.string.PromoCode_st), promoEditText.getText().toString(), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                promoEditText.setText(input.toString().trim());
                                promoButtonClick();
                            }
                        })
                        .show();
            }
        });

        // Special instructions are edited in a dialog and copied back into the field, which
        // setCheckOutEntity sends as SpecialInstructions.
        instructionsEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(CheckOutOrder.this).title(R.string.EnterSpecialRequestCheckOut_st)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText(R.string.oK_st)
                        .widgetColor(UiConstants.Colors.colorBlack)
                        .positiveColor(UiConstants.Colors.colorBlack)
                        .negativeText(R.string.cancel_st)
                        .negativeColor(UiConstants.Colors.colorBlack)
                        .input(getResources().getString(R.string.SpecialRequestCheckOut_st), instructionsEditText.getText().toString(), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                instructionsEditText.setText(input);
                            }
                        })
                        .show();
            }
        });

        wrapGift = (AppCompatCheckBox) footer.findViewById(R.id.wrapGift);
    }


    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        listViewCheckOut = (ListView) findViewById(R.id.listviewCheckOut);
        // TRANSCRIPT_MODE_NORMAL scrolls to the bottom when the data changes only if the list was
        // already at the bottom.
        listViewCheckOut.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        emptyText = (TextView) findViewById(R.id.emptyText);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        checkOutMainButton = (Button) findViewById(R.id.checkOutMainButton);
        cancelMainButton = (Button) findViewById(R.id.cancelMainButton);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);

        // Tints the indeterminate spinner with colorAccent by multiplying its drawable's colours.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Creates the adapter on first use and otherwise restarts it with the new basket list, then
     * recomputes totals; requires items to be non-null.
     */
    private void setAdapterList() {
        if (adapter == null) {
            adapter = new OrderAdapter(this, R.layout.order_items, items.getBasketItems());
            listViewCheckOut.setAdapter(adapter);
        } else {
            adapter.restart(items.getBasketItems());
        }
        adapter.setListener(this);
        calculateEverything();
    }

    /**
     * Callback for basket reads. A null result shows the empty state; otherwise the JSON is parsed
     * into `items`, the list and totals refresh, and an empty basket still switches to the empty
     * state.
     */
    @Override
    public void GetApp_db(String identifier, String result, int messageCode) {
        if (result != null) {
            listViewCheckOut.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            Type listType = new TypeToken<Basket>() {
            }.getType();
            // Appending "" turns the result into a string before Gson parses it into a Basket.
            items = GlobalConstants.gson.fromJson(result + "", listType);
            setAdapterList();
            if (items.getBasketItems() != null && items.getBasketItems().size() > 0) {
                // The "also added" list is requested once; later basket reloads keep the products
                // already loaded.
                if (addMoreItems == null || addMoreItems.getProductItems() == null)
                    getAddMore();
            } else {
                emptyText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                listViewCheckOut.setVisibility(View.GONE);
            }
        } else {
            listViewCheckOut.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Message codes from `SetApp` calls: 10 means an item changed, so reload the basket; 15 means
     * the last item was removed, so close the screen.
     */
    @Override
    public void SetApp_db(String identifier, int messageCode) {
        // Code 10 comes from deleteFromBasket and changeQuantityOnDatabase after a successful
        // rewrite.
        if (messageCode == 10)
            db.GetApp("Basket", 0, this, apiHelper.App, apiHelper.Cache);
        else if (messageCode == 15)
            finish();
    }

    @Override
    public void GetCache_db(String identifier, String result, int messageCode) {

    }

    @Override
    public void SetCache_db(String identifier, int messageCode) {

    }

    /**
     * Requests order setup data. A 401 sets flag 1 and refreshes the token; a successful body
     * stores the delivery fee and starts the basket read; an unsuccessful body or error response
     * shows an error; a network failure closes the screen.
     */
    private void getSetupData() {
        Call<OrderSetupItems> call = apiService.getOrderSetupData();
        call.enqueue(new Callback<OrderSetupItems>() {
            @Override
            public void onResponse(@NonNull Call<OrderSetupItems> call, @NonNull Response<OrderSetupItems> response) {
                if(response.code() == 401) {
                    accessTokenFlag = 1;
                    getNewAccessToken();
                }
                else if(response.body() != null) {
                    orderSetupItems = response.body();
                    // The delivery fee is stored even when IsSucceeded is false, but the basket is
                    // read only on success.
                    deliveryResponse = orderSetupItems.getDeliveryFees();
                    if (orderSetupItems.getIsSucceeded()) {
                        db.GetApp("Basket", 0, CheckOutOrder.this, apiHelper.App, apiHelper.Cache);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // Only the first entry of the error list is shown.
                        ErrorUtils.showErrorDialog(new WeakReference<>(CheckOutOrder.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    ErrorUtils.parseError(response, new WeakReference<>(CheckOutOrder.this));
                }
            }

            @Override
            public void onFailure(@NonNull Call<OrderSetupItems> call, @NonNull Throwable t) {
                finish();
            }
        });
    }

    /**
     * Runs after onCreate and after returning from other screens. Addresses are requested until
     * one reply succeeds, and the basket is reread whenever setup data exists so edits made
     * elsewhere show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (addressItems == null)
            getUserAddress(false);
        // On first start the setup reply from onCreate has not arrived yet, so orderSetupItems is
        // still null and a setup request is also sent here.
        if (orderSetupItems == null)
            getSetupData();
        else
            GlobalConstants.db.GetApp("Basket", 0, this, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Fetches saved addresses and rebuilds the spinner. With isNew true, used after adding an
     * address, row 1, the first address, is selected. Failures are ignored, so addressItems stays
     * null and onResume retries.
     */
    private void getUserAddress(final boolean isNew) {
        Call<AddressItems> call = apiService.getUserAddresses();
        call.enqueue(new Callback<AddressItems>() {
            @Override
            public void onResponse(@NonNull Call<AddressItems> call, @NonNull Response<AddressItems> response) {
                if(response.code() == 401) {
                    accessTokenFlag = 3;
                    getNewAccessToken();
                }
                else if (response.body() != null) {
                    addressItems = response.body();
                    if (addressItems.getIsSucceeded()) {
                        setAddressAdapterList();
                        if(isNew)
                            addressSpinner.setSelection(1);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<AddressItems> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Fills the spinner with a placeholder row followed by one row per address, so spinner
     * position p maps to address index p - 1.
     */
    private void setAddressAdapterList() {
        if (addressItems.getAddresses() != null) {
            if (addressNames != null)
                addressNames.clear();
            int addressUserSize = addressItems.getAddresses().size();
            addressNames.add(getResources().getString(R.string.SelectAddress_st));
            for (int i = 0; i < addressUserSize; i++) {
                addressNames.add(addressItems.getAddresses().get(i).getName());
            }
            setSpinner(addressNames, addressSpinner);
            addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Both -1 and the placeholder row 0 clear the selection and recompute totals.
                    if (position == -1) {
                        addressId = -1;
                        addressTxt.setText("");
                        calculateEverything();
                    } else if (position == 0) {
                        addressId = -1;
                        addressTxt.setText("");
                        calculateEverything();
                    } else {
                        if (addressItems.getAddresses() != null) {
                            // Example: with addresses A and B, selecting spinner row 2 gives index
                            // 1, so addressId becomes B's id and the text shows B's city plus ", "
                            // and its street when present.
                            addressId = addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getId();
                            String city = addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getCityName();
                            if (addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getAddress() != null)
                                city += " , " + addressItems.getAddresses().get(addressSpinner.getSelectedItemPosition() - 1).getAddress();
                            addressTxt.setText(city);
                            calculateEverything();
                        }
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    addressTxt.setText("");
                    addressId = -1;
                    calculateEverything();
                }
            });
            // A size of 2 means exactly one address besides the placeholder, so it is selected
            // automatically.
            if (addressNames.size() == 2)
                addressSpinner.setSelection(1);
        }
    }

    /**
     * Binds a plain ArrayAdapter with the app's item and dropdown layouts and clears any error
     * shown on the spinner.
     */
    private void setSpinner(ArrayList<String> list, MaterialSpinner materialSpinner) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item2, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        materialSpinner.setAdapter(dataAdapter);
        materialSpinner.setError(null);
    }

    /**
     * Called by OrderAdapter when a row's delete control is tapped; after confirmation the item is
     * removed from the stored basket by its unique id, not its list position.
     */
    @Override
    public void OnClickDeleteFromBasket(final int position) {
        new MaterialDialog.Builder(this)
                .title(R.string.deleteOrder_st)
                .content(R.string.deleteOrderDesc_st)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.Yes_st)
                .negativeText(R.string.No_st)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(@NonNull MaterialDialog dialog) {
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        deleteFromBasket(items.getBasketItems().get(position).getItemUniqueId());
                    }

                })
                .show();
    }

    /**
     * Opens the full-size image only for a URL that is not null, not empty, and not the literal
     * text "null"; on Lollipop and later the tapped view is shared under the transition name
     * "image".
     */
    @Override
    public void OnClickProductImage(View view, int position) {
        Log.e("ImageURL", items.getBasketItems().get(position).getItemURL() + "!");
        if (items.getBasketItems().get(position).getItemURL() != null && !items.getBasketItems().get(position).getItemURL().matches("") && !items.getBasketItems().get(position).getItemURL().equals("null")) {
            Intent imageIntent = new Intent(CheckOutOrder.this, ImageActivity.class);
            imageIntent.putExtra("Title", items.getBasketItems().get(position).getItemName());
            imageIntent.putExtra("ImageURL", items.getBasketItems().get(position).getItemURL());
            imageIntent.putExtra("FromCheckOut", true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Bundle transitionAnimation = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "image").toBundle();
                startActivity(imageIntent, transitionAnimation);
            } else {
                startActivity(imageIntent);
            }

        }
    }

    /**
     * Reads the raw basket JSON again, removes every entry whose ItemUniqueId equals id, and
     * writes it back. Code 15 is used when the basket becomes empty, so SetApp_db closes the
     * screen; otherwise code 10 reloads it.
     */
    private void deleteFromBasket(final int id) {
        final JSONObject json = new JSONObject();
        db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String identifier, String result, int messageCode) {
                if (result != null)
                    if (messageCode == 0) {
                        JSONArray array;
                        try {
                            JSONObject object = new JSONObject(result);
                            array = object.getJSONArray("BasketItems");
                            for (int i = 0; i < array.length(); i++) {
                                // The index is decremented after a removal so the entry that moved
                                // into slot i is checked on the next pass.
                                if (array.getJSONObject(i).getInt("ItemUniqueId") == id)
                                    array = BasketHelper.RemoveJSONArray(array, i--);
                            }
                            json.put("BasketItems", array);
                            // The stored basket count drops by exactly 1 per call.
                            UtilityHelper.putIntPref("BasketNumber", UtilityHelper.getIntPref("BasketNumber", CheckOutOrder.this) - 1, CheckOutOrder.this);
                            if (array.length() == 0)
                                db.SetApp("Basket", json.toString(), 15, CheckOutOrder.this, apiHelper.App, apiHelper.Cache);
                            else
                                db.SetApp("Basket", json.toString(), 10, CheckOutOrder.this, apiHelper.App, apiHelper.Cache);

                        } catch (JSONException ignored) {
                        }
                    }
            }

            @Override
            public void GetCache_db(String identifier, String result, int messageCode) {

            }

            @Override
            public void SetApp_db(String identifier, int messageCode) {

            }

            @Override
            public void SetCache_db(String identifier, int messageCode) {

            }
        }, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Submits the order after ValidateCheckOut passes. A loading dialog plus the 10-second
     * runnable cover the wait, and every reply path removes the runnable and dismisses the dialog.
     */
    private void countinueToCheckOut() {
        if (ValidateCheckOut()) {
            loading = Dialogs.initLoadingDialog(this);
            loading.show();
            handler.postDelayed(runnable, 10000);
            RequestBody parameters = setCheckOutEntity();
            Call<AddOrderPayfortModel> call = apiService.addOrder(parameters);
            call.enqueue(new Callback<AddOrderPayfortModel>() {
                @Override
                public void onResponse(@NonNull Call<AddOrderPayfortModel> call, @NonNull Response<AddOrderPayfortModel> response) {
                    // A 401 sets flag 2, so after a token refresh getNewAccessToken calls this
                    // method again and rebuilds the request.
                    if(response.code() == 401) {
                        handler.removeCallbacks(runnable);
                        if (loading != null)
                            loading.dismiss();
                        accessTokenFlag = 2;
                        getNewAccessToken();
                    }
                    else if (response.body() != null) {
                        if (response.body().getIsSucceeded()) {
                            //Facebook
                            String contentNames = "", productsIds = "";
                            // Builds comma-separated item names and ids for analytics, each with a
                            // trailing comma, e.g. "Tea,Cake," and "5,9,".
                            for (int i = 0; i < items.getBasketItems().size(); i++) {
                                contentNames += items.getBasketItems().get(i).getItemName() + ",";
                                productsIds += items.getBasketItems().get(i).getItemId() + ",";
                            }
                            // Names longer than 99 characters are replaced by the fixed text
                            // "CheckIds"; that value is also sent as the content type.
                            if (contentNames.length() > 99)
                                contentNames = "CheckIds";
                            eventFacebook(contentNames, productsIds, contentNames, items.getBasketItems().size(), true, subTotalPrice);
                            eventGoogle(contentNames, productsIds, contentNames, items.getBasketItems().size(), true, subTotalPrice);
                            // The local basket is cleared right after a successful order, before
                            // the success dialog appears 1.5 seconds later.
                            deleteOrderFromDataBase();
                            handler.removeCallbacks(runnable);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (loading != null)
                                        loading.dismiss();
                                    Dialogs.paymentOnlineSuccessDialog(CheckOutOrder.this);
                                }
                            }, 1500);
                        } else {
                            handler.removeCallbacks(runnable);
                            if (loading != null)
                                loading.dismiss();
                            // Known error codes each map to their own dialog; 37 and 47 both use
                            // showTimeDialog and differ only in its boolean argument.
                            if (response.body().getErrors().get(0).getErrorCode() == 37) {
                                Dialogs.showTimeDialog(new WeakReference<>(CheckOutOrder.this), response.body().getOrderPossibilityResult(), true);
                            } else if (response.body().getErrors().get(0).getErrorCode() == 47) {
                                Dialogs.showTimeDialog(new WeakReference<>(CheckOutOrder.this), response.body().getOrderPossibilityResult(), false);
                            } else if (response.body().getErrors().get(0).getErrorCode() == 38 || response.body().getErrors().get(0).getErrorCode() == 48) {
                                Dialogs.scheduledTimeNotAvailable(CheckOutOrder.this);
                            } else if (response.body().getErrors().get(0).getErrorCode() == 39) {
                                Dialogs.youHavePendingOrder(CheckOutOrder.this);
                            } else if (response.body().getErrors().get(0).getErrorCode() == 42) {
                                Dialogs.deliveryNotAvailableDialog(CheckOutOrder.this);
                            } else if (response.body().getErrors().get(0).getErrorCode() == 45) {
                                Dialogs.notReceivingOrders(new WeakReference<>(CheckOutOrder.this), response.body().getErrors().get(0).getErrorMessage());
                            } else if (response.body().getErrors().get(0).getErrorCode() == 46) {
                                Dialogs.busyBrand(new WeakReference<>(CheckOutOrder.this));
                            } else {
                                // For any other code, unavailable items take priority over
                                // out-of-stock items; only when neither list has entries is the
                                // generic error dialog shown.
                                if (response.body().getUnavailableItems() != null && response.body().getUnavailableItems().size() > 0) {
                                    try {
                                        String message = getResources().getString(R.string.ItemsNotAvailabel_st);
                                        // Times arrive as "HH:mm" and are shown as "HH:mm a", e.g.
                                        // "14:30" becomes 14:30 followed by the default locale's
                                        // PM marker; a parse failure aborts the whole message and
                                        // shows a toast instead.
                                        SimpleDateFormat serverFormat = new SimpleDateFormat("HH:mm");
                                        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm a");
                                        for (int i = 0; i < response.body().getUnavailableItems().size(); i++) {
                                            Date startDate = serverFormat.parse(response.body().getUnavailableItems().get(i).getDisplayStartTime());
                                            Date endDate = serverFormat.parse(response.body().getUnavailableItems().get(i).getDisplayEndTime());
                                            String startTime = displayFormat.format(startDate);
                                            String endTime = displayFormat.format(endDate);
                                            message += UtilityHelper.getTimeString(CheckOutOrder.this, startTime, endTime, response.body().getUnavailableItems().get(i).getProductName());
                                        }
                                        new MaterialDialog.Builder(CheckOutOrder.this)
                                                .title(getResources().getString(R.string.ItemsNotAvailabelTitle_st))
                                                .content(message)
                                                .titleGravity(GravityEnum.START)
                                                .contentGravity(GravityEnum.START)
                                                .contentColor(UiConstants.Colors.colorBlack)
                                                .titleColor(UiConstants.Colors.colorBlack)
                                                .positiveColor(UiConstants.Colors.colorBlack)
                                                .positiveText(R.string.oK_st)
                                                .callback(new MaterialDialog.ButtonCallback() {
                                                    @Override
                                                    public void onPositive(@NonNull MaterialDialog dialog) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    } catch (ParseException e) {
                                        Toast.makeText(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st) + " " + e.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                } else if (response.body().getOutOfStockItem() != null && response.body().getOutOfStockItem().size() > 0) {
                                    String message = getResources().getString(R.string.ItemsNotAvailabel_st);
                                    for (int i = 0; i < response.body().getOutOfStockItem().size(); i++) {
                                        // Each out-of-stock product name is added on its own line
                                        // after a dash.
                                        message += "\n - " + response.body().getOutOfStockItem().get(i).getProductName();
                                    }
                                    new MaterialDialog.Builder(CheckOutOrder.this)
                                            .title(getResources().getString(R.string.ItemsNotAvailabelTitle_st))
                                            .content(message)
                                            .titleGravity(GravityEnum.START)
                                            .contentGravity(GravityEnum.START)
                                            .contentColor(UiConstants.Colors.colorBlack)
                                            .titleColor(UiConstants.Colors.colorBlack)
                                            .positiveColor(UiConstants.Colors.colorBlack)
                                            .positiveText(R.string.oK_st)
                                            .callback(new MaterialDialog.ButtonCallback() {
                                                @Override
                                                public void onPositive(@NonNull MaterialDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } else
                                    ErrorUtils.showErrorDialog(new WeakReference<>(CheckOutOrder.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                            }
                        }
                    } else {
                        ErrorUtils.parseError(response, new WeakReference<>(CheckOutOrder.this));
                        handler.removeCallbacks(runnable);
                        if (loading != null)
                            loading.dismiss();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<AddOrderPayfortModel> call, @NonNull Throwable t) {
                    handler.removeCallbacks(runnable);
                    Toast.makeText(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                    if (loading != null)
                        loading.dismiss();
                }
            });
        }
    }

    /**
     * Keeps the promo button disabled and half transparent (alpha 125 of 255) until the field
     * holds non-blank text; clearing the field also hides the tick or cross image.
     */
    private void setUpPromoCode() {
        promoButton.setEnabled(false);
        promoButton.getBackground().setAlpha(125);
        promoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0) {
                    promoButton.setEnabled(true);
                    // mutate() gives this button its own drawable state, so the alpha change does
                    // not reach other views sharing the same background.
                    promoButton.getBackground().mutate().setAlpha(255);
                } else {
                    promoImage.setVisibility(View.GONE);
                    promoButton.setEnabled(false);
                    promoButton.getBackground().mutate().setAlpha(125);
                }
            }
        });
        promoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoButtonClick();
            }
        });
    }

    /**
     * Validates the typed promo code with the server. Both inputs are disabled while the request
     * runs; the reply's status picks the message, image and whether totals change.
     */
    private void promoButtonClick() {
        if (Dialogs.isConnectedDialog(CheckOutOrder.this, false) && promoEditText.getText().toString().trim().length() > 0) {
            promoButton.setEnabled(false);
            promoEditText.setEnabled(false);
            ErrorPromoText.setVisibility(View.GONE);
            ErrorPromoView.setVisibility(View.GONE);
            loading = Dialogs.initLoadingDialog(CheckOutOrder.this);
            loading.show();
            handler.postDelayed(runnable, 10000);
            Call<PromoCodeModel> call = apiService.getPromoValidity(promoEditText.getText().toString().trim(), 0.0);
            call.enqueue(new Callback<PromoCodeModel>() {
                @Override
                public void onResponse(@NonNull Call<PromoCodeModel> call, @NonNull Response<PromoCodeModel> response) {
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();
                    if (response.body() != null) {
                        if (response.body().getIsSucceeded()) {
                            // `promoItems` is stored for every successful reply, including
                            // rejected statuses. `setCheckOutEntity` still sends it, and the
                            // totals and minimum check use it, only for status 4.
                            promoItems = response.body();
                            // Statuses 0 to 3 show an error text and re-enable input; 4 accepts
                            // the code; 5 clears the field and shows the minimum order dialog.
                            switch (promoItems.getPromotionCodeStatus()) {
                                case 0:
                                    promoButton.setEnabled(true);
                                    promoEditText.setEnabled(true);
                                    ErrorPromoText.setVisibility(View.VISIBLE);
                                    ErrorPromoView.setVisibility(View.VISIBLE);
                                    ErrorPromoText.setText(getResources().getString(R.string.PromoExpired_st));
                                    promoImage.setBackgroundResource(R.drawable.false_icon);
                                    promoImage.setVisibility(View.VISIBLE);
                                    promoButton.getBackground().setAlpha(255);
                                    promoEditText.getBackground().setAlpha(255);
                                    promoLinear.setVisibility(View.GONE);
                                    break;
                                case 1:
                                    promoButton.setEnabled(true);
                                    promoEditText.setEnabled(true);
                                    ErrorPromoText.setVisibility(View.VISIBLE);
                                    ErrorPromoView.setVisibility(View.VISIBLE);
                                    ErrorPromoText.setText(getResources().getString(R.string.PromoUsed_st));
                                    promoImage.setBackgroundResource(R.drawable.false_icon);
                                    promoImage.setVisibility(View.VISIBLE);
                                    promoButton.getBackground().setAlpha(255);
                                    promoEditText.getBackground().setAlpha(255);
                                    promoLinear.setVisibility(View.GONE);
                                    break;
                                case 2:
                                case 3:
                                    promoButton.setEnabled(true);
                                    promoEditText.setEnabled(true);
                                    ErrorPromoText.setVisibility(View.VISIBLE);
                                    ErrorPromoView.setVisibility(View.VISIBLE);
                                    ErrorPromoText.setText(getResources().getString(R.string.PromoInvalidNumber_st));
                                    promoImage.setBackgroundResource(R.drawable.false_icon);
                                    promoImage.setVisibility(View.VISIBLE);
                                    promoButton.getBackground().setAlpha(255);
                                    promoEditText.getBackground().setAlpha(255);
                                    promoLinear.setVisibility(View.GONE);
                                    break;
                                // Input stays disabled for an accepted code, and the button turns
                                // into a cancel action that calls deletePromoCode; totals change
                                // only for promotion types 0 and 1.
                                case 4:
                                    promoButton.setEnabled(true);
                                    promoButton.setText(getResources().getString(R.string.cancel_st));
                                    promoButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            deletePromoCode();
                                        }
                                    });
                                    promoImage.setBackgroundResource(R.drawable.true_icon);
                                    promoImage.setVisibility(View.VISIBLE);
                                    promoButton.getBackground().setAlpha(255);
                                    promoEditText.getBackground().setAlpha(255);
                                    if (promoItems.getPromotionType() == 0 || promoItems.getPromotionType() == 1)
                                        calculateEverything();
                                    break;
                                case 5:
                                    promoButton.setEnabled(true);
                                    promoEditText.setEnabled(true);
                                    promoEditText.setText("");
                                    promoImage.setBackgroundResource(R.drawable.false_icon);
                                    promoImage.setVisibility(View.GONE);
                                    promoButton.getBackground().setAlpha(255);
                                    promoEditText.getBackground().setAlpha(255);
                                    promoLinear.setVisibility(View.GONE);
                                    // promoItems was set just above, so the dialog can read the
                                    // minimum order amount from this reply.
                                    minimumOrderAmountDialog();
                                    break;
                            }
                        } else {
                            ErrorPromoText.setVisibility(View.VISIBLE);
                            ErrorPromoView.setVisibility(View.VISIBLE);
                            ErrorPromoText.setText(getResources().getString(R.string.PromoNotTrue_st));
                            promoButton.setEnabled(true);
                            promoEditText.setEnabled(true);
                            promoImage.setBackgroundResource(R.drawable.false_icon);
                            promoImage.setVisibility(View.VISIBLE);
                            promoButton.getBackground().setAlpha(255);
                            promoLinear.setVisibility(View.GONE);
                            promoEditText.getBackground().setAlpha(255);
                        }
                    } else {
                        promoButton.setEnabled(true);
                        promoEditText.setEnabled(true);
                        UtilityHelper.showToast(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<PromoCodeModel> call, @NonNull Throwable t) {
                    handler.removeCallbacks(runnable);
                    if (loading != null)
                        loading.dismiss();
                    promoButton.setEnabled(true);
                    promoEditText.setEnabled(true);
                    UtilityHelper.showToast(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
        }
    }

    /**
     * Removes an accepted promo: restores the "Use" label and its validation handler, clears the
     * field and promoItems, hides the promo row and recomputes totals.
     */
    private void deletePromoCode() {
        promoButton.setText(getResources().getString(R.string.Use_st));
        promoButton.setEnabled(true);
        promoEditText.setEnabled(true);
        promoEditText.setText("");
        promoImage.setVisibility(View.GONE);
        promoButton.getBackground().setAlpha(255);
        promoEditText.getBackground().setAlpha(255);
        promoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoButtonClick();
            }
        });
        promoItems = null;
        promoLinear.setVisibility(View.GONE);
        calculateEverything();
    }

    /**
     * Shown when checkout is tapped with typed but unvalidated promo text; shakes the promo button
     * to point at it.
     */
    private void promoNotSubmittedDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.PromoCodeNotSubmitted_st))
                .content(getResources().getString(R.string.PromoCodeNotSubmittedDesc_st))
                .contentGravity(GravityEnum.CENTER)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(@NonNull MaterialDialog dialog) {
                        dialog.dismiss();
                        YoYo.with(Techniques.Shake)
                                .playOn(promoButton);
                    }
                })
                .show();
    }

    /**
     * Builds the message from the first basket item's price unit and the promo's minimum amount,
     * so the basket must be non-empty and promoItems non-null.
     */
    private void minimumOrderAmountDialog() {
        String desc = getResources().getString(R.string.MinimumOrderAmountDesc_st) + " " + items.getBasketItems().get(0).getItemPriceUnit() + " " + promoItems.getMinimumOrderAmount();
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.MinimumOrderAmount_st))
                .content(desc)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(@NonNull MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Recomputes every total in a fixed order: item subtotal, brand discount, promo, tax on the
     * discounted amount, then delivery. Example: subtotal 20, brand discount 0.1, 10% promo, tax
     * 0.16, delivery 1.5 give 20 - 2 = 18, 18 - 1.8 = 16.2, tax 2.592, 18.792, total 20.292, then
     * stored through UtilityHelper.round(total, 2). Needs items and orderSetupItems set.
     */
    private void calculateEverything() {
        subTotalPrice = 0;
        if (items.getBasketItems() != null && items.getBasketItems().size() > 0) {
            double subtotal = 0;
            for (int i = 0; i < items.getBasketItems().size(); i++) {
                // Each item counts its total offer price when that is positive, otherwise its
                // regular total price.
                double priceToCompare = items.getBasketItems().get(i).getItemTotalOfferPrice() > 0 ? items.getBasketItems().get(i).getItemTotalOfferPrice() : items.getBasketItems().get(i).getItemTotalPrice();
                subtotal += priceToCompare;
            }
            String unit = items.getBasketItems().get(0).getItemPriceUnit();
            subTotalPrice = subtotal;
            subTotal.setText(String.format("%s %s", unit, UtilityHelper.round(subtotal)));
            // A positive brand discount hides the promo card and is applied as a fraction of the
            // subtotal, e.g. 0.1 on 20 shows 10% and removes 2.
            if(orderSetupItems.getDiscount() != null && orderSetupItems.getDiscount() > 0) {
                promoCodeCardView.setVisibility(View.GONE);
                double discount = orderSetupItems.getDiscount();
                if (discount != 0) {
                    double brandDiscount = subtotal * discount;
                    brandDiscountLayout.setVisibility(View.VISIBLE);
                    brandDiscountLabel.setText(getResources().getString(R.string.CheckoutBrandDiscount_st, (int) (discount * 100)));
                    brandDiscountAmount.setText(unit + " " + UtilityHelper.round(brandDiscount));
                    subtotal = subtotal - brandDiscount;
                    grandDiscountAmount.setText(unit + " " + UtilityHelper.round(subtotal));
                }
            }
            if (promoItems != null && promoItems.getIsSucceeded() && promoItems.getPromotionCodeStatus() == 4) {
                if (promoItems.getPromotionType() != null) {
                    promoLinear.setVisibility(View.VISIBLE);
                    if (promoItems.getPromotionType() == 0) {
                        promoLabel.setText(getResources().getString(R.string.Discount_st) + "(" + promoItems.getValue().intValue() + "%)");
                        // Percentage promo applies to the amount after the brand discount, e.g. 10
                        // on 18 removes 1.8.
                        double disc = promoItems.getValue() / 100 * subtotal;
                        promoText.setText(unit + " " + UtilityHelper.round(disc));
                        promoTotal.setText(unit + " " + UtilityHelper.round(subtotal - disc));
                        subtotal = subtotal - disc;
                    } else if (promoItems.getPromotionType() == 1) {
                        promoLabel.setText("" + getResources().getString(R.string.Discount_st));
                        promoText.setText(unit + " " + promoItems.getValue());
                        // A fixed promo at least as large as the subtotal makes the subtotal 0
                        // rather than negative, e.g. a value of 8 on 5 gives 0, so tax is 0 too.
                        if (subtotal <= promoItems.getValue()){
                            subtotal = 0;
                            promoTotal.setText(unit + " " + 0.0);
                        } else {
                            subtotal = subtotal - promoItems.getValue();
                            promoTotal.setText(unit + " " + UtilityHelper.round(subtotal));
                        }
                    }
                }
            }

            grandTotal.setText(unit + " " + UtilityHelper.round(subtotal));
            double userTax = orderSetupItems.getTax();
            // The tax rate is a fraction shown as a whole percentage, e.g. 0.16 becomes "(16%)";
            // the cast truncates any remainder.
            tax.setText("(" + (int) (userTax * 100) + "%)");
            double taxAmount = subtotal * userTax;
            taxTotal.setText(unit + " " + UtilityHelper.round(taxAmount));
            subtotal = subtotal + taxAmount;
            if (deliveryResponse == 0) {
                delivery.setText(getResources().getString(R.string.Free_st));
                delivery.setTextColor(getResources().getColor(R.color.redColor));
            } else {
                delivery.setText(unit + " " + deliveryResponse);
                delivery.setTextColor(getResources().getColor(R.color.gray));
            }

            // Delivery is added after tax, so it is never taxed; the label shows the rounded value
            // while `total` keeps the value from UtilityHelper.round(total, 2).
            total = subtotal + deliveryResponse;
            orderTotal.setText(unit + " " + UtilityHelper.round(total));
            total = UtilityHelper.round(total, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the add-address screen reloads the list and selects the first
        // address row.
        if (requestCode == addNewAddressFlag) {
            if (resultCode == RESULT_OK) {
                getUserAddress(true);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to views
        // inflated by this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * OnAddToDB callback, registered on the "also added" adapter; rereads the stored basket so
     * GetApp_db redraws the list and totals.
     */
    @Override
    public void refreshDB() {
        db.GetApp("Basket", 0, this, apiHelper.App, apiHelper.Cache);
    }


    /**
     * Exchanges the session token for a new access token. A 401, a failed HTTP status or a network
     * failure shows an error and closes the screen; a valid reply stores the token globally and in
     * preferences, then repeats the request named by accessTokenFlag.
     */
    private void getNewAccessToken() {
        Call<DataResponse> call = apiService.getNewAccessToken(GlobalConstants.SessionToken);
        call.enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(@NonNull Call<DataResponse> call, @NonNull Response<DataResponse> response) {
                if(response.code() == 401) {
                    UtilityHelper.showToast(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st));
                    finish();
                } else if(response.isSuccessful()) {
                    if(response.body() != null && response.body().getIsSucceeded() && response.body().getData() != null) {
                        // The stored value carries the "bearer " prefix, so it can be used
                        // directly as an authorization value.
                        GlobalConstants.AccessToken = "bearer " + response.body().getData();
                        UtilityHelper.putPref("AccessToken", GlobalConstants.AccessToken, CheckOutOrder.this);
                        if (accessTokenFlag == 1)
                            getSetupData();
                        else if (accessTokenFlag == 2)
                            countinueToCheckOut();
                        else if (accessTokenFlag == 3)
                            getUserAddress(false);
                        // Reset only after a usable token arrives; a successful HTTP reply without
                        // IsSucceeded or data leaves the flag set and repeats nothing.
                        accessTokenFlag = 0;
                    }
                } else {
                    UtilityHelper.showToast(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st));
                    finish();
                }
            }

            @Override
            public void onFailure(@NonNull Call<DataResponse> call, @NonNull Throwable t) {
                UtilityHelper.showToast(CheckOutOrder.this, getResources().getString(R.string.SomeWrong_st));
                finish();
            }
        });
    }

    public void homeIconClick(View view){
        Intent intent = new Intent(this, Master.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing Master to the front and drops the activities
        // above it in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Called by OrderAdapter with the row position and new quantity; the spinner shown here is
     * hidden when the reload started through SetApp_db code 10 reaches GetApp_db.
     */
    @Override
    public void onClickChangeQuantity(final int position, final int newQuantity) {
        progressBar.setVisibility(View.VISIBLE);
        changeQuantityOnDatabase(items.getBasketItems().get(position).getItemUniqueId(), newQuantity);
    }

    /**
     * Rewrites the matching basket entry with the new quantity and recomputed totals, then saves
     * with code 10 so SetApp_db reloads the list. JSON errors skip the write silently.
     */
    private void changeQuantityOnDatabase(final int id, final int quantity) {
        setResult(RESULT_OK);
        final JSONObject json = new JSONObject();
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String identifier, String result, int messageCode) {
                if (result != null)
                    if (messageCode == 0) {
                        JSONArray array;
                        try {
                            JSONObject object = new JSONObject(result);
                            array = object.getJSONArray("BasketItems");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject itemData = array.getJSONObject(i);
                                if (itemData.getInt("ItemUniqueId") == id) {
                                    itemData.put("ItemQuantity", quantity);
                                    double totalIfOffer = itemData.getDouble("ItemOfferPrice");

                                    // With options, the unit price includes every option price:
                                    // e.g. price 3 with options 0.5 and 1 gives 4.5, times
                                    // quantity 2 gives 9.
                                    if (itemData.getBoolean("HasOptions")) {
                                        double itemPrice = itemData.getDouble("ItemPrice");
                                        JSONArray itemOptions = itemData.getJSONArray("itemOptions");
                                        for (int j = 0; j < itemOptions.length(); j++) {
                                            itemPrice += itemOptions.getJSONObject(j).getDouble("optionPrice");
                                        }
                                        itemData.put("ItemTotalPrice", itemPrice * quantity);
                                    } else {
                                        itemData.put("ItemTotalPrice", itemData.getDouble("ItemPrice") * quantity);
                                    }

                                    // The offer total is updated only when the item has a positive
                                    // offer price, and it is the offer price times quantity,
                                    // without option prices.
                                    if (totalIfOffer > 0) {
                                        itemData.put("ItemTotalOfferPrice", itemData.getDouble("ItemOfferPrice") * quantity);
                                    }
                                }
                            }
                            json.put("BasketItems", array);
                            GlobalConstants.db.SetApp("Basket", json.toString(), 10, CheckOutOrder.this, apiHelper.App, apiHelper.Cache);
                        } catch (JSONException ignored) {
                        }
                    }
            }

            @Override
            public void GetCache_db(String identifier, String result, int messageCode) {

            }

            @Override
            public void SetApp_db(String identifier, int messageCode) {

            }

            @Override
            public void SetCache_db(String identifier, int messageCode) {

            }
        }, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Logs an initiated-checkout app event with the item names, ids, item count and a payment flag
     * in the params and the amount as the event value.
     */
    public void eventFacebook(String contentNames, String productsIds, String productCategory, int productCount, boolean moneySent, double totalAmountSent) {
        //Facebook
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        Bundle params = new Bundle();
        params.putString("fb_content", contentNames);
        params.putString("fb_content_id", productsIds);
        params.putString("fb_content_type", productCategory);
        params.putInt("fb_num_items", productCount);
        params.putInt("fb_payment_info_available", moneySent ? 1 : 0);
        params.putString("fb_currency", "JOD");
        logger.logEvent("fb_mobile_initiated_checkout", totalAmountSent, params);
    }

    /**
     * Sends the same parameter names and values as eventFacebook to Firebase Analytics under the
     * same event name.
     */
    public void eventGoogle(String contentNames, String productsIds, String productCategory, int productCount, boolean moneySent, double totalAmountSent) {
        //Google Fire
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("fb_content", contentNames);
        params.putString("fb_content_id", productsIds);
        params.putString("fb_content_type", productCategory);
        params.putInt("fb_num_items", productCount);
        params.putInt("fb_payment_info_available", moneySent ? 1 : 0);
        params.putString("fb_currency", "JOD");
        mFirebaseAnalytics.logEvent("fb_mobile_initiated_checkout", params);
    }
}
