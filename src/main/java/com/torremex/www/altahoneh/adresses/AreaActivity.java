/*
 * Lets the user pick a delivery area in the city given by the "CityId" extra and hands the choice
 * back to the caller as an activity result. onCreate builds the views, then getAreas asks the API
 * for that city's areas; GetResolver stores the response in items, and setAdapterList copies the
 * area names into names and shows them. Typing in the search box swaps the list to a filtered copy
 * built by searchList, and clearing the box brings back the full list. A tap matches the tapped
 * name back to its index in names and returns the area id and name at that index, then finishes.
 */
package com.torremex.www.altahoneh.adresses;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.items.AreaItems;
import com.torremex.www.altahoneh.items.Errors;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AreaActivity extends AppCompatActivity {

    private CommonAPI apiService;
    private ProgressBar progressBar;
    /**
     * Holds the display names in the same order as items.getAreasList(), so an index into one is
     * an index into the other; the click handler and searchList both depend on that.
     */
    private ArrayList<String> names = new ArrayList<>();
    /**
     * Filtered subset shown while the search box has text; the same list object is cleared and
     * refilled so searchAdapter keeps pointing at it.
     */
    private ArrayList<String> searchNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> searchAdapter;
    private EditText searchEdit;
    private ListView listView;
    /**
     * Null until the first response arrives, which is why setAdapterList and searchList check it
     * before reading.
     */
    private AreaItems items;
    private String CityId;
    /**
     * One callback instance serves every areas request made by this activity.
     */
    private GetResolver getResolver = new GetResolver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        // The caller must start this activity with extras that include "CityId"; the value is
        // passed as-is to the areas request.
        CityId = getIntent().getExtras().getString("CityId");
        // initUI must run first, because getAreas uses progressBar and the listeners below use
        // searchEdit and listView.
        initUI();
        getAreas();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty box restores the full list, e.g. typing "al" and deleting both letters
                // shows every area again.
                if (searchEdit.getText().toString().length() == 0) {
                    setAdapterList();
                } else if (!searchEdit.getText().toString().matches("")) {
                    searchList(searchEdit.getText().toString());
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from whichever adapter is attached (full or filtered), so the
                // position cannot index items directly; the name is matched against names instead.
                String areaName = parent.getAdapter().getItem(position).toString();

                // If two areas share a name, each match sets the result again, so the last
                // matching area in the list is the one returned.
                for (int i = 0; i < names.size(); i++) {

                    if (names.get(i).equals(areaName)) {

                        Intent returnIntent = new Intent();
                        // Id and name are turned into strings with "" + so the caller reads both
                        // extras as strings.
                        returnIntent.putExtra("AreaId", "" + items.getAreasList().get(i).getId());
                        returnIntent.putExtra("AreaName", "" + items.getAreasList().get(i).getName());
                        setResult(AppCompatActivity.RESULT_OK, returnIntent);
                        finish();

                    }
                }
            }
        });
    }

    private void getAreas() {
        // Tints the spinner with the accent colour each time a load starts.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        // The request is only sent when Dialogs.isConnectedDialog returns true; otherwise the list
        // stays empty and the spinner is not shown.
        if (Dialogs.isConnectedDialog(AreaActivity.this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            apiService.getDeliveryAreasByCityId(CityId).enqueue(getResolver);
        }
    }

    private void setAdapterList() {
        // Rebuilds names from the latest response; the adapter is created on the first call and
        // later only notified, since it already wraps the same names list.
        if (items != null && items.getAreasList() != null) {

            if (names != null) {
                names.clear();
            }
            for (int i = 0; i < items.getAreasList().size(); i++) {
                names.add(items.getAreasList().get(i).getName());
            }

            if (adapter == null) {
                adapter = new ArrayAdapter<>(AreaActivity.this,
                        R.layout.white_simple_list, names);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Re-attached every time because searchList may have replaced it with searchAdapter.
            listView.setAdapter(adapter);
        }
    }

    private void initUI() {

        // Sets the default handler for uncaught exceptions on every thread in the process, not
        // only this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), AreaActivity.class, "AreaActivity"));
        setContentView(R.layout.activity_countries);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        listView = (ListView) findViewById(R.id.searchList);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE,
                MaterialMenuDrawable.Stroke.THIN);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        // The arrow is mirrored for Arabic and unmirrored for English; any other language keeps
        // the drawable's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }

        // Divider fades from transparent at both edges to colorCountries in the middle, drawn 1
        // pixel high.
        final int[] colors = {Color.TRANSPARENT, UiConstants.Colors.colorCountries, Color.TRANSPARENT};

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                colors);
        listView.setDivider(gradientDrawable);
        listView.setDividerHeight(1);
    }

    /**
     * Case-insensitive substring match over the area names, e.g. "AL" matches "Central" because
     * "central" contains "al".
     */
    private void searchList(String query) {

        if (items != null && items.getAreasList() != null) {

            if (searchNames != null) {
                searchNames.clear();
            }
            for (int i = 0; i < items.getAreasList().size(); i++) {

                // Reads names by the area-list index, so it relies on setAdapterList having filled
                // names in the same order from the same response.
                if (names.get(i).toLowerCase().contains(query.toLowerCase())) {
                    searchNames.add(items.getAreasList().get(i).getName());
                }

            }

            if (searchAdapter == null) {
                searchAdapter = new ArrayAdapter<>(this, R.layout.white_simple_list, searchNames);
            } else {
                searchAdapter.notifyDataSetChanged();
            }
            listView.setAdapter(searchAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bungee.slideLeft(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private class GetResolver implements Callback<AreaItems> {

        @Override
        public void onResponse(Call<AreaItems> call, Response<AreaItems> response) {

            // Retrofit leaves the body null for a non-2xx response, which is handed to
            // ErrorUtils.parseError.
            if (response.body() != null) {

                items = response.body();
                // Only a successful result hides the spinner; on either error path it stays
                // visible.
                if (items.getIsSucceeded()) {
                    progressBar.setVisibility(View.GONE);
                    setAdapterList();
                } else {
                    // Only the first entry of the error list is shown to the user.
                    ErrorUtils.showErrorDialog(new WeakReference<>(AreaActivity.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                }
            } else {
                ErrorUtils.parseError(response, new WeakReference<>(AreaActivity.this));
            }
        }

        @Override
        public void onFailure(Call<AreaItems> call, Throwable t) {
            // Network or conversion failures show a generic message; the list stays as it was.
            UtilityHelper.showToast(AreaActivity.this, getResources().getString(R.string.SomeWrong_st));
        }
    }
}
