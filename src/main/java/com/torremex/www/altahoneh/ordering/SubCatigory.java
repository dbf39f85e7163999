/*
 * Hosts either a brand home screen or a sub-category list in one container, chosen from intent
 * extras, under a toolbar with a back arrow and a basket icon. onCreate reads the extras before
 * building the UI, because the title and the fragment choice depend on them. The fragment is added
 * only when there is no saved state, so after recreation the fragment manager restores it. Each
 * onResume recounts the basket badge through GlobalConstants.db.GetApp with a callback. Opening
 * checkout needs a session token; without one, the sign-up dialog is shown.
 */
package com.torremex.www.altahoneh.ordering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.altahoneh.BaseActivity;
import com.torremex.www.altahoneh.Master;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.database.DataBaseAble;
import com.torremex.www.altahoneh.home.HomeWithItems;
import com.torremex.www.altahoneh.items.Basket;
import com.torremex.www.altahoneh.products.SubFragment;
import com.torremex.www.altahoneh.utils.BadgeView;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCatigory extends BaseActivity {

    private String Title;
    /**
     * id is used only for the sub-category fragment, brandId only for the brand home screen;
     * numberBadge holds the summed unit count shown on the badge.
     */
    private int id, numberBadge = 0 ,brandId;
    private String brandName;
    private boolean isSubHome;
    private ImageView basket;
    private BadgeView badgeView;
    private ApiHelper apiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created first because setBasketNumber passes its App and Cache to the database read.
        apiHelper = new ApiHelper(this);
        getIntentData();
        UtilityHelper.getTokens(this);
        initUI();
        // commitNow adds the fragment synchronously, so it is in place before onCreate returns.
        if (savedInstanceState == null) {
            if(isSubHome)
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, HomeWithItems.newInstance(brandName, brandId))
                        .commitNow();
            else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, SubFragment.newInstance(id))
                        .commitNow();
            }
        }
    }


    private void initUI() {
        // route uncaught exceptions to the custom handler for debugging
        Thread.setDefaultUncaughtExceptionHandler(
                new CustomExceptionHandler(getApplicationContext(),
                        SubCatigory.class, "SubCatigory"));

        // to replace default view to new one
        setContentView(R.layout.sub_dining);

        initControls();
        initDrawableMenu();
        // The arrow icon matches the navigation click, which only finishes this activity.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), 0, Title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobalConstants.SessionToken != null){
                    Intent intent = new Intent(SubCatigory.this, CheckOutOrder.class);
                    // Request code 1; onActivityResult only calls super, so any basket change made
                    // in checkout shows up through the onResume recount.
                    startActivityForResult(intent,1);
                }else {
                    Dialogs.signUpDialog(new WeakReference<Activity>(SubCatigory.this));
                }
            }
        });
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        basket = findViewById(R.id.basket);
        basket.setVisibility(View.VISIBLE);
    }

    private void getIntentData() {


        final Intent intent = getIntent();
        // With no extras, the defaults stay: a null title, id 0 and isSubHome false, which selects
        // the sub-category fragment.
        if (intent.getExtras() != null) {

            Title = intent.getExtras().getString("Title");
            id = intent.getExtras().getInt("id");

            if(intent.hasExtra("isSubHome"))
                isSubHome = intent.getExtras().getBoolean("isSubHome");

            // brandId is read only when brandName is present, so it stays 0 otherwise.
            if(intent.hasExtra("brandName")){
                brandName = intent.getExtras().getString("brandName");
                brandId = intent.getExtras().getInt("brandId");
            }

        }
    }

    public  void setBasketNumber() {
        // Message code 0 is the only code the callback acts on; other codes change nothing.
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void SetApp_db(String key, int messageCode) {

            }

            @Override
            public void SetCache_db(String key, int messageCode) {

            }

            @Override
            public void GetApp_db(String key, String value, int messageCode) {
                // A value without a BasketItems array throws a JSONException, which is caught and
                // ignored, leaving the badge as it was.
                try {
                    if (value != null) {
                        if (messageCode == 0) {
                            JSONObject jsonObject = new JSONObject(value);
                            JSONArray jsonArray = jsonObject.getJSONArray("BasketItems");
                            if (jsonArray.length() > 0) {
                                // The count restarts at 0, and any old badge is hidden before the
                                // new one is built.
                                numberBadge =0;
                                if (badgeView != null) {
                                    badgeView.hide(false);
                                    badgeView.setVisibility(View.GONE);
                                }

                                Type type = new TypeToken<Basket>() {}.getType();
                                Basket basket = GlobalConstants.gson.fromJson(value + "", type);
                                if(basket.getBasketItems()!= null && basket.getBasketItems().size() > 0){
                                    for (int i = 0 ;i<basket.getBasketItems().size();i++){
                                        // Units are summed, not entries; for example, two items
                                        // with quantities 2 and 3 show a badge of 5.
                                        numberBadge = numberBadge + basket.getBasketItems().get(i).getItemQuantity();
                                    }
                                    // A new badge is attached to the basket icon on every recount;
                                    // the earlier one was hidden above.
                                    badgeView = new BadgeView(getApplicationContext(), SubCatigory.this.basket);
                                    badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                                    SubCatigory.this.basket.setVisibility(View.VISIBLE);
                                    badgeView.setText(String.valueOf(numberBadge));
                                    badgeView.show(true);
                                    badgeView.setVisibility(View.VISIBLE);
                                }

                            } else {
                                numberBadge = 0;
                                if (badgeView != null) {
                                    badgeView.hide(false);
                                    badgeView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        if (badgeView != null) {
                            badgeView.hide(false);
                            badgeView.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void GetCache_db(String key, String value, int messageCode) {

            }
        }, apiHelper.App, apiHelper.Cache);

    }


    @Override
    protected void onResume() {
        super.onResume();
        setBasketNumber();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is applied after the default back handling has started finishing the
        // activity.
        Bungee.slideLeft(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void homeIconClick(View view) {
        Intent intent = new Intent(SubCatigory.this, Master.class);
        // CLEAR_TOP brings an existing Master to the front, and finish also closes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
