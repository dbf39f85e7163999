/*
 * Shows categories as swipeable tabs: the brand categories when the screen is opened as root,
 * otherwise the subcategories of the category id in the intent. onCreate sends the first page
 * request. GetResolver then keeps requesting pages through loadMore until the count reaches the
 * reported total, builds the pager and jumps to the clicked tab. A 15-second runnable closes the
 * loading dialog and warns if no answer has come, and each answer cancels it. The toolbar basket
 * shows a badge with the summed item quantities of the locally stored basket.
 */
package com.torremex.www.altahoneh.products;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.altahoneh.BaseActivity;
import com.torremex.www.altahoneh.Master;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.database.DataBaseAble;
import com.torremex.www.altahoneh.items.Basket;
import com.torremex.www.altahoneh.items.CategoriesItems;
import com.torremex.www.altahoneh.ordering.CheckOutOrder;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.BadgeView;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.Connectivity;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PagerActivity  extends BaseActivity implements ProductsFragment.OnFragmentInteractionListener {

    private String Title;
    private CategoriesItems items;
    private CommonAPI apiService;
    private  ApiHelper apiHelper;
    private BadgeView badgeView;
    private ImageView basket;
    private MaterialDialog loading;
    private  int clickedPosition;
    private RtlViewPager viewPager;
    private SmartTabLayout tabLayout;
    /**
     * A main-thread handler, used only to post and cancel the timeout runnable.
     */
    private Handler handler = new Handler();
    /**
     * True while a later page is in flight, which keeps loadMore from starting a second request.
     * An empty later page also sets it, and that stops all further paging.
     */
    private boolean relatedLoading;
    /**
     * The timeout only closes the dialog and warns. The call itself isn't cancelled, so an answer
     * that arrives later is still handled by GetResolver.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(PagerActivity.this,getResources().getString(R.string.SomeWrong_st));
            }
        }
    };
    /**
     * These defaults apply when the intent has no extras: root brand categories, category 0 and
     * the first tab.
     */
    private boolean isRoot = true;
    int categoryId = 0;
    private int numberBadge = 0;
    /**
     * The 1-based page number of the last request. loadMore raises it before asking and lowers it
     * back when offline.
     */
    private int currentPage = 1;
    /**
     * One callback is shared by every page request, so answers from all pages go through the same
     * code.
     */
    private GetResolver getResolver  = new GetResolver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        apiHelper = new ApiHelper(getApplicationContext());
        getIntentData();
        UtilityHelper.getTokens(this);
        initUI();
        // With no connection nothing is requested, so the pager is never built.
        if(Dialogs.isConnectedDialog(this,true)) {
            loading = Dialogs.initLoadingDialog(this);
            loading.show();
            // Posted once per request. The resolver's removeCallbacks drops every pending post of
            // this runnable, however many loadMore added.
            handler.postDelayed(runnable, 15000);
            currentPage = 1;
            if(isRoot){
                apiService.getBrandCategories(1,currentPage).enqueue(getResolver);
            }else{
                apiService.getSubCategories(categoryId,currentPage).enqueue(getResolver);
            }

        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // items is set by this point, because the pager gets pages only after an answer. A
                // null name leaves the previous title in place.
                if(getSupportActionBar()!= null &&  items.getCategoryModel().get(position).getName()!= null)
                getSupportActionBar()
                        .setTitle(items.getCategoryModel().get(position).getName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
    private void initUI(){


        // From here on, this handler is installed for every thread of the process, not only for
        // this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), PagerActivity.class, "PagerActivity"));
        this.setContentView(R.layout.activity_pager);
        // Must run after setContentView, which supplies the views, and before initToolBar, which
        // uses the toolbar found here.
        initControls();

        //initialize toolbar
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
        // Arabic turns on right-to-left drawing of the back arrow and English turns it off. Any
        // other value, or null, keeps the drawable's default.
        if(GlobalConstants.UserLanguage != null){
            if(GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            }else  if(GlobalConstants.UserLanguage.equals("en")){
                materialMenu.setRTLEnabled(false);
            }
        }

        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        initToolBar(getResources(), 0, Title);

        // The navigation arrow only finishes the screen, without the slide transition that
        // onBackPressed adds.
        toolbar.setNavigationOnClickListener((v) -> {

            finish();

        });
        basket.setVisibility(View.VISIBLE);
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a session token the sign-up dialog is shown instead of checkout. Request
                // code 1 is matched in onActivityResult.
                if (GlobalConstants.SessionToken == null) {
                    Dialogs.signUpDialog(new WeakReference<>(PagerActivity.this));
                } else {
                    Intent is = new Intent(PagerActivity.this, CheckOutOrder.class);
                    startActivityForResult(is,1);
                }
            }
        });


    }

    private void initControls(){
        toolbar =  findViewById(R.id.toolbar);
        basket = findViewById(R.id.basket);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.sliding_tabs);

    }


    private void getIntentData() {

        Intent intent = getIntent();

        // Each extra falls back to its default when it is absent. With no extras at all, every
        // field keeps its initial value and Title stays null.
        if(intent.getExtras() != null){
            Title = intent.getExtras().getString("Title");

            categoryId = intent.getExtras().getInt("id", 0);
            clickedPosition = intent.getExtras().getInt("position", 0);
            isRoot = intent.getExtras().getBoolean("isRoot",true);

        }
    }

    private void setBasketNumber() {

        // The stored basket JSON arrives through GetApp_db. The other three callbacks do nothing
        // here.
        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {

            @Override
            public void GetApp_db(String key, String value, int code) {

                if (value != null) {
                    // Only code 0 is handled, and other codes leave the badge as it is.
                    if (code == 0) {


                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            // An empty BasketItems array hides the badge. A parse error is ignored
                            // and leaves the badge unchanged.
                            if(jsonObject.getJSONArray("BasketItems").length() > 0) {
                                // The count restarts from 0, and the old badge is hidden before a
                                // new BadgeView is made. For example, quantities of 2 and 3 give a
                                // badge of 5.
                                numberBadge = 0;
                                if (badgeView != null) {


                                    badgeView.hide(false);
                                    badgeView.setVisibility(View.GONE);
                                }

                                Type type = new TypeToken<Basket>() {
                                }.getType();

                                Basket basket = GlobalConstants.gson.fromJson(value + "", type);

                                if (basket.getBasketItems() != null && basket.getBasketItems().size() > 0) {

                                    for (int i = 0; i < basket.getBasketItems().size(); i++){
                                        numberBadge += basket.getBasketItems().get(i).getItemQuantity();
                                    }


                                    badgeView = new BadgeView(getApplicationContext(), PagerActivity.this.basket);
                                    badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                                    PagerActivity.this.basket.setVisibility(View.VISIBLE);
                                    badgeView.setText(String.valueOf(numberBadge));
                                    badgeView.show(true);
                                    badgeView.setVisibility(View.VISIBLE);

                                }
                            }else{
                                numberBadge = 0;
                                if (badgeView != null) {
                                badgeView.hide(false);
                                badgeView.setVisibility(View.GONE);

                            }
                            }

                        } catch (JSONException e) {

                        }
                    }
                }else{
                    if (badgeView != null) {
                        badgeView.hide(false);
                        badgeView.setVisibility(View.GONE);

                    }
                }
            }

            @Override
            public void GetCache_db(String key, String value, int code) {

            }

            @Override
            public void SetApp_db(String key, int code) {

            }

            @Override
            public void SetCache_db(String key, int code) {

            }
        }, apiHelper.App, apiHelper.Cache);

    }

    @Override
    protected void onResume() {
        super.onResume();
        setBasketNumber();
    }

    public void loadMore() {

        // Guards against overlapping page requests: a call made while one is pending does nothing.
        if(relatedLoading)
            return;
        relatedLoading = true;
        currentPage ++;

        if(Connectivity.isConnected(this)) {
            // Each page gets its own loading dialog and timeout.
            loading = Dialogs.initLoadingDialog(this);
            loading.show();
            handler.postDelayed(runnable, 15000);
            if(isRoot){
                apiService.getBrandCategories(1,currentPage).enqueue(getResolver);
            }else{
                apiService.getSubCategories(categoryId,currentPage).enqueue(getResolver);
            }
        }else{
            // Offline: nothing is in flight, so the resolver shows the categories loaded so far.
            relatedLoading = false;
            currentPage --;
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies Bungee's slide-left transition once the activity has begun finishing.
        Bungee.slideLeft(this);
    }

    @Override
    protected void onDestroy() {
        // A closed screen drops its timeout; answers that arrive later are ignored by the resolver.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }


    @Override
    public void onClickQuantity() {
        // This fragment callback re-reads the stored basket so the badge follows quantity changes.
        setBasketNumber();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that views inflated here go through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from checkout (request 1) tells the pager adapter that its data
        // changed.
        if (requestCode == 1 &&
                resultCode == Activity.RESULT_OK) {
            if(viewPager.getAdapter() != null)
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    public void homeIconClick(View view){
        Intent intent = new Intent(PagerActivity.this, Master.class);
        // With CLEAR_TOP, if Master is already in the task, the activities above it are closed and
        // Master is brought forward. This screen finishes as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public class GetResolver implements Callback<CategoriesItems> {

        @Override
        public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
            // A late answer arriving after the screen is gone is dropped before it touches any
            // views.
            if (isDestroyed())
                return;
            handler.removeCallbacks(runnable);
            if (loading != null)
                loading.dismiss();
            // A null body, as on an error status, is passed to ErrorUtils instead.
            if (response.body() != null) {

                if(currentPage == 1) {
                    items = response.body();
                    // Keeps fetching until all results are loaded. Example: 25 results in pages of
                    // 10 take three requests, and the pager is built only after the last one, or
                    // at once from the pages loaded when the connection is lost.
                    if (items.getCategoryModel() != null && items.getCategoryModel().size() < items.getTotalNumberofResult()) {
                        loadMore();
                        // Waits for the next answer only if loadMore actually sent a request.
                        if (relatedLoading)
                            return;
                    }
                }else{
                    CategoriesItems categoriesItems = response.body();
                    if (categoriesItems.getCategoryModel() != null && categoriesItems.getCategoryModel().size() >= 1) {

                        // Cleared before loadMore is called, so that its guard lets the next page
                        // through.
                        relatedLoading = false;

                        items.getCategoryModel().addAll(categoriesItems.getCategoryModel());
                        if (items.getCategoryModel() != null && items.getCategoryModel().size() > 0 && items.getCategoryModel().size() < items.getTotalNumberofResult()) {
                            loadMore();
                            if (relatedLoading)
                                return;
                        }
                    }else{
                        // An empty page ends paging. The flag stays set, so later loadMore calls
                        // return at once, and the pager is built from the pages collected so far.
                        relatedLoading = true;
                    }
                }

                // Skipped when no categories came back, which leaves the screen empty.
                if(items.getCategoryModel() != null && items.getCategoryModel().size() > 0 ) {
                    // A new pager adapter is made over the full list, SmartTabLayout mirrors its
                    // pages as tabs, and clickedPosition picks the starting tab.
                    viewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager(), PagerActivity.this,items));
                    tabLayout.setViewPager(viewPager);
                    viewPager.setCurrentItem(clickedPosition);
                }
            }else{
                ErrorUtils.parseError(response, new WeakReference<>(PagerActivity.this));
            }
        }

        @Override
        public void onFailure(Call<CategoriesItems> call, Throwable t) {
            if (isDestroyed())
                return;
            handler.removeCallbacks(runnable);
            if(loading != null)
                loading.dismiss();
            // Any failure, even on a later page, closes the whole screen after the warning.
            UtilityHelper.showToast(PagerActivity.this,getResources().getString(R.string.SomeWrong_st));
            finish();
        }
    }

}
