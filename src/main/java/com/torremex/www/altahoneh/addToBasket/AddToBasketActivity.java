/*
 * Screen for adding one product to the basket. It reads the product's title, id and image URL from
 * the launching intent, titles the toolbar with the product and hosts an
 * AddItemsToBasketWithOptions fragment for it. A basket icon leads to checkout, or to a sign-up
 * dialog when there is no session token. setBasketNumber reloads the stored basket from the app
 * database and shows the summed item quantity as a badge. On resume the badge shows at once; when
 * called with true, animateBadgeText flies the count to the basket icon and then closes the
 * activity.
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

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.altahoneh.BaseBlackActivity;
import com.torremex.www.altahoneh.Master;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.database.DataBaseAble;
import com.torremex.www.altahoneh.items.Basket;
import com.torremex.www.altahoneh.ordering.CheckOutOrder;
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

public class AddToBasketActivity extends BaseBlackActivity {

    /**
     * Product details from the intent extras; they keep their defaults, null and 0, when the
     * intent carries no extras.
     */
    private String Title, UrlImage;
    private int id;
    private ImageView basket;
    private TextView badgeTextView;
    /**
     * Sum of item quantities from the last basket read; reset to 0 before each recount.
     */
    private int numberBadge = 0;
    /**
     * Screen size in pixels, captured in animateBadgeText and used to move the badge text to the
     * screen's midpoint after the flight.
     */
    int width, height;
    /**
     * Target x of the flying count; left is only set for languages other than "ar".
     */
    float left, movingSide;
    private ApiHelper apiHelper;
    /**
     * Badge drawn on the basket icon; a new one replaces it each time a non-empty basket is read.
     */
    private BadgeView badgeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because setBasketNumber passes its App and Cache handles to the database
        // call.
        apiHelper = new ApiHelper(getApplicationContext());
        // Must run before initUI and the fragment transaction, which use Title, id and UrlImage.
        getIntentData();
        UtilityHelper.getTokens(AddToBasketActivity.this);
        initUI();
        // On recreation the FragmentManager restores the existing fragment, so adding it again
        // would stack a second copy; commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, AddItemsToBasketWithOptions.newInstance(Title, id, UrlImage))
                    .commitNow();
        }
    }

    private void initUI() {
        // Sets the default handler for every thread in the process that has no handler of its own,
        // not just for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(
                getApplicationContext(), AddToBasketActivity.class,
                "AddToBasketActivity"));
        setContentView(R.layout.activity_add_to_basket);
        // The toolbar field must be assigned here before initToolBar and the navigation listener
        // below use it.
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), 0, Title);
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
                // Without a session token the sign-up dialog is shown instead of checkout; the
                // dialog gets only a weak reference, so it does not keep the activity alive
                // through it. Checkout is started for a result with request code 1.
                if (GlobalConstants.SessionToken == null) {
                    Dialogs.signUpDialog(new WeakReference<>(AddToBasketActivity.this));
                } else {
                    Intent intent = new Intent(AddToBasketActivity.this, CheckOutOrder.class);
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        basket = findViewById(R.id.basket);
        basket.setVisibility(View.VISIBLE);
        badgeTextView = findViewById(R.id.badgeTextView);
    }

    /**
     * get intent Data
     */
    private void getIntentData() {
        // A missing key leaves the title and URL null and the id 0.
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            Title = intent.getExtras().getString("Title");
            id = intent.getExtras().getInt("id");
            UrlImage = intent.getExtras().getString("UrlImage");
        }
    }

    /**
     * set basket total number
     */
    public void setBasketNumber(final boolean fromFragment) {
        // The basket is read asynchronously through a DataBaseAble callback; only GetApp_db does
        // anything here.
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void SetApp_db(String jsonKey, int messageCode) {/*do nothing*/}

            @Override
            public void GetApp_db(String jsonKey, String jsonResponse, int messageCode) {
                // A null response means nothing is stored, so any existing badge is hidden.
                if (jsonResponse != null) {
                    switch (messageCode) {
                        // Message code 0 is the found case; every other code leaves the badge as
                        // it was.
                        case 0://found
                            // Malformed basket JSON is caught below and leaves the badge
                            // unchanged.
                            try {
                                // The BasketItems array is checked first, so an empty basket hides
                                // the badge without parsing the whole JSON into a Basket.
                                JSONArray jsonArray = (new JSONObject(jsonResponse)).getJSONArray("BasketItems");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    numberBadge = 0;
                                    // The old badge is hidden before a new BadgeView is attached,
                                    // since a fresh one is created on every read.
                                    if (badgeView != null) {
                                        badgeView.hide(false);
                                        badgeView.setVisibility(View.GONE);
                                    }
                                    Type basketType = new TypeToken<Basket>() {
                                    }.getType();
                                    Basket basketData = GlobalConstants.gson.fromJson(jsonResponse + "", basketType);
                                    if (basketData != null && basketData.getBasketItems() != null && basketData.getBasketItems().size() > 0) {
                                        // The badge counts units, not lines: items with quantities
                                        // 2 and 3 give 5.
                                        for (int i = 0; i < basketData.getBasketItems().size(); i++)
                                            numberBadge += basketData.getBasketItems().get(i).getItemQuantity();
                                        badgeView = new BadgeView(getApplicationContext(), basket);
                                        badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                                        basket.setVisibility(View.VISIBLE);
                                        badgeView.setText(String.valueOf(numberBadge));
                                        // When called from the fragment, the count flies to the
                                        // icon first and the badge appears at the end of that
                                        // animation; otherwise the badge shows straight away.
                                        if (fromFragment)
                                            animateBadgeText(numberBadge);
                                        else {
                                            badgeView.show(true);
                                            badgeView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    numberBadge = 0;
                                    if (badgeView != null) {
                                        badgeView.hide(false);
                                        badgeView.setVisibility(View.GONE);
                                    }
                                }
                            } catch (JSONException e) {/*can't find*/}
                            break;
                        default://can't find or other errors
                            break;
                    }
                } else {
                    if (badgeView != null) {
                        badgeView.hide(false);
                        badgeView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void GetCache_db(String jsonKey, String jsonResponse, int messageCode) {/*Nothing*/}

            @Override
            public void SetCache_db(String jsonKey, int messageCode) {/*Nothing*/}
        }, apiHelper.App, apiHelper.Cache);
    }


    /**
     * Set Animate Badge Text go to basket
     *
     * @param count final number of basket which will set to badge
     */
    public void animateBadgeText(int count) {
        // Runs three view animations on badgeTextView, each started from the previous one's
        // onAnimationEnd, so they play strictly in order.
        badgeTextView.clearAnimation();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        // For the "ar" language the target x is 15 dp from the left edge, otherwise 45 dp in from
        // the right edge; if 45 dp converts to 135 px on a 1080 px wide screen, movingSide is 945.
        if (GlobalConstants.UserLanguage.equals("ar")) {
            movingSide = UtilityHelper.convertDpToPixel(15, this);
        } else {
            left = UtilityHelper.convertDpToPixel(45, this);
            movingSide = width - left;
        }

        badgeTextView.setText(String.valueOf(count));
        badgeTextView.setVisibility(View.VISIBLE);
        // Stage one: the count grows to three times its size over 500 ms.
        badgeTextView.animate()
                .scaleX(3)
                .scaleY(3)
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        badgeTextView.clearAnimation();

                        // Stage two: the count shrinks to half size while moving to x movingSide,
                        // 3 px from the top, over 500 ms.
                        badgeTextView.animate()
                                .scaleX(.5f)
                                .scaleY(.5f)
                                .x(movingSide)
                                .y(3)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        badgeTextView.clearAnimation();
                                        // badgeView must already exist here; setBasketNumber
                                        // creates it just before calling this method.
                                        badgeView.show(true);
                                        badgeView.setVisibility(View.VISIBLE);
                                        badgeTextView.setVisibility(View.GONE);
                                        // Stage three instantly moves the hidden text to the
                                        // screen's midpoint so the next run starts there, and only
                                        // then does the activity finish.
                                        badgeTextView.animate()
                                                .x(width / 2)
                                                .y(height / 2)
                                                .setDuration(0)
                                                .setListener(
                                                        new Animator.AnimatorListener() {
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
                                                        })
                                                .start();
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
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge without animation each time the screen returns to the foreground,
        // for example after checkout.
        setBasketNumber(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide transition after the back press has finished the activity.
        Bungee.slideLeft(AddToBasketActivity.this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context routes this activity's view inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void homeIconClick(View view) {
        Intent intent = new Intent(AddToBasketActivity.this, Master.class);
        // With CLEAR_TOP, an existing Master instance in the task is brought forward and the
        // activities above it are closed; this activity is then finished as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
