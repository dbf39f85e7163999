/*
 * Shows a swipeable pager of products from one category, opened at the product the user tapped,
 * with a basket icon whose badge counts the units in the locally stored basket. onCreate reads the
 * product list, start position and category name from the launching intent, builds the views, then
 * hands the list to the pager adapter. The badge is recomputed from the app database on every
 * resume. When the basket has items, setBasketNumber(true) plays a fly-to-basket animation whose
 * last step closes the activity. Tapping the basket opens checkout only when a session token
 * exists; otherwise a sign-up dialog is shown.
 */
package com.torremex.www.altahoneh.addToBasket;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.altahoneh.BaseActivity;
import com.torremex.www.altahoneh.Master;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.database.DataBaseAble;
import com.torremex.www.altahoneh.items.Basket;
import com.torremex.www.altahoneh.items.ProductsItems;
import com.torremex.www.altahoneh.ordering.CheckOutOrder;
import com.torremex.www.altahoneh.utils.BadgeView;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses toolbar, materialMenu and initToolBar without declaring them here, so they come from
 * BaseActivity.
 */
public class AddToBasketPager extends BaseActivity {

    private ImageView basket;
    private String CategoryName;
    private BadgeView badgeView;
    /**
     * Sum of item quantities across the basket, rebuilt from zero on each database read that finds
     * items.
     */
    private int numberBadge = 0;

    private TextView badgeTextView;

    /**
     * Animation coordinates in pixels: movingSide is the x the badge text flies to, and height and
     * width cache the screen size so the last phase can reset the text to the centre.
     */
    float movingSide, left;
    int height, width;

    private RtlViewPager viewPager;

    private ApiHelper apiHelper;
    private ProductsItems items;
    /**
     * Pager index to open first; it is 0 when the intent carries no "position" extra, because
     * Bundle.getInt defaults to 0.
     */
    private int clickedPosition;

    /**
     * ON CREATE
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiHelper = new ApiHelper(getApplicationContext());

        // Must run before initUI, which passes CategoryName to the toolbar, and before the adapter
        // is built from items.
        getIntentData();

        UtilityHelper.getTokens(AddToBasketPager.this);

        initUI();

        // initUI has to run first because viewPager is only assigned inside initControls; items is
        // still null if no "itemsObject" extra was sent.
        viewPager.setAdapter(new AddPagerAdapter(getSupportFragmentManager(), AddToBasketPager.this, items));
        viewPager.setCurrentItem(clickedPosition);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page shares one category, so each selection just reapplies the same title.
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle("" + CategoryName);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



    }

    /**
     * UI SET UP
     */
    private void initUI() {

        // The handler is set as the default for every thread in the process, not only for this
        // screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), AddToBasketPager.class, "AddToBasketPager"));

        // The layout must be inflated before initControls looks up its views.
        setContentView(R.layout.add_to_basket_pager);

        initControls();

        materialMenu = new MaterialMenuDrawable(AddToBasketPager.this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);

        // A null language, or any value other than "ar" or "en", leaves the drawable's default
        // direction.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar"))
                materialMenu.setRTLEnabled(true);
            else if (GlobalConstants.UserLanguage.equals("en"))
                materialMenu.setRTLEnabled(false);
        }
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        initToolBar(getResources(), 0, CategoryName);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        basket.setVisibility(View.VISIBLE);
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no session token the user must sign up before reaching checkout.
                if (GlobalConstants.SessionToken == null) {
                    Dialogs.signUpDialog(new WeakReference<>(AddToBasketPager.this));
                } else {
                    Intent intent = new Intent(AddToBasketPager.this, CheckOutOrder.class);
                    // Request code 1; returning from checkout brings this activity back through
                    // onResume, which refreshes the badge.
                    startActivityForResult(intent, 1);
                }
            }
        });
    }


    /**
     * FIND VIEWS BY ID
     */
    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        basket = (ImageView) findViewById(R.id.basket);
        viewPager = (RtlViewPager) findViewById(R.id.viewpager);
        badgeTextView = (TextView) findViewById(R.id.badgeTextView);
    }

    /**
     * RECEIVED INTENT FROM ITEMS
     */
    private void getIntentData() {
        Intent intent = getIntent();

        if (intent.getExtras() != null) {

            // Each missing key leaves its default: position 0, or a null string for the other two.
            clickedPosition = intent.getExtras().getInt("position");
            String itemsJson = intent.getExtras().getString("itemsObject");
            CategoryName = intent.getExtras().getString("CategoryName");

            if (itemsJson != null) {

                // An anonymous TypeToken subclass gives Gson the full target type for
                // deserialising the JSON string.
                Type type = new TypeToken<ProductsItems>() {
                }.getType();
                items = GlobalConstants.gson.fromJson(itemsJson, type);

            }

        }
    }

    /**
     * GET CACHED BASKETS AND SET BADGE NUMBER
     */
    public void setBasketNumber(final boolean fromFragment) {

        // Reads the "Basket" entry; the result comes back through GetApp_db, where only
        // messageCode 0 is acted on.
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String key, String data, int messageCode) {

                if (data != null) {
                    switch (messageCode) {
                        case 0:

                            try {

                                JSONObject jsonObject = new JSONObject(data);

                                // getJSONArray throws when "BasketItems" is absent, which lands in
                                // the catch and leaves the badge as it was.
                                JSONArray basketItems = jsonObject.getJSONArray("BasketItems");

                                if (basketItems.length() > 0) {
                                    // The old badge is hidden before a new BadgeView is attached,
                                    // so a stale count does not stay on screen.
                                    numberBadge = 0;

                                    if (badgeView != null) {
                                        badgeView.hide(false);
                                        badgeView.setVisibility(View.GONE);
                                    }

                                    Type type = new TypeToken<Basket>(){}.getType();
                                    Basket basketData = GlobalConstants.gson.fromJson(data + "", type);
                                    if (basketData.getBasketItems() != null) {
                                        if (basketData.getBasketItems().size() > 0) {
                                            // Example: two lines with quantities 2 and 3 give
                                            // numberBadge 5, the total units rather than the 2
                                            // distinct lines.
                                            for (int i = 0; i < basketData.getBasketItems().size(); i++) {
                                                numberBadge = numberBadge + basketData.getBasketItems().get(i).getItemQuantity();
                                            }
                                            badgeView = new BadgeView(getApplicationContext(), basket);
                                            badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);

                                            basket.setVisibility(View.VISIBLE);
                                            badgeView.setText(String.valueOf(numberBadge));

                                            // With fromFragment the badge stays hidden until the
                                            // second animation phase ends and shows it.
                                            if (fromFragment) {
                                                animateBadgeText(numberBadge);
                                            } else {
                                                badgeView.show(true);
                                                badgeView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                } else {
                                    numberBadge = 0;

                                    if (badgeView != null) {
                                        badgeView.hide(false);
                                        badgeView.setVisibility(View.GONE);
                                    }
                                }

                            } catch (JSONException e) {

                            }
                            break;
                    }
                } else {
                    // No cached basket hides any existing badge. A non-zero messageCode with data
                    // present changes nothing.
                    if (badgeView != null) {
                        badgeView.hide(false);
                        badgeView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void SetApp_db(String key, int messageCode) {

            }

            @Override
            public void GetCache_db(String key, String value, int messageCode) {

            }

            @Override
            public void SetCache_db(String key, int messageCode) {

            }
        }, apiHelper.App, apiHelper.Cache);

    }

    /**
     * Runs three chained phases. First the text grows to 3x in place over 500 ms. Next it shrinks
     * to half size while flying to (movingSide, 3) over 500 ms. Last it jumps back to the screen
     * centre and the activity finishes. badgeView must already exist before the second phase ends,
     * which setBasketNumber ensures by creating it before calling here.
     */
    public void animateBadgeText(int number) {
        badgeTextView.clearAnimation();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        // In Arabic the text flies to x = 15dp near the left edge. Otherwise, if 45dp converts to
        // 135 px on a 1080 px wide screen, the target x is 1080 - 135 = 945.
        if (GlobalConstants.UserLanguage.equals("ar")) {
            movingSide = UtilityHelper.convertDpToPixel(15, AddToBasketPager.this);
        } else {
            left = UtilityHelper.convertDpToPixel(45, AddToBasketPager.this);
            movingSide = width - left;
        }
        badgeTextView.setText(String.valueOf(number));
        badgeTextView.setVisibility(View.VISIBLE);
        badgeTextView
                .animate()
                .scaleX(3)
                .scaleY(3)
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        badgeTextView.clearAnimation();

                        badgeTextView
                                .animate()
                                .scaleX(0.5f)
                                .scaleY(0.5f)
                                .x(movingSide)
                                .y(3)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        badgeTextView.clearAnimation();

                                        // The real badge appears only once the flying text has
                                        // reached the basket corner.
                                        badgeView.show(true);
                                        badgeView.setVisibility(View.VISIBLE);

                                        badgeTextView.setVisibility(View.GONE);

                                        // A zero-duration move puts the hidden text back at the
                                        // screen centre; its end callback then closes the
                                        // activity.
                                        badgeTextView
                                                .animate()
                                                .x(width/2)
                                                .y(height/2)
                                                .setDuration(0)
                                                .setListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animator) {
                                                        badgeTextView.clearAnimation();

                                                        finish();
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animator) {

                                                    }
                                                }).start();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                })
                                .setDuration(500)
                                .start();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {

                    }
                })
                .start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing false shows the badge without animation, so returning to this screen only
        // refreshes the count.
        setBasketNumber(false);
    }

    /**
     * ON BACK PRESSED
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, which finishes the activity, so the slide replaces the default exit
        // transition.
        Bungee.slideLeft(this);
    }

    /**
     * VIEW PUMP
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The ViewPump wrapper lets its interceptors act on every view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void homeIconClick(View view) {
        Intent intent = new Intent(AddToBasketPager.this, Master.class);
        // CLEAR_TOP removes the activities above an existing Master in the task before it is
        // shown.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
