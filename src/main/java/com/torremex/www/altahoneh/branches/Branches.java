/*
 * Shows a paged list of one brand's branches, first from a stored copy of page 1 and then from the
 * network. onCreate asks the local store for the cached page-1 response, and GetCache_db fills the
 * list from it when present and then calls getData in every case. GetResolver replaces the list
 * and stores the fresh body back under the same URL key. Later pages come through loadMore, which
 * the adapter triggers as rows near the end are drawn, and GetLoadMoreResolver appends them. The
 * relatedLoading flag and currentPage are shared by these paths, so loadMore starts nothing while
 * a fetch is pending, and a failed page is asked for again.
 */
package com.torremex.www.altahoneh.branches;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.database.ApiHelper;
import com.torremex.www.altahoneh.database.DataBaseAble;
import com.torremex.www.altahoneh.items.Errors;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.Connectivity;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Branches extends AppCompatActivity implements DataBaseAble, AdapterView.OnItemClickListener {
    /**
     * The list shown on screen. The adapter is handed items.getBranchModel(), and later pages are
     * appended into that same list. It stays null until page 1 arrives from the cache or the
     * network.
     */
    private BranchesListItems items;
    private BranchesListAdapter adapter;
    private GetResolver getResolver = new GetResolver();
    private GetLoadMoreResolver getLoadMoreResolver = new GetLoadMoreResolver();
    private CommonAPI apiService;
    /**
     * This brand id is sent with every request and is part of both cache-key URLs.
     */
    private String merchantId = "1";
    private ListView listview;
    /**
     * The last page asked for by loadMore. It starts at 1 because getData fetches page 1, so the
     * first loadMore asks for page 2.
     */
    private int currentPage = 1;
    /**
     * True while a request is pending. It also stays true after an empty page comes back, which
     * stops further paging.
     */
    private boolean relatedLoading;

    private ApiHelper apiHelper;
    private ProgressBar progressBar;
    private Handler handler = new Handler();
    // Hides the progress bar if loading takes too long
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is built first because getData and loadMore both use it.
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), Branches.class, "Branches"));
        setContentView(R.layout.branches);
        apiHelper = new ApiHelper(Branches.this);

        listview = findViewById(R.id.listview);

        progressBar = findViewById(R.id.progressBar);
        // Tints the spinner with the accent colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.VISIBLE);
        // The spinner is hidden after 7000 ms even if no answer comes. Each response or failure
        // removes this pending callback.
        handler.postDelayed(runnable, 7000);

        Toolbar toolbar = findViewById(R.id.toolbar);

        final MaterialMenuDrawable materialMenu =
                new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only "ar" and "en" set the arrow direction. A null or other language keeps the
        // drawable's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }


        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.OurBranches_st));
        }

        // The key must match the one passed to SetCache exactly, so a refresh overwrites the same
        // entry. This activity is passed as the DataBaseAble, and GetCache_db is where the cached
        // value is handled.
        GlobalConstants.db.GetCache(RetrofitClient.BASE_URL + "Branch/GetBranchesByBrandId?brandId=" + merchantId + "&pageNumber=1", 0, Branches.this, apiHelper.App, apiHelper.Cache);
        listview.setOnItemClickListener(this);
    }

    /**
     * Always asks for page 1, so a refresh replaces items instead of appending to them. No later
     * page is asked for until it has come, so none is appended to the cached list it replaces.
     */
    private void getData() {
        relatedLoading = true;
        // Page 1 is requested whatever currentPage is, through the same service call loadMore
        // uses.
        Call<BranchesListItems> call = apiService.getBranchesByBrandId(merchantId, 1);
        call.enqueue(getResolver);
    }

    private void setAdapterList() {
        // The first call binds a new adapter to the list. Later calls hand it the current list
        // through restart.
        if (adapter == null) {
            adapter = new BranchesListAdapter(Branches.this, R.layout.branches_items, items.getBranchModel(), Branches.this);
            listview.setAdapter(adapter);
        } else {
            adapter.restart(items.getBranchModel());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, BranchDetails.class);
        // Position indexes items.getBranchModel(), the same list the adapter was last given, so
        // the tapped row and the opened branch match. The id is sent as a string.
        intent.putExtra("Title", items.getBranchModel().get(position).getName());
        intent.putExtra("id", items.getBranchModel().get(position).getId() + "");
        startActivity(intent);
    }

    @Override
    public void GetCache_db(String URL, String value, int messageCode) {
        // A null value means there is no cached copy, so the list stays empty until the network
        // answers.
        if (value != null) {
            Type type = new TypeToken<BranchesListItems>() {
            }.getType();
            // Parsed with the shared Gson instance into the same type the API returns.
            items = GlobalConstants.gson.fromJson(value, type);
            setAdapterList();
        }
        // A network refresh follows whether or not the cache had data.
        getData();
    }

    /**
     * This is public because the adapter calls it while drawing rows near the end.
     */
    public void loadMore() {
        if (relatedLoading)
            return;

        // The flag is set and the page count moved on before the connectivity check. When offline
        // both are put back, so the same page is asked for again on the next try.
        relatedLoading = true;
        currentPage++;
        // For example, currentPage 3 becomes 4 here. If the device is offline it goes back to 3,
        // and the flag clears.
        if (Connectivity.isConnected(Branches.this)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000);
            Call<BranchesListItems> call = apiService.getBranchesByBrandId(merchantId, currentPage);
            call.enqueue(getLoadMoreResolver);
        } else {
            relatedLoading = false;
            currentPage--;
        }
    }

    private class GetResolver implements Callback<BranchesListItems> {
        @Override
        public void onResponse(@NonNull Call<BranchesListItems> call, @NonNull Response<BranchesListItems> response) {
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);
            // The flag is cleared on any answer, even a null or failed body, so loadMore can run
            // again.
            relatedLoading = false;
            // If the body is null or not successful, the list from the cache stays and nothing is
            // stored.
            if (response.body() != null) {
                if (response.body().getIsSucceeded()) {
                    items = response.body();
                    setAdapterList();
                    // The fresh body is serialised and stored so the next opening shows it
                    // straight away.
                    String responseAsString = new Gson().toJson(response.body());
                    GlobalConstants.db.SetCache(RetrofitClient.BASE_URL + "Branch/GetBranchesByBrandId?brandId=" + merchantId + "&pageNumber=1", responseAsString, 0, null, apiHelper.App, apiHelper.Cache);
                }
            }
        }

        @Override
        public void onFailure(@NonNull Call<BranchesListItems> call, @NonNull Throwable t) {
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);
            // A network failure leaves whatever the cache provided on screen, with no message.
            relatedLoading = false;
        }
    }

    private class GetLoadMoreResolver implements Callback<BranchesListItems> {
        @Override
        public void onResponse(@NonNull Call<BranchesListItems> call, @NonNull Response<BranchesListItems> response) {
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);

            if (response.body() != null) {
                BranchesListItems moreItems = response.body();
                if (moreItems.getIsSucceeded()) {
                    // A null or empty page means there are no more pages. The flag stays true, so
                    // every later loadMore returns at once. If page 5 comes back empty,
                    // currentPage stays 5 and no further requests go out.
                    if (moreItems.getBranchModel() != null && moreItems.getBranchModel().size() >= 1) {

                        relatedLoading = false;
                        // The new rows go into the list the adapter already holds. setAdapterList
                        // then calls restart with that same list, which redraws it.
                        items.getBranchModel().addAll(moreItems.getBranchModel());
                        setAdapterList();
                    } else {
                        relatedLoading = true;
                    }
                } else {
                    // A failed page is asked for again on the next try.
                    relatedLoading = false;
                    currentPage--;
                    // The first error entry in the body is shown in a dialog.
                    ErrorUtils.showErrorDialog(new WeakReference<>(Branches.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                }
            } else {
                relatedLoading = false;
                currentPage--;
                // With no body, the raw response is passed to ErrorUtils along with a weak
                // reference to this activity.
                ErrorUtils.parseError(response, new WeakReference<>(Branches.this));
            }
        }

        @Override
        public void onFailure(@NonNull Call<BranchesListItems> call, @NonNull Throwable t) {
            handler.removeCallbacks(runnable);
            progressBar.setVisibility(View.GONE);
            relatedLoading = false;
            // With a failed page 4, currentPage drops back to 3, so the next loadMore asks for 4
            // again.
            currentPage--;
            UtilityHelper.showToast(Branches.this, getResources().getString(R.string.SomeWrong_st));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling has finished the activity.
        Bungee.slideLeft(Branches.this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context, so view inflation in this activity goes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The remaining callbacks do nothing. The cache write here passes null in place of a listener.
     */
    @Override
    public void SetCache_db(String URL, int messageCode) {

    }

    @Override
    public void GetApp_db(String key, String value, int messageCode) {

    }

    @Override
    public void SetApp_db(String key, int messageCode) {

    }
}
