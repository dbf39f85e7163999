/*
 * Shows the signed-in user's loyalty point balance, point conversion rates and a paged history of
 * balance changes. After the view is created it builds the list header and, if a session token
 * exists, requests the loyalty summary and page 1 of the history at the same time. Each history
 * page has its creation, expiry and activation dates shifted to device local time before it is
 * handed to the adapter. loadMore appends later pages into the same list, guarded by
 * relatedLoading and currentPage. Returning from the reward wallet starts the fetch again, and
 * FromGallery tells the page-1 callback whether to open the rewards list afterwards.
 */
package com.torremex.www.altahoneh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.altahoneh.adapters.MyPointsAdapter;
import com.torremex.www.altahoneh.items.MyPointsItems;
import com.torremex.www.altahoneh.items.UserLoyaltyItems;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Connectivity;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The two Retrofit callbacks, the click listeners and loadMore all read and write the fields below
 * on the main thread, so these fields are the only link between the requests and the views.
 */
public class MyPoints extends Fragment {

    /**
     * Set in onAttach and used as the Context for resources, intents and dialogs; it stays null if
     * the host context is not an Activity.
     */
    private Activity activity;
    private ListView listview;
    private ProgressBar progressBar;
    private MyPointsAdapter adapter;
    /**
     * Holds the accumulated history: page 1 replaces it, and each later page is appended to its
     * list, which the adapter is also given.
     */
    private MyPointsItems items;
    /**
     * The last history page requested; it is reset to 1 whenever page 1 arrives with entries.
     */
    private int currentPage = 1;
    /**
     * The balance from the latest successful loyalty response; it is multiplied by the per-point
     * cash value.
     */
    public int userPoints;
    /**
     * True while a load-more request is in flight, and it stays true after an empty page so no
     * further pages are asked for.
     */
    private boolean relatedLoading;
    private CommonAPI apiService;
    /**
     * One callback instance is reused for every page-1 request, including the refreshes after the
     * reward wallet returns.
     */
    private GetResolver getResolver = new GetResolver();

    private TextView MyPointsNumber, pointPrice, pointPriceEarn, RedeemPrice, RedeemPriceEarn, RedeemedText, ExpiredText;
    private GetLoadMoreResolver getLoadMoreResolver = new GetLoadMoreResolver();
    private Button rewardsGalleryButton, rewardsButton;
    private ImageView logo;
    /**
     * Set only in onActivityResult and cleared by GetResolver after any page-1 response or
     * failure.
     */
    boolean FromGallery;
    private RelativeLayout pointSchemaLayout, bigRelative;

    /**
     * Null until the first loyalty response with a body; the gallery button checks it before
     * reading the balance.
     */
    private UserLoyaltyItems userLoyaltyItems;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_my_points, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skips all setup when the fragment is no longer attached to its activity.
        if (isAdded()) {

            apiService = RetrofitClient.getClient().create(CommonAPI.class);
            // Runs before the SessionToken check below, so that check sees whatever this call
            // leaves in GlobalConstants.
            UtilityHelper.getTokens(activity);
            initUI(view);
            // Without a session no request is made: the list shows only its header, and the header
            // buttons fade in.
            if (GlobalConstants.SessionToken == null) {
                listview.setAdapter(null);
                animateHeader();
            } else getMyPointsData();
        }
    }

    /**
     * Does nothing unless Dialogs.isConnectedDialog returns true. The loyalty summary and page 1
     * of the history are enqueued together and may arrive in either order. The loyalty callback
     * never hides the progress bar; the history response or a failure of either call hides it.
     */
    public void getMyPointsData() {
        if (Dialogs.isConnectedDialog(activity, true)) {
            progressBar.setVisibility(View.VISIBLE);

            apiService.getUserLoyaltyData().enqueue(new Callback<UserLoyaltyItems>() {
                @Override
                public void onResponse(Call<UserLoyaltyItems> call, Response<UserLoyaltyItems> response) {
                    if (response.body() != null) {
                        userLoyaltyItems = response.body();
                        if (userLoyaltyItems.getIsSucceeded()) {
                            // Both conversion objects must be present; otherwise, as with a null
                            // body or a failed result, the header texts keep their previous
                            // values.
                            if (userLoyaltyItems.getIsSucceeded() && userLoyaltyItems.getRedeemConvertionData() != null && userLoyaltyItems.getAddConvertionData() != null) {

                                userPoints = userLoyaltyItems.getBalance();

                                String pointsString = activity.getResources().getString(R.string.MyPoints2_st) + "  " + userPoints;
                                // The float cast forces decimal division: 1 cash unit per 100
                                // points gives 0.01 per point, so 2500 points round to 25.0. A
                                // zero point count gives Infinity or NaN here rather than an
                                // exception.
                                float valueInCurrency = (float) userLoyaltyItems.getRedeemConvertionData().getEquivalentCashAmountPerUnit() / userLoyaltyItems.getRedeemConvertionData().getNumberOfPoints();
                                String valueInCurrencyString = activity.getResources().getString(R.string.MyBalance_st) + " " + UtilityHelper.round(valueInCurrency * userPoints, 2) + " " + userLoyaltyItems.getCurrencyDisplayName();
                                MyPointsNumber.setText(pointsString);
                                RedeemedText.setText(String.valueOf(userLoyaltyItems.getRedeemedPoints()));
                                ExpiredText.setText(String.valueOf(userLoyaltyItems.getExpiredPoints()));


                                // %d needs integral values, and Locale.US keeps Latin digits
                                // whatever the device language is. The earn pair shows the cash
                                // amount beside the number of points it earns.
                                pointPrice.setText(String.format(Locale.US, "%d %s", userLoyaltyItems.getAddConvertionData().getEquivalentCashAmountPerUnit(), userLoyaltyItems.getCurrencyDisplayName()));
                                pointPriceEarn.setText(String.format(Locale.US, "%d %s", userLoyaltyItems.getAddConvertionData().getNumberOfPoints(), activity.getResources().getString(R.string.Points2_st)));

                                // The redeem pair uses the same layout for the redemption rate.
                                RedeemPrice.setText(String.format(Locale.US, "%d %s", userLoyaltyItems.getRedeemConvertionData().getEquivalentCashAmountPerUnit(), userLoyaltyItems.getCurrencyDisplayName()));
                                RedeemPriceEarn.setText(String.format(Locale.US, "%d %s", userLoyaltyItems.getRedeemConvertionData().getNumberOfPoints(), activity.getResources().getString(R.string.Points2_st)));

                            }
                        }
                    }

                }

                @Override
                public void onFailure(Call<UserLoyaltyItems> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                }
            });

            apiService.getUserBalanceHistory(1).enqueue(getResolver);
        }
    }

    private void initUI(View view) {
        listview = view.findViewById(R.id.listview);
        progressBar = view.findViewById(R.id.progressBar);
        // Tints the spinner with the accent colour by multiplying its drawable.
        progressBar.getIndeterminateDrawable().setColorFilter(UiConstants.Colors.colorAccent, PorterDuff.Mode.MULTIPLY);
        pointPrice = view.findViewById(R.id.pointPrice);
        pointPriceEarn = view.findViewById(R.id.pointPriceEarn);
        RedeemPrice = view.findViewById(R.id.RedeemPrice);
        RedeemPriceEarn = view.findViewById(R.id.RedeemPriceEarn);

        bigRelative = view.findViewById(R.id.bigRelative);
        ImageView bigBackground = view.findViewById(R.id.bigBackground);

        // The full-screen overlay opened from the point schema closes when it is tapped anywhere.
        bigRelative.setOnClickListener(v -> bigRelative.setVisibility(View.GONE));


        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated with no parent and added to the ListView, so it scrolls with the
        // history rows. It is added here, before any setAdapter call in this class. Its views are
        // looked up in viewHeader, not in the fragment layout.
        @SuppressLint("InflateParams") View viewHeader = inflater.inflate(R.layout.my_points_header, null, false);
        listview.addHeaderView(viewHeader);

        MyPointsNumber = viewHeader.findViewById(R.id.MyPointsNumber);
        RedeemedText = viewHeader.findViewById(R.id.RedeemedText);
        ExpiredText = viewHeader.findViewById(R.id.ExpiredText);

        rewardsGalleryButton = viewHeader.findViewById(R.id.rewardsGalleryButton);
        rewardsButton = viewHeader.findViewById(R.id.rewardsButton);
        logo = viewHeader.findViewById(R.id.logo);
        pointSchemaLayout = viewHeader.findViewById(R.id.pointSchemaLayout);

        // Arabic users get a separate overlay image; every other language gets the default one.
        if ("ar".equals(GlobalConstants.UserLanguage))
            Picasso.get().load(R.drawable.popup_ar).into(bigBackground);
        else Picasso.get().load(R.drawable.popup).into(bigBackground);

        // Guests get the sign-up dialog instead of the rewards list.
        rewardsButton.setOnClickListener(v -> {
            if (GlobalConstants.SessionToken == null) {
                Dialogs.signUpDialog(new WeakReference<>(activity));
            } else {
                Intent intent = new Intent(activity, RewardsListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        rewardsGalleryButton.setOnClickListener(v -> {
            if (GlobalConstants.SessionToken == null) {
                Dialogs.signUpDialog(new WeakReference<>(activity));
            } else if (userLoyaltyItems != null) {
                Intent intent = new Intent(activity, RewardWallet.class);
                // userLoyaltyItems is set only by a loyalty response, so the tap does nothing
                // until that response has arrived.
                intent.putExtra("CurrentPoints", userLoyaltyItems.getBalance());
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Request code 2 is matched in onActivityResult.
                startActivityForResult(intent, 2);
            }
        });

        bigRelative.requestLayout();

        // For signed-in users a tap on the point schema shows the overlay that the bigRelative
        // listener hides again.
        pointSchemaLayout.setOnClickListener(v -> {
            if (GlobalConstants.SessionToken == null) {
                Dialogs.signUpDialog(new WeakReference<>(activity));
            } else {
                bigRelative.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 matches the startActivityForResult call on the gallery button. RESULT_OK
        // refreshes and then opens the rewards list; RewardWallet.RESULT_REFRESH only refreshes.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // Read by GetResolver once page 1 comes back, which then opens the rewards list.
                FromGallery = true;
                getMyPointsData();
            } else if (resultCode == RewardWallet.RESULT_REFRESH) {
                FromGallery = false;
                getMyPointsData();
            }

        }
    }

    /**
     * Rewrites each entry's creation date in place and returns the same object. For example, a "T"
     * separator is replaced with a space and the value is parsed with hours 1 to 24 in the device
     * zone. The device's current UTC offset is then added, for example 10,800,000 ms at UTC+3;
     * this offset is the one in effect now, not at the entry's time. The millisecond value goes to
     * UtilityHelper.convertDate as a string, with a 12-hour pattern that has an AM/PM marker.
     */
    private MyPointsItems setCorrectTimeZone(MyPointsItems items) {
        String formattedDate = "";
        String inputPattern = "yyyy-MM-dd kk:mm:ss";

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.getDefault());
        TimeZone tz = TimeZone.getDefault();

        Date now = new Date();
        long time;

        String value = "";
        if (items.getUserBalanceHistoryModel() != null && !(items.getUserBalanceHistoryModel().size() <= 0)) {

            for (int i = 0; i < items.getUserBalanceHistoryModel().size(); i++) {
                value = items.getUserBalanceHistoryModel().get(i).getCreationDate();
                value = value.replace("T", " ");
                try {
                    Date date = inputFormat.parse(value.trim());
                    time = date.getTime();
                    // shift by the device's current UTC offset, half hours included
                    time = time + tz.getOffset(now.getTime());
                } catch (ParseException e) {
                    // An unparseable date is shown as the current time rather than stopping the
                    // loop.
                    time = System.currentTimeMillis();
                }

                formattedDate = UtilityHelper.convertDate(String.valueOf(time), "yyyy-MM-dd hh:mm aa");

                items.getUserBalanceHistoryModel().get(i).setCreationDate(formattedDate);

            }
        }

        return items;
    }

    /**
     * Same conversion for activation dates; entries without one are left as they are.
     */
    private MyPointsItems setCorrectActivatedTimeZone(MyPointsItems items) {
        String formattedDate = "";
        String inputPattern = "yyyy-MM-dd kk:mm:ss";

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.getDefault());
        TimeZone tz = TimeZone.getDefault();

        Date now = new Date();
        long time;

        String value = "";
        if (items.getUserBalanceHistoryModel() != null && !(items.getUserBalanceHistoryModel().size() <= 0)) {

            for (int i = 0; i < items.getUserBalanceHistoryModel().size(); i++) {
                if (items.getUserBalanceHistoryModel().get(i).getActivationDate() != null) {

                    value = items.getUserBalanceHistoryModel().get(i).getActivationDate();
                    value = value.replace("T", " ");
                    try {
                        Date date = inputFormat.parse(value.trim());
                        time = date.getTime();
                        time = time + tz.getOffset(now.getTime());
                    } catch (ParseException e) {
                        time = System.currentTimeMillis();
                    }

                    formattedDate = UtilityHelper.convertDate(String.valueOf(time), "yyyy-MM-dd hh:mm aa");

                    items.getUserBalanceHistoryModel().get(i).setActivationDate(formattedDate);
                }
            }
        }

        return items;
    }

    /**
     * Same conversion for expiry dates; entries without one are left as they are.
     */
    private MyPointsItems setCorrectExpiredTimeZone(MyPointsItems items) {
        String formattedDate = "";
        String inputPattern = "yyyy-MM-dd kk:mm:ss";

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.getDefault());
        TimeZone tz = TimeZone.getDefault();

        Date now = new Date();
        long time;

        String value = "";
        if (items.getUserBalanceHistoryModel() != null && !(items.getUserBalanceHistoryModel().size() <= 0)) {

            for (int i = 0; i < items.getUserBalanceHistoryModel().size(); i++) {
                if (items.getUserBalanceHistoryModel().get(i).getExpiryDate() != null) {

                    value = items.getUserBalanceHistoryModel().get(i).getExpiryDate();
                    value = value.replace("T", " ");
                    try {
                        Date date = inputFormat.parse(value.trim());
                        time = date.getTime();
                        time = time + tz.getOffset(now.getTime());
                    } catch (ParseException e) {
                        time = System.currentTimeMillis();
                    }

                    formattedDate = UtilityHelper.convertDate(String.valueOf(time), "yyyy-MM-dd hh:mm aa");

                    items.getUserBalanceHistoryModel().get(i).setExpiryDate(formattedDate);
                }
            }
        }

        return items;
    }

    /**
     * Handles page 1 for both the first load and every refresh, replacing the whole history.
     */
    private class GetResolver implements Callback<MyPointsItems> {

        @Override
        public void onResponse(Call<MyPointsItems> call, Response<MyPointsItems> response) {
            progressBar.setVisibility(View.GONE);

            if (response.body() != null) {
                items = response.body();
                if (items.getIsSucceeded()) {
                    if (!(items.getUserBalanceHistoryModel() == null || items.getUserBalanceHistoryModel().size() <= 0)) {

                        // The three conversions run once per page. A converted string no longer
                        // matches the input pattern, so converting it a second time would fall
                        // back to the current time.
                        items = setCorrectTimeZone(items);
                        items = setCorrectExpiredTimeZone(items);
                        items = setCorrectActivatedTimeZone(items);

                        // The list starts again from page 1, and so does paging.
                        currentPage = 1;
                        relatedLoading = false;
                        setAdapterList();

                        // Reached only after a RESULT_OK from the reward wallet, so the rewards
                        // list opens after the points are refreshed.
                        if (FromGallery) {
                            Intent intent = new Intent(activity, RewardsListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        }

                    } else {
                        // An empty or missing history leaves only the header, which is then
                        // animated in.
                        listview.setAdapter(null);
                        animateHeader();
                    }
                }
            }

            // Cleared on every response so that an earlier gallery return cannot open the rewards
            // list during a later refresh.
            FromGallery = false;

        }

        @Override
        public void onFailure(Call<MyPointsItems> call, Throwable t) {
            FromGallery = false;
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Fades in the logo, the point schema and both reward buttons, each 500 ms after it is posted.
     * It runs when the list is left empty and when the adapter is first created.
     */
    private void animateHeader() {
        logo.postDelayed(() -> {
            logo.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).playOn(logo);
        }, 500);

        pointSchemaLayout.postDelayed(() -> {
            pointSchemaLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInDown).playOn(pointSchemaLayout);
        }, 500);

        rewardsGalleryButton.postDelayed(() -> {
            rewardsGalleryButton.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInRight).playOn(rewardsGalleryButton);
        }, 500);
        rewardsButton.postDelayed(() -> {
            rewardsButton.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInLeft).playOn(rewardsButton);
        }, 500);

    }

    /**
     * The first call builds the adapter and gives it this fragment; later calls pass the current
     * list to restart.
     */
    private void setAdapterList() {
        if (adapter == null) {
            adapter = new MyPointsAdapter(activity, R.layout.my_points_history_items, items.getUserBalanceHistoryModel(), this);
            listview.setAdapter(adapter);
            animateHeader();
        } else adapter.restart(items.getUserBalanceHistoryModel());
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Fetches the next history page. The relatedLoading flag blocks a second request while one is
     * in flight. The flag is cleared when a page arrives with at least one entry, so an empty page
     * stops further paging; a page not sent or not received is asked for again on the next call.
     */
    public void loadMore() {
        if (relatedLoading) return;
        relatedLoading = true;

        // Incremented before the request so currentPage always names the page being fetched: after
        // page 1, the next call asks for page 2.
        ++currentPage;

        if (Connectivity.isConnected(activity)) {
            progressBar.setVisibility(View.VISIBLE);

            apiService.getUserBalanceHistory(currentPage).enqueue(getLoadMoreResolver);
        } else {
            // When offline, the counter and the flag are rolled back so the same page is asked for
            // on the next call.
            --currentPage;
            relatedLoading = false;
        }

    }

    /**
     * Handles pages after the first by appending them to the history that page 1 built.
     */
    private class GetLoadMoreResolver implements Callback<MyPointsItems> {

        @Override
        public void onResponse(Call<MyPointsItems> call, Response<MyPointsItems> response) {
            if (response.body() != null) {

                MyPointsItems pageItems = response.body();
                if (pageItems.getIsSucceeded()) {
                    // A null body or an unsuccessful result also leaves relatedLoading true, so
                    // these stop paging just as an empty page does.
                    if (pageItems.getUserBalanceHistoryModel() != null && pageItems.getUserBalanceHistoryModel().size() >= 1) {

                        relatedLoading = false;

                        pageItems = setCorrectTimeZone(pageItems);
                        pageItems = setCorrectExpiredTimeZone(pageItems);
                        pageItems = setCorrectActivatedTimeZone(pageItems);

                        // Only the freshly converted page is appended; rows already in the list
                        // keep their formatted dates.
                        items.getUserBalanceHistoryModel().addAll(pageItems.getUserBalanceHistoryModel());

                        setAdapterList();
                    } else relatedLoading = true;
                }
            }
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onFailure(Call<MyPointsItems> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            // Undoes the increment from loadMore so that the failed page is requested again.
            --currentPage;
            relatedLoading = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity host is stored; any other context leaves activity null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }
}
