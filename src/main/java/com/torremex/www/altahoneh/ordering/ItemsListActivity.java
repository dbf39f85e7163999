/*
 * Hosts a ProductsFragment for one category, with the category id and title taken from intent
 * extras, under a toolbar that has a basket icon and a count badge. onCreate reads the extras
 * before building the UI because both the toolbar title and the fragment need them. The badge
 * total is recomputed from the locally stored basket JSON in onResume and whenever the fragment
 * reports a quantity change through onClickQuantity. Tapping the basket opens CheckOutOrder when a
 * session token exists and a sign-up dialog otherwise.
 */
package com.torremex.www.altahoneh.ordering;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.altahoneh.BaseActivity;
import com.torremex.www.altahoneh.Master;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.database.DataBaseAble;
import com.torremex.www.altahoneh.items.Basket;
import com.torremex.www.altahoneh.products.ProductsFragment;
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

public class ItemsListActivity extends BaseActivity implements ProductsFragment.OnFragmentInteractionListener{

    private String Title;
    private int id;
    private ImageView basket;
    /**
     * On every non-empty recount the previous badge is hidden and this field is replaced by a new
     * BadgeView.
     */
    private BadgeView badgeView;
    /**
     * Sum of item quantities shown on the badge; reset to 0 before each recount.
     */
    private int numberBadge = 0;
    private ApiHelper apiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because setBasketNumber passes its App and Cache handles to the database
        // read.
        apiHelper = new ApiHelper(ItemsListActivity.this);
        getIntentData();
        UtilityHelper.getTokens(ItemsListActivity.this);
        initUI();
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation. commitNow runs the transaction before onCreate continues.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    ProductsFragment.newInstance(id,Title)).commitNow();
        }
    }

    private void initUI(){
        // Installs the process-wide default handler for uncaught exceptions on every thread, not
        // only this screen's.
        Thread.setDefaultUncaughtExceptionHandler(
                new CustomExceptionHandler(getApplicationContext(), ItemsListActivity.class
                        , "ItemsListActivity"));
        setContentView(R.layout.activity_items_list);
        // Controls are looked up right after setContentView, so toolbar and basket are set before
        // the toolbar setup and the click handlers use them.
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), 0, Title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        basket.setVisibility(View.VISIBLE);
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a session token the sign-up dialog is shown; with one, CheckOutOrder is
                // started with request code 1.
                if (GlobalConstants.SessionToken == null) {
                    Dialogs.signUpDialog(new WeakReference<>(ItemsListActivity.this));
                } else {
                    Intent myIntent = new Intent(ItemsListActivity.this, CheckOutOrder.class);
                    startActivityForResult(myIntent,1);
                }
            }
        });
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        basket = findViewById(R.id.basket);
    }

    private void getIntentData() {
        final Intent intent = getIntent();
        // Without extras, Title stays null and id stays 0. getInt also returns 0 when the id extra
        // is missing or is not an int.
        if (intent.getExtras() != null) {
            Title = intent.getExtras().getString("Title");
            id = intent.getExtras().getInt("id");

        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Recounting here picks up basket changes made on screens opened from this one, such as
        // checkout.
        setBasketNumber();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void setBasketNumber(){
        // Reads the value stored under the key Basket with request code 0. The result arrives in
        // GetApp_db; the other three callbacks are empty because this read does not use them.
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String key, String data, int requestCode) {
                if (data != null) {
                    if (requestCode == 0) {
                        // A JSONException, such as when BasketItems is absent, is caught and
                        // leaves the badge as it was.
                        try {
                            // The JSON is parsed twice: once with org.json to test whether
                            // BasketItems is empty, then with Gson into a Basket to sum the
                            // quantities.
                            JSONObject basketJson = new JSONObject(data);
                            JSONArray jsonArray = basketJson.getJSONArray("BasketItems");
                            if (jsonArray.length() > 0) {
                                // The old badge is hidden before a new one is attached to the
                                // basket icon, so only the newest badge stays visible.
                                numberBadge = 0;
                                if (badgeView != null) {
                                    badgeView.hide(false);
                                    badgeView.setVisibility(View.GONE);
                                }
                                if (jsonArray.length() > 0) {
                                    Type type = new TypeToken<Basket>() {
                                    }.getType();
                                    Basket basketData = GlobalConstants.gson.fromJson("" + data, type);
                                    if (basketData.getBasketItems() != null && basketData.getBasketItems().size() > 0) {
                                        for (int i = 0; i < basketData.getBasketItems().size(); i++) {
                                            // Counts units, not lines: a basket with quantities 2
                                            // and 3 shows 5.
                                            numberBadge = numberBadge + basketData.getBasketItems().get(i).getItemQuantity();
                                        }
                                    }
                                    badgeView = new BadgeView(getApplicationContext(),
                                            basket);
                                    badgeView.setText(String.valueOf(numberBadge));
                                    badgeView.show(true);
                                    badgeView.setVisibility(View.VISIBLE);

                                }
                            } else {
                                // An empty BasketItems array hides the badge, as a null stored
                                // value does below.
                                numberBadge = 0;
                                if (badgeView != null) {
                                    badgeView.hide(false);
                                    badgeView.setVisibility(View.GONE);
                                }
                            }

                        } catch (JSONException e) {
                        }
                    }
                } else {
                    if (badgeView != null) {
                        badgeView.hide(false);
                        badgeView.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void GetCache_db(String key, String data, int requestCode) {
            }

            @Override
            public void SetCache_db(String key, int requestCode) {
            }

            @Override
            public void SetApp_db(String key, int requestCode) {
            }
        }, apiHelper.App, apiHelper.Cache);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide transition is applied after super has finished the activity.
        Bungee.slideLeft(ItemsListActivity.this);

    }

    @Override
    public void onClickQuantity() {
        // Called by ProductsFragment when a quantity changes, so the badge follows the basket
        // immediately.
        setBasketNumber();
    }

    public void homeIconClick(View v) {
        Intent myIntent = new Intent(this, Master.class);
        // CLEAR_TOP finishes the activities above an existing Master instance in the task so that
        // Master is shown; this screen also finishes itself.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
