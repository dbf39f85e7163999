/*
 * Shows the signed-in user's notifications in a list fetched 15 rows per page through
 * CommonAPI.getUserNotifications. onCreate builds the views and requests the first page. Its
 * response fills items, rewrites each row's creation date to local time with setCorrectTimeZone,
 * and binds the list through setAdapterList; an empty page shows an animated empty state instead.
 * loadMore fetches later pages into the same items list, guarded by relatedLoading and the page
 * counter. Tapping a row marks it read, locally and on the server, and for the trigger types it
 * knows opens the matching screen.
 */
package com.torremex.www.altahoneh;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.altahoneh.adapters.NotificationAdapter;
import com.torremex.www.altahoneh.items.DefaultResponse;
import com.torremex.www.altahoneh.items.NotificationItems;
import com.torremex.www.altahoneh.ordering.OrderDetails;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Notifications extends BaseBlackActivity implements AdapterView.OnItemClickListener {
    private NotificationAdapter adapter;
    private ListView listView;

    private ProgressBar progressBar;
    /**
     * Holds the first page's response; later pages are appended to its list, and onItemClick
     * positions index into that list.
     */
    private NotificationItems items;
    //more items
    private NotificationItems newleyItems;

    private RelativeLayout circle;
    private View NetworkLayout;
    private ImageView NetworkImage;
    private TextView stateText, stateDescText;
    private CommonAPI apiService;
    /**
     * Page number of the last page requested, starting at 1.
     */
    private int page = 1;
    /**
     * True while a loadMore request is in flight, and left true once a page comes back empty,
     * which stops further paging.
     */
    private boolean relatedLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service has to exist before getData, which uses it at the end of onCreate.
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        initUI();
        // getData requests nothing unless GlobalConstants.SessionToken is non-null, and it is
        // called after this.
        UtilityHelper.getTokens(this);
        listView.setOnItemClickListener(this);
        getData();
    }

    private void getData() {
        // With no session token, or when the connectivity check fails, nothing is requested and
        // neither the list nor the empty state appears.
        if (GlobalConstants.SessionToken != null && Dialogs.isConnectedDialog(this, false)) {
            progressBar.setVisibility(View.VISIBLE);
            apiService.getUserNotifications(page, 15).enqueue(new Callback<NotificationItems>() {
                @Override
                public void onResponse(Call<NotificationItems> call, Response<NotificationItems> response) {
                    progressBar.setVisibility(View.GONE);
                    // A null body, for example on an error status, only hides the spinner and
                    // leaves the screen blank.
                    if (response.body() != null) {
                        items = response.body();
                        if (items.getNotificationList() != null && items.getNotificationList().size() > 0) {
                            // Starting at 0 converts every row of this first page.
                            setCorrectTimeZone(0);
                            setAdapterList();
                        } else {
                            // Reached for a missing list as well as an empty one.
                            setUpEmptyItemsLayout();
                        }
                    }
                }

                @Override
                public void onFailure(Call<NotificationItems> call, Throwable t) {
                    // A failure only hides the spinner; there is no retry and no message.
                    progressBar.setVisibility(View.GONE);
                }

            });
        }
    }

    private void setAdapterList() {
        // The adapter is built once, on the first page with rows, and the slide-in animation plays
        // only then; later calls hand the grown list to restart.
        if (adapter == null) {
            adapter = new NotificationAdapter(this, R.layout.notification_item, items.getNotificationList(), this);
            listView.setAdapter(adapter);
            YoYo.with(Techniques.SlideInUp).playOn(listView);
        } else
            adapter.restart(items.getNotificationList());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is marked read before any navigation, so it shows as read on return; a type
        // missing from the switch, such as 7, is only marked read.
        sendReadNotification(position);

        switch (items.getNotificationList().get(position).getTriggerTypeId()) {
            case 1:
            case 2:
                Intent intent = new Intent(this, Master.class);
                // REORDER_TO_FRONT brings an existing instance of the target activity forward
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                return;
            case 3:
            case 4:
            case 5:
            case 6:
                Intent rewards = new Intent(this, RewardsListActivity.class);
                rewards.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(rewards);
                return;
            case 11:
            case 12:
            case 13:
            case 16:
                Intent intentADs = new Intent(this, OrderDetails.class);
                // The trigger id is passed as a String extra named Id, made by concatenation with
                // an empty string.
                intentADs.putExtra("Id", "" + items.getNotificationList().get(position).getTriggerId());
                intentADs.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intentADs);
                return;
        }
    }

    private void initUI() {
        // Installed first, so an exception thrown during the rest of setup reaches this handler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), Notifications.class, "Notifications"));
        setContentView(R.layout.activity_notifications);
        // Must follow setContentView, because findViewById looks views up in the inflated layout.
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.Notifications_st, null);

        // The toolbar here is the one assigned in initControls; its navigation button, set to the
        // arrow state above, closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Notifications.this.finish();
            }
        });
        // Tints the spinner with the accent color; MULTIPLY combines that color with the
        // drawable's own pixels.
        progressBar.getIndeterminateDrawable().setColorFilter(UiConstants.Colors.colorAccent, PorterDuff.Mode.MULTIPLY);
    }

    private void initControls() {
        // toolbar is not declared in this class; it has to be assigned here before initUI uses it.
        toolbar = findViewById(R.id.toolbar);
        listView = findViewById(R.id.notificationlistview);
        progressBar = findViewById(R.id.progressBar);

        NetworkLayout = findViewById(R.id.NetworkLayout);
        circle = findViewById(R.id.circle);
        NetworkImage = findViewById(R.id.NetworkImage);
        stateText = findViewById(R.id.stateText);
        stateDescText = findViewById(R.id.stateDescText);
    }

    /**
     * Public, so it can be called from outside this class; a call made while relatedLoading is set
     * returns at once, so requests never overlap.
     */
    public void loadMore() {
        if (relatedLoading)
            return;
        relatedLoading = true;
        // The page is advanced before the request; a failed request steps it back for a retry.
        page++;
        progressBar.setVisibility(View.VISIBLE);
        apiService.getUserNotifications(page, 15).enqueue(new Callback<NotificationItems>() {
            @Override
            public void onResponse(Call<NotificationItems> call, Response<NotificationItems> response) {
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    newleyItems = response.body();
                    // A response that is not succeeded leaves relatedLoading true, so later calls
                    // return at once.
                    if (newleyItems.getIsSucceeded()) {
                        if (newleyItems.getNotificationList() != null && newleyItems.getNotificationList().size() >= 1) {
                            relatedLoading = false;
                            // New rows are appended to the existing list, and only they are
                            // time-shifted.
                            items.getNotificationList().addAll(newleyItems.getNotificationList());
                            // With 15 rows shown and 15 new ones added, size is 30 and the shift
                            // starts at index 30 - 15 = 15, so rows 0 to 14, already converted,
                            // are not shifted again.
                            setCorrectTimeZone(items.getNotificationList().size() - newleyItems.getNotificationList().size());
                            setAdapterList();
                        } else
                            relatedLoading = true;
                    }
                }
            }

            @Override
            public void onFailure(Call<NotificationItems> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                page--;
                // Clearing the flag lets the next call request the same page again.
                relatedLoading = false;
            }
        });
    }

    /**
     * The row is updated in memory first and the list is redrawn without waiting for the reply;
     * both callbacks are empty, so the server's answer never changes the screen.
     */
    private void sendReadNotification(final int position) {
        items.getNotificationList().get(position).setIsReaded(true);
        apiService.updateNotificationStatus("" + items.getNotificationList().get(position).getId()).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
            }
        });
        // The adapter exists here, because a row can only be tapped after setAdapterList has
        // created it.
        adapter.restart(items.getNotificationList());
    }

    /**
     * Rewrites each creation date from position {@code from} on, in place, to device local time.
     */
    private void setCorrectTimeZone(int from) {
        // The formatter parses in the device's default zone; kk is SimpleDateFormat's 1 to 24 hour
        // field.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone tz = TimeZone.getDefault();
        // A single instant is used for every row's offset, so all rows get the same shift.
        Date now = new Date();

        if (items.getNotificationList() != null && items.getNotificationList().size() > 0) {
            for (int i = from; i < items.getNotificationList().size(); i++) {
                // The server's T separator becomes a space so the string matches the pattern.
                String creationTime = items.getNotificationList().get(i).getCreationDate().replace("T", " ");
                long time;
                try {
                    time = sdf.parse(creationTime.trim()).getTime();
                    // The whole offset, so a +5:30 zone moves the time by 5 hours 30 minutes.
                    time += tz.getOffset(now.getTime());
                } catch (ParseException e) {
                    // An unparseable date is replaced by the current time, so the row still shows
                    // a value.
                    time = System.currentTimeMillis();
                }
                // This overwrites the stored string, so each row is shifted once only.
                creationTime = UtilityHelper.convertDate(String.valueOf(time), "yyyy-MM-dd kk:mm:ss");
                items.getNotificationList().get(i).setCreationDate(creationTime);
            }
        }
    }

    private void setUpEmptyItemsLayout() {
        // The reveal is staggered: the circle after 250 ms, the image after 750 ms and both texts
        // after 1000 ms, each delay counted from this call.
        NetworkLayout.setVisibility(View.VISIBLE);
        NetworkImage.setBackgroundResource(R.drawable.no_notifications);
        stateText.setText(getResources().getString(R.string.Notifications_st));
        stateDescText.setText(getResources().getString(R.string.NotificationEmpty_st));
        circle.postDelayed(new Runnable() {
            @Override
            public void run() {
                circle.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(circle);
            }
        }, 250);
        NetworkImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(NetworkImage);
            }
        }, 750);
        stateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateText);
            }
        }, 1000);
        stateDescText.postDelayed(new Runnable() {
            @Override
            public void run() {
                stateDescText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(stateDescText);
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide transition is requested after super.onBackPressed has handled the back press.
        Bungee.slideLeft(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
