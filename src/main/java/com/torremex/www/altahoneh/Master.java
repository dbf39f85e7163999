/*
 * Hosts the app's main screen: a toolbar with drawer, notification and basket icons, and a bottom
 * navigation bar that swaps four fragments inside one container. On creation it loads saved tokens
 * and language, builds the UI, acts on any push-message extras in the launching intent, registers
 * the OneSignal player id with the server once, and shows the home tab. Each resume refreshes the
 * unread-notification badge, the global ordering-window flags and the basket badge. The flow is
 * asynchronous throughout: Retrofit callbacks and a local database callback update the shared
 * badge fields and global constants. A static reference exposes the instance to other screens only
 * while it is resumed.
 */
package com.torremex.www.altahoneh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.materialdrawer.Drawer;
import com.torremex.www.altahoneh.addToBasket.AddToBasketPager;
import com.torremex.www.altahoneh.advertize.NotificationAdvertiseModel;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.database.DataBaseAble;
import com.torremex.www.altahoneh.home.RetrofitNoAuthentication;
import com.torremex.www.altahoneh.home.fragments.HomeCategoriesWithSlider;
import com.torremex.www.altahoneh.home.fragments.HomeProducts;
import com.torremex.www.altahoneh.items.Basket;
import com.torremex.www.altahoneh.items.DataResponse;
import com.torremex.www.altahoneh.items.Errors;
import com.torremex.www.altahoneh.items.ProductItems;
import com.torremex.www.altahoneh.items.ProductsItems;
import com.torremex.www.altahoneh.items.UnreadNotificationModel;
import com.torremex.www.altahoneh.ordering.CheckOutOrder;
import com.torremex.www.altahoneh.ordering.ItemsListActivity;
import com.torremex.www.altahoneh.ordering.OrderDetails;
import com.torremex.www.altahoneh.ordering.OrderHistory;
import com.torremex.www.altahoneh.ordering.SubCatigory;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.NotiAdsAPI;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.BadgeView;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.Connectivity;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.DrawerInit;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants.Colors;
import com.torremex.www.altahoneh.utils.UtilityHelper;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.torremex.www.altahoneh.utils.GlobalConstants.AccessToken;
import static com.torremex.www.altahoneh.utils.GlobalConstants.SessionToken;
import static com.torremex.www.altahoneh.utils.GlobalConstants.UserLanguage;
import static com.torremex.www.altahoneh.utils.GlobalConstants.UserLanguageValue;
import static com.torremex.www.altahoneh.utils.GlobalConstants.canOrder;
import static com.torremex.www.altahoneh.utils.GlobalConstants.canOrderDesc;

/**
 * Also acts as the HomeProducts fragments' listener, so quantity changes made there recount the
 * basket badge here.
 */
public class Master extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener , HomeProducts.OnFragmentInteractionListener {
    private BottomNavigationView navigationView;
    private MaterialDialog loading;
    private Drawer drawer;
    private ImageView basket, imgNotifications;
    private CommonAPI apiService;
    /**
     * Set in onCreate and onResume and cleared in onPause, onDestroy and back(), so other code
     * that reads it gets null unless this activity is in the foreground and must check for that.
     */
    public static Master master;
    /**
     * Holds the server's unread count. It is zeroed locally when the bell is tapped and replaced
     * by the server value on the next refresh.
     */
    private int numberNotification = 0;
    private ApiHelper apiHelper;
    /**
     * Filled from the launching intent's "GCMID" and "GCMBody" extras. The delayed RateUs runnable
     * reads these fields only when it fires, not when it is posted.
     */
    private String gcmId = "", gcmBody;
    /**
     * These dialog views are rebound each time a rate dialog is shown. Button callbacks read them
     * at click time, so they always refer to the most recently built dialog.
     */
    private EditText FeedBackEdit;
    private RatingBar ratingBar;
    private LinearLayout RateUsContainer;
    private TextView rateUsDesc;
    /**
     * Written by showRateUsDialog and read later by setRateUsEntity when the user presses Send.
     */
    private String BranchId;
    /**
     * Total of item quantities in the stored basket. For example, two lines with quantities 2 and
     * 3 give 5.
     */
    private int numberBadge = 0;
    /**
     * Each refresh hides the previous badge and then creates a new BadgeView on the icon instead
     * of reusing the old one.
     */
    private BadgeView badgeView, badgeViewNotification;
    /**
     * Timeout guard for getProductFullDetails, posted with a 10-second delay and removed by both
     * network callbacks. If it fires while a loading dialog exists, it closes the dialog and shows
     * an error toast; otherwise it finishes the activity.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(Master.this, getResources().getString(R.string.SomeWrong_st));
            } else
                finish();
        }
    };

    /**
     * Each string is used both as the FragmentManager tag and as the switch key in loadFragByTag,
     * so a fragment created once is found again under the same tag.
     */
    private final String FRAG_HOME = "home_frag";
    private final String FRAG_WEEK= "week_frag";
    private final String FRAG_NEW = "new_frag";
    private final String FRAG_LOYALTY = "loyalty_frag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the API client and tokens come first, and the language is applied before
        // initUI inflates the layout so its resources resolve under the chosen locale. Intent
        // extras are handled only after the views exist, because the dialogs they open use this
        // window.
        super.onCreate(savedInstanceState);
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        apiHelper = new ApiHelper(this);
        UtilityHelper.getTokens(this);
        setAppLanguage();
        initUI();
        Intent intent = getIntent();
        gcmIntentHandler(intent);
        getNotificationToken();
        // The home tab is always loaded first. When the checkout screen relaunches this activity
        // with "CheckOutOrder", order history is then opened on top of it.
        loadFragByTag(FRAG_HOME);
        if(intent.hasExtra("CheckOutOrder"))
        {
            Intent orderHistory = new Intent(Master.this, OrderHistory.class);
            orderHistory.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(orderHistory);
        }
        // Published here as well as in onResume, so the reference exists from the end of creation
        // onward.
        master = this;
        showToastIfDevelopment();
    }

    /**
     * Inflates the layout, installs the toolbar with an empty title, attaches the navigation
     * drawer, and wires the bottom bar and the two toolbar icons.
     */
    private void initUI() {
        setContentView(R.layout.activity_master);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setTitle("");

        drawer = new DrawerInit(drawer, 0).initDrawer(this, toolbar);
        navigationView = findViewById(R.id.navigation);
        navigationView.setOnNavigationItemSelectedListener(this);

        imgNotifications = findViewById(R.id.notification);
        // Signed-out users, whose SessionToken is null, get the sign-up dialog. Otherwise the
        // badge is cleared locally before opening the notifications list, and the real count comes
        // back on the next onResume.
        imgNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionToken == null) {
                    Dialogs.signUpDialog(new WeakReference<Activity>(Master.this));
                } else {
                    numberNotification = 0;
                    if (badgeViewNotification != null) {
                        badgeViewNotification.hide(false);
                        badgeViewNotification.setVisibility(View.GONE);
                    }
                    Intent intent = new Intent(Master.this, Notifications.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });
        basket = findViewById(R.id.basket);
        // Starts hidden. setBasketNumber makes it visible only when the stored basket holds items.
        basket.setVisibility(View.GONE);
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionToken == null) {
                    Dialogs.signUpDialog(new WeakReference<Activity>(Master.this));
                } else {
                    Intent intent = new Intent(Master.this, CheckOutOrder.class);
                    // Request code 1 is matched in onActivityResult, where RESULT_OK reloads the
                    // home fragment.
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    /**
     * Registers the push id with the server at most once per stored "playerId" preference. The
     * three branches are: permission disabled, so wait on an observer; permission enabled with an
     * id, so send at once; permission enabled without an id yet, so wait on an observer. Each
     * observer removes itself after the first non-null id, so only one upload happens per
     * observer.
     */
    private void getNotificationToken() {
        if (UtilityHelper.getPref("playerId", this) != null)
            return;
        OSPermissionSubscriptionState subscriptionState = OneSignal.getPermissionSubscriptionState();
        if (!subscriptionState.getPermissionStatus().getEnabled())
            OneSignal.addSubscriptionObserver(new OSSubscriptionObserver() {
                @Override
                public void onOSSubscriptionChanged(OSSubscriptionStateChanges changes) {
                    // getTo() is the subscription state after the change, which is where a newly
                    // assigned id appears.
                    String userId = changes.getTo().getUserId();
                    if (userId != null) {
                        UtilityHelper.putPref("playerId", userId, Master.this);
                        updateNotificationToken(userId);
                        OneSignal.removeSubscriptionObserver(this);
                    }
                }
            });
        else {
            String userId = subscriptionState.getSubscriptionStatus().getUserId();
            if (userId != null) {
                // The preference is written before the upload result is known, so later launches
                // skip registration whatever the server answered.
                UtilityHelper.putPref("playerId", userId, Master.this);
                updateNotificationToken(userId);
            } else
                OneSignal.addSubscriptionObserver(new OSSubscriptionObserver() {
                    @Override
                    public void onOSSubscriptionChanged(OSSubscriptionStateChanges changes) {
                        String userId = changes.getTo().getUserId();
                        if (userId != null) {
                            UtilityHelper.putPref("playerId", userId, Master.this);
                            updateNotificationToken(userId);
                            OneSignal.removeSubscriptionObserver(this);
                        }
                    }
                });
        }
    }

    /**
     * Sends the id and ignores both the response and any failure. Nothing on this screen depends
     * on the outcome.
     */
    private void updateNotificationToken(String userId) {
        Call<DataResponse> call = apiService.putUpdateNotiToken(userId);
        call.enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {

            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {

            }
        });
    }
    /**
     * Reads the saved language into the global UserLanguage and switches the resources' locale
     * only for "ar" or "en". A null or other value leaves the current configuration alone.
     */
    private void setAppLanguage() {
        UserLanguage = UtilityHelper.getPref("UserLanguage", this);
        if (UserLanguage != null) {
            if (UserLanguage.equals("ar")) {
                Locale locale = new Locale("ar");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
            } else if (UserLanguage.equals("en")) {
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        master = null;
    }

    /**
     * Runs on every return to the screen. It resets the drawer selection to 0 without firing its
     * listener (false), re-reads tokens before the SessionToken-gated refreshes below, and redraws
     * both badges.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (drawer != null)
            drawer.setSelection(0, false);
        UtilityHelper.getTokens(this);
        getUnreadNotificationNumber();
        setBasketNumber();
        // Maps the saved language to the global numeric value: "ar" gives 1 and any other non-null
        // value gives 2. A null preference keeps whatever value was there before.
        UserLanguage = UtilityHelper.getPref("UserLanguage", this);
        if (UserLanguage != null) {
            if (UserLanguage.equals("ar"))
                UserLanguageValue = 1;
            else
                UserLanguageValue = 2;
        }
        master = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        master = null;
    }

    /**
     * Routes on the "GCM" extra. A null or unrecognised value does nothing, and each case opens
     * one screen or one dialog, using GCMID as an order, branch, product or category id depending
     * on the case.
     */
    private void gcmIntentHandler(Intent i) {
        String GCM = i.getStringExtra("GCM");
        gcmId = i.getStringExtra("GCMID");
        gcmBody = i.getStringExtra("GCMBody");
        if (GCM != null)
            switch (GCM) {
                case "Order":
                    Intent orderDetails = new Intent(Master.this, OrderDetails.class);
                    orderDetails.putExtra("Id", gcmId);
                    orderDetails.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(orderDetails);
                    break;
                case "Rewards":
                    Intent intent = new Intent(Master.this, RewardsListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    break;
                // Delayed by 1000 ms through a separate local Handler, not the timeout handler
                // field, so the dialog is shown after the activity has finished starting.
                case "RateUs":
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showRateUsDialog(gcmId, gcmBody);
                        }
                    }, 1000);
                    break;
                case "OrderRate":
                    showOrderDialog(gcmId);
                    break;
                case "Transfer":
                    startActivity(new Intent(Master.this, TransferPoints.class));
                    break;
                case "Notification":
                    // Both title and body default to the app name and are replaced only by extras
                    // that are present.
                    String Title = getResources().getString(R.string.app_name);
                    String Body = getResources().getString(R.string.app_name);
                    if (i.hasExtra("Title")) Title = i.getStringExtra("Title");
                    if (i.hasExtra("Body")) Body = i.getStringExtra("Body");
                    showSystemAdmainDialog(Title, Body);
                    break;
                case "Product":
                    // Product links use type 24 and category links use type 23, matching the
                    // branches in getProductFullDetails. gcmId must hold a decimal integer for
                    // these two cases.
                    getProductFullDetails(24, Integer.parseInt(gcmId));
                    break;
                case "Category":
                    getProductFullDetails(23, Integer.parseInt(gcmId));
                    break;
            }
    }

    /**
     * Shows a non-cancelable rating dialog for an order. Send posts OrderId, RateValue and
     * CustomerFeedback, read from the dialog views at click time.
     */
    public void showOrderDialog(String OrderId) {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.RateOrder_st)
                .customView(R.layout.rate_us_dialog, true)
                .positiveText(R.string.Send_st)
                .negativeText(R.string.cancel_st)
                .positiveColor(Colors.colorBlack)
                .negativeColor(Colors.colorBlack)
                .titleGravity(GravityEnum.CENTER)
                .titleColorRes(R.color.white)
                .btnSelector(R.drawable.dialog_selecteor)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                          @Override
                          public void onPositive(MaterialDialog dialog) {
                              RequestBody body = null;
                              try {
                                  JSONObject jsonObject = new JSONObject();
                                  jsonObject.put("OrderId", OrderId);
                                  // The float rating is sent as text, so 4 stars becomes "4.0".
                                  jsonObject.put("RateValue", "" + ratingBar.getRating());
                                  jsonObject.put("CustomerFeedback", FeedBackEdit.getText().toString().trim());
                                  body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                              } catch (JSONException e) {
                              }
                              // The request is sent even when the JSON step above left the body
                              // null.
                              apiService.rateOrder(body).enqueue(new Callback<DataResponse>() {
                                  @Override
                                  public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                                      // Any HTTP response, including an error status, shows the
                                      // thank-you toast. Only a transport failure shows the error
                                      // toast.
                                      UtilityHelper.showToast(Master.this, getResources().getString(R.string.ThankyouforratingUs_st));
                                  }

                                  @Override
                                  public void onFailure(Call<DataResponse> call, Throwable t) {
                                      Toast.makeText(Master.this, getResources().getString(R.string.SomeWrong_st), Toast.LENGTH_SHORT).show();
                                  }
                              });

                          }
                      }
                ).build();
        // The window background and animation are set before show() so the first frame already
        // uses them.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rateUsColor)));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // The custom view is looked up after show(), and the shared fields are rebound to this
        // dialog's widgets for the Send callback.
        View v = dialog.getCustomView();
        if (v != null) {
            FeedBackEdit = v.findViewById(R.id.FeedBackEdit);
            ratingBar = v.findViewById(R.id.ratingBar);
            UtilityHelper.tintWidget(FeedBackEdit, Colors.colorWhite);
            RateUsContainer = v.findViewById(R.id.RateUsContainer);
            rateUsDesc = v.findViewById(R.id.rateUsDesc);
            rateUsDesc.setText(getResources().getString(R.string.rateUsDesc_st));
            // Tapping the container outside the editor drops focus and closes the keyboard.
            RateUsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedBackEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    //Find the currently focused view, so we can grab the correct window token from it.
                    View view = getCurrentFocus();
                    //If no view currently has focus, create a new one, just so we can grab a window token from it
                    if (view == null) {
                        view = new View(Master.this);
                    }
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });
        }
    }

    /**
     * Shows a non-cancelable message with a single OK button. Neither callback adds behaviour, so
     * the button only closes the dialog.
     */
    private void showSystemAdmainDialog(String title, String content) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .contentColor(Colors.colorBlack)
                .titleColor(Colors.colorBlack)
                .positiveColor(Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                    }
                })
                .cancelable(false)
                .show();
    }
    /**
     * Branch-rating variant of showOrderDialog. It remembers the branch id for the request,
     * prepends the push text to the description, vibrates for 750 ms, and asks any attached
     * MyPoints fragment to reload its data.
     */
    public void showRateUsDialog(String branchId, String content) {
        BranchId = branchId;
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.RateUs_st)
                .customView(R.layout.rate_us_dialog, true)
                .positiveText(R.string.Send_st)
                .negativeText(R.string.cancel_st)
                .positiveColor(Colors.colorBlack)
                .negativeColor(Colors.colorBlack)
                .titleGravity(GravityEnum.CENTER)
                .titleColorRes(R.color.white)
                .btnSelector(R.drawable.dialog_selecteor)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                          @Override
                          public void onPositive(MaterialDialog dialog) {
                              // The body is built from BranchId and the dialog views through
                              // setRateUsEntity.
                              RequestBody body = setRateUsEntity();

                              apiService.rateBranch(body).enqueue(new Callback<DataResponse>() {
                                  @Override
                                  public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                                      UtilityHelper.showToast(Master.this, getResources().getString(R.string.ThankyouforratingUs_st));
                                  }

                                  // Unlike the order dialog, a transport failure here is silent.
                                  @Override
                                  public void onFailure(Call<DataResponse> call, Throwable t) {

                                  }
                              });

                          }
                      }
                ).build();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.rateUsColor)));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(750);
        View v = dialog.getCustomView();
        if (v != null) {
            FeedBackEdit = v.findViewById(R.id.FeedBackEdit);
            ratingBar = v.findViewById(R.id.ratingBar);
            RateUsContainer = v.findViewById(R.id.RateUsContainer);
            rateUsDesc = v.findViewById(R.id.rateUsDesc);
            rateUsDesc.setText(content + "\n" + getResources().getString(R.string.rateUsDesc_st));
            RateUsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedBackEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    //Find the currently focused view, so we can grab the correct window token from it.
                    View view = getCurrentFocus();
                    //If no view currently has focus, create a new one, just so we can grab a window token from it
                    if (view == null) {
                        view = new View(Master.this);
                    }
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });
        }
        // Every MyPoints fragment currently attached is told to refetch its points after the
        // dialog opens.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null)
            for (Fragment fragment : fragments) {
                if (fragment instanceof MyPoints) {
                    MyPoints myPoints = (MyPoints) fragment;
                    myPoints.getMyPointsData();
                }
            }
    }

    /**
     * Builds the branch-rating JSON. The feedback key is "FeedBack" here, not the
     * "CustomerFeedback" used for orders. It returns null if a JSONException occurs.
     */
    private RequestBody setRateUsEntity() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("BranchId", BranchId);
            jsonObject.put("RateValue", "" + ratingBar.getRating());
            jsonObject.put("FeedBack", FeedBackEdit.getText().toString().trim());
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Reads the "Basket" entry from the local app store through an asynchronous callback. Only
     * GetApp_db acts; the other three callbacks are empty.
     */
    public void setBasketNumber() {

        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetCache_db(String key, String value, int messageCode) {

            }

            @Override
            public void GetApp_db(String key, String value, int messageCode) {
                // Only messageCode 0 with a non-null value is parsed. A null value hides the badge
                // and the icon, but only if a badge was created earlier; otherwise the icon keeps
                // its current visibility.
                if (value != null) {
                    if (messageCode == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            JSONArray itemsArray = jsonObject.getJSONArray("BasketItems");
                            // A non-empty JSON array first hides the old badge. The basket is then
                            // parsed a second time with Gson to sum quantities, for example
                            // quantities 1, 1 and 4 show "6".
                            if (itemsArray.length() > 0) {
                                numberBadge = 0;
                                if (badgeView != null) {
                                    badgeView.hide(false);
                                    badgeView.setVisibility(View.GONE);
                                    basket.setVisibility(View.GONE);
                                }
                                Type type = new TypeToken<Basket>() {
                                }.getType();
                                Basket items = GlobalConstants.gson.fromJson(value + "", type);
                                if (items.getBasketItems() != null) {
                                    if (items.getBasketItems().size() > 0) {
                                        for (int i = 0; i < items.getBasketItems().size(); i++)
                                            numberBadge = numberBadge + items.getBasketItems().get(i).getItemQuantity();
                                        badgeView = new BadgeView(getApplicationContext(), basket);
                                        badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                                        basket.setVisibility(View.VISIBLE);
                                        badgeView.setText(String.valueOf(numberBadge));
                                        badgeView.show(true);
                                        badgeView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                numberBadge = 0;
                                if (badgeView != null) {
                                    badgeView.hide(false);
                                    badgeView.setVisibility(View.GONE);
                                    basket.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }
                } else {
                    if (badgeView != null) {
                        badgeView.hide(false);
                        badgeView.setVisibility(View.GONE);
                        basket.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void SetApp_db(String key, int messageCode) {

            }

            @Override
            public void SetCache_db(String key, int messageCode) {

            }
        }, apiHelper.App, apiHelper.Cache);

    }

    /**
     * Runs only with a session token and a network connection. A 401 triggers a token refresh,
     * which calls this method again after a successful refresh. A successful body updates the
     * global canOrder and canOrderDesc and redraws the bell badge.
     */
    public void getUnreadNotificationNumber() {
        if (SessionToken != null)
            if (Connectivity.isConnected(getApplicationContext())) {
                Call<UnreadNotificationModel> unreadCall = apiService.getUnreadNotificationNumber();
                unreadCall.enqueue(new Callback<UnreadNotificationModel>() {
                    @Override
                    public void onResponse(Call<UnreadNotificationModel> call, Response<UnreadNotificationModel> response) {
                        if (response.code() == 401)
                            getNewAccessToken();
                        else if (response.body() != null) {
                            UnreadNotificationModel unreadNotificationModel = response.body();
                            if (unreadNotificationModel.getIsSucceeded()) {
                                // When ordering is closed, the server's window times are formatted
                                // into the canOrderDesc message shown elsewhere.
                                canOrder = unreadNotificationModel.getOrderPossibilityResult().getCanOrder();
                                if (!canOrder) {
                                    String FromDate = unreadNotificationModel.getOrderPossibilityResult().getFromDate();
                                    String ToDate = unreadNotificationModel.getOrderPossibilityResult().getToDate();
                                    if (FromDate != null && ToDate != null) {
                                        // Times arrive as "HH:mm" in 24-hour form. A
                                        // ParseException leaves canOrderDesc unchanged. With no
                                        // stored language the device's locale parses them.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", UserLanguage != null ? new Locale(UserLanguage) : Locale.getDefault());
                                        try {
                                            Date dateFrom = dateFormat.parse(FromDate);
                                            Date dateTo = dateFormat.parse(ToDate);
                                            Calendar calendarFrom = Calendar.getInstance();
                                            calendarFrom.setTime(dateFrom);
                                            Calendar calendarTo = Calendar.getInstance();
                                            calendarTo.setTime(dateTo);
                                            int hoursFrom = calendarFrom.get(Calendar.HOUR_OF_DAY);
                                            int hoursTo = calendarTo.get(Calendar.HOUR_OF_DAY);

                                            String minutesFrom = String.format(Locale.US, "%02d", calendarFrom.get(Calendar.MINUTE));
                                            String minutesTo = String.format(Locale.US, "%02d", calendarTo.get(Calendar.MINUTE));
                                            // Each end of the window is labelled Morning when its
                                            // hour is below 12 and Evening otherwise, while the
                                            // hour itself stays in 24-hour form. For example, from
                                            // "09:30" to "14:05" gives "9:30 Morning" and "14:05
                                            // Evening".
                                            if (hoursFrom >= 12 && hoursTo >= 12)
                                                canOrderDesc = getResources().getString(R.string.NotReceivingOrders_st, calendarFrom.get(Calendar.HOUR_OF_DAY) + ":" + minutesFrom + " " + getResources().getString(R.string.Evening_st), calendarTo.get(Calendar.HOUR_OF_DAY) + ":" + minutesTo + " " + getResources().getString(R.string.Evening_st));
                                            else if (hoursFrom < 12 && hoursTo < 12)
                                                canOrderDesc = getResources().getString(R.string.NotReceivingOrders_st, calendarFrom.get(Calendar.HOUR_OF_DAY) + ":" + minutesFrom + " " + getResources().getString(R.string.Morning_st), calendarTo.get(Calendar.HOUR_OF_DAY) + ":" + minutesTo + " " + getResources().getString(R.string.Morning_st));
                                            else if (hoursFrom < 12 && hoursTo >= 12)
                                                canOrderDesc = getResources().getString(R.string.NotReceivingOrders_st, calendarFrom.get(Calendar.HOUR_OF_DAY) + ":" + minutesFrom + " " + getResources().getString(R.string.Morning_st), calendarTo.get(Calendar.HOUR_OF_DAY) + ":" + minutesTo + " " + getResources().getString(R.string.Evening_st));
                                            else
                                                canOrderDesc = getResources().getString(R.string.NotReceivingOrders_st, calendarFrom.get(Calendar.HOUR_OF_DAY) + ":" + minutesFrom + " " + getResources().getString(R.string.Evening_st), calendarTo.get(Calendar.HOUR_OF_DAY) + ":" + minutesTo + " " + getResources().getString(R.string.Morning_st));

                                        } catch (ParseException e) {
                                        }
                                    }
                                }
                                // The old badge is hidden before the new count is applied, and a
                                // new badge is created only when the count is above 0.
                                numberNotification = 0;
                                if (badgeViewNotification != null) {
                                    badgeViewNotification.hide(false);
                                    badgeViewNotification.setVisibility(View.GONE);
                                }
                                numberNotification = unreadNotificationModel.getData();
                                if (numberNotification > 0) {
                                    badgeViewNotification = new BadgeView(getApplicationContext(), imgNotifications);
                                    badgeViewNotification.setText(String.valueOf(numberNotification));
                                    badgeViewNotification.show(true);
                                    badgeViewNotification.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Error codes 7 and 2 sign the user out. Any other code is
                                // ignored.
                                if (unreadNotificationModel.getErrors().get(0).getErrorCode() == 7)
                                    UtilityHelper.Logout(Master.this);
                                else if (unreadNotificationModel.getErrors().get(0).getErrorCode() == 2)
                                    UtilityHelper.Logout(Master.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UnreadNotificationModel> call, Throwable t) {
                    }
                });
            }
    }

    /**
     * Wraps the base context so ViewPump's interceptors apply to every view this activity
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Exchanges the session token for a new access token. A 401 or any other unsuccessful status
     * signs the user out. On success with data, the token is stored with the "bearer " prefix,
     * both in memory and in preferences, and the unread count is retried. A transport failure
     * leaves the old token in place.
     */
    private void getNewAccessToken() {
        Call<DataResponse> tokenCall = apiService.getNewAccessToken(GlobalConstants.SessionToken);
        tokenCall.enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                if (response.code() == 401)
                    UtilityHelper.Logout(Master.this);
                else if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getIsSucceeded())
                            if (response.body().getData() != null) {
                                AccessToken = "bearer " + response.body().getData();
                                UtilityHelper.putPref("AccessToken", AccessToken, Master.this);
                                getUnreadNotificationNumber();
                            }
                    }
                } else
                    UtilityHelper.Logout(Master.this);
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Loads an advertised category (23) or product (24) without authentication, behind a loading
     * dialog and the 10-second timeout runnable. Both callbacks remove that runnable first, so the
     * timeout only fires if neither arrives in time.
     */
    private void getProductFullDetails(int Type, int AdvertisementId) {
        Call<NotificationAdvertiseModel> notiAdsCall = RetrofitNoAuthentication.getClient().create(NotiAdsAPI.class).getProductAllData(Type, AdvertisementId);
        loading = Dialogs.initLoadingDialog(this);
        loading.show();
        handler.postDelayed(runnable, 10000);
        notiAdsCall.enqueue(new Callback<NotificationAdvertiseModel>() {
            @Override
            public void onResponse(Call<NotificationAdvertiseModel> call, Response<NotificationAdvertiseModel> response) {
                handler.removeCallbacks(runnable);
                if (loading != null)
                    loading.dismiss();
                // A null body or an unsuccessful result only closes the loading dialog.
                if (response.body() != null)
                    if (response.body().getIsSucceeded()) {
                        NotificationAdvertiseModel notificationAdvertiseModel = response.body();
                        if (Type == 23) { // category
                            if (notificationAdvertiseModel.getBrandModel() != null && notificationAdvertiseModel.getCategoryModel() != null) {
                                Intent intent = null;
                                // Categories that have subcategories open the subcategory screen;
                                // others open the item list directly. Both get the same extras.
                                if (notificationAdvertiseModel.getCategoryModel().getHasSubCategory())
                                    intent = new Intent(Master.this, SubCatigory.class);
                                else
                                    intent = new Intent(Master.this, ItemsListActivity.class);
                                intent.putExtra("Title", notificationAdvertiseModel.getCategoryModel().getName());
                                intent.putExtra("IsMostPopular", "False");
                                intent.putExtra("id", notificationAdvertiseModel.getCategoryModel().getId());
                                intent.putExtra("OpeningHours", notificationAdvertiseModel.getBrandModel().getOpeningHours());
                                intent.putExtra("IsOpen", notificationAdvertiseModel.getBrandModel().getIsOpen());
                                startActivity(intent);
                            }
                        } else if (Type == 24) { // product
                            if (notificationAdvertiseModel.getBrandModel() != null && notificationAdvertiseModel.getCategoryModel() != null && notificationAdvertiseModel.getProductItemModel() != null) {
                                // Wraps the single product in a one-element ProductsItems list and
                                // serialises it with Gson, so the pager receives the same list
                                // shape it uses elsewhere, opened at position 0.
                                Intent intent = new Intent(Master.this, AddToBasketPager.class);
                                List<ProductItems> productItemsList = new ArrayList<>();
                                ProductItems productItems = new ProductItems();
                                productItems.setCategoryId(notificationAdvertiseModel.getProductItemModel().getCategoryId());
                                productItems.setDescription(notificationAdvertiseModel.getProductItemModel().getDescription());
                                productItems.setHasOnlineOrdering(notificationAdvertiseModel.getProductItemModel().getHasOnlineOrdering());
                                productItems.setId(notificationAdvertiseModel.getProductItemModel().getId());
                                productItems.setName(notificationAdvertiseModel.getProductItemModel().getName());
                                productItems.setImageUrl(notificationAdvertiseModel.getProductItemModel().getUrl());
                                productItems.setProductItemPrices(notificationAdvertiseModel.getProductItemModel().getProductItemPriceModel());
                                productItemsList.add(productItems);

                                ProductsItems productsItems = new ProductsItems();
                                productsItems.setProductItems(productItemsList);
                                productsItems.setTotalNumberofResult(1);
                                productsItems.setIsSucceeded(true);
                                intent.putExtra("itemsObject", new Gson().toJson(productsItems));
                                intent.putExtra("position", 0);
                                intent.putExtra("CategoryName", notificationAdvertiseModel.getCategoryModel().getName());
                                intent.putExtra("IsOpen", notificationAdvertiseModel.getBrandModel().getIsOpen());
                                intent.putExtra("OpeningHours", notificationAdvertiseModel.getBrandModel().getOpeningHours());
                                intent.putExtra("categoryId", notificationAdvertiseModel.getCategoryModel().getId() + "");
                                startActivity(intent);
                            }
                        }
                    }
            }

            @Override
            public void onFailure(Call<NotificationAdvertiseModel> call, Throwable t) {
                handler.removeCallbacks(runnable);
                if (loading != null)
                    loading.dismiss();
                // Only an IOException, meaning a network problem, shows the not-connected dialog.
                // Other failures just close the loading dialog.
                if (t instanceof IOException) {
                    Dialogs.notConnectedDialog(Master.this, false);
                }
            }
        });

    }

    /**
     * Returning true marks the tapped item as selected. An id with no case still returns true and
     * loads nothing.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.navigation_home:
                loadFragByTag(FRAG_HOME);
                break;

            case R.id.navigation_week:
                loadFragByTag(FRAG_WEEK);
                break;

            case R.id.navigation_loyalty:
                loadFragByTag(FRAG_LOYALTY);
                break;

            case R.id.navigation_new:
                loadFragByTag(FRAG_NEW);
                break;

        }

        return true;
    }

    /**
     * Reuses the fragment already registered under the tag, or else builds a new one. The
     * transaction is not added to the back stack, so back() handles tab navigation itself.
     */
    private void loadFragByTag(String tag)
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if(fragment == null) {
            switch (tag) {
                case FRAG_HOME:
                    fragment = new HomeCategoriesWithSlider();
                    break;
                case FRAG_NEW:
                    fragment = HomeProducts.newInstance(getResources().getString(R.string.NewArrivals_st), 2);
                    break;
                case FRAG_WEEK:
                    // Both product tabs use the same fragment class and differ only in their title
                    // and integer argument.
                    fragment = HomeProducts.newInstance(getResources().getString(R.string.DealOfTheWeek_st), 4);
                    break;
                case FRAG_LOYALTY:
                    fragment = new MyPoints();
                    break;
            }
        }

            // replace removes whatever fragment fl_main currently holds before adding this one.
            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_main, fragment, tag)
                .commit();
    }

    /**
     * Called by HomeProducts after a quantity change, so the basket badge is recounted from the
     * local store.
     */
    @Override
    public void onClickQuantity() {
        setBasketNumber();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the checkout screen started from the basket icon. A successful result
        // reloads the home fragment.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK)
                 loadFragByTag(FRAG_HOME);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Back closes an open drawer first, then returns to the home tab from any other tab, and only
     * on the home tab leaves the screen.
     */
    public void back() {
        if (drawer != null)
            if (drawer.isDrawerOpen()) {
                drawer.closeDrawer();
                return;
            }
        if (R.id.navigation_home != navigationView.getSelectedItemId()) {
            // Selecting the item programmatically fires onNavigationItemSelected, which loads the
            // home fragment.
            navigationView.setSelectedItemId(R.id.navigation_home);
            return;
        }
        // Clears the static reference before finishing, then applies the slide-left transition.
        master = null;
        super.onBackPressed();
        Bungee.slideLeft(this);

    }

    private void showToastIfDevelopment() {
    }
}
