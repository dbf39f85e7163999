/*
 * Loads the contact record once and turns each filled field into a row the user can tap. onCreate
 * builds the API service, then initUI sets up the views and toolbar, then getContactInfo sends the
 * request. A successful response goes to setChannels; any other outcome goes to ErrorUtils or a
 * toast. Each click lambda reads from the ContactUsItems it captured, so only the views and the
 * service are held in fields.
 */
package com.torremex.www.altahoneh;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.altahoneh.items.ContactUsItems;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The brand's channels: web site, Facebook, Instagram, phone and WhatsApp. Each row shows only
 * when the server gives its link or number, and opens it (the phone in the dialer).
 */
public class ConnectWithUs extends BaseActivity {

    private CommonAPI apiService;
    /**
     * setChannels only ever makes these rows visible, so a row whose value is missing keeps
     * whatever visibility the layout gives it.
     */
    private LinearLayout websiteLayout, facebookLayout, instagramLayout, callLayout, whatsappLayout;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service and initUI must both exist before getContactInfo runs, because its callback
        // touches progressBar and the rows.
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        initUI();
        getContactInfo();
    }

    private void initUI() {
        // This replaces the process-wide default handler. Every screen in these files does the
        // same, so the last call wins.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), ConnectWithUs.class, "ConnectWithUs"));
        setContentView(R.layout.activity_connect_with_us);
        // toolbar and materialMenu are inherited fields. materialMenu is only used after
        // initDrawableMenu has run.
        toolbar = findViewById(R.id.toolbar);
        websiteLayout = findViewById(R.id.websiteLayout);
        facebookLayout = findViewById(R.id.facebookLayout);
        instagramLayout = findViewById(R.id.instagramLayout);
        callLayout = findViewById(R.id.callLayout);
        whatsappLayout = findViewById(R.id.whatsappLayout);
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(UiConstants.Colors.colorAccent, PorterDuff.Mode.MULTIPLY);

        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.ConnectWithUs_st, null);
        // The arrow calls finish directly, so it skips the slideLeft transition that onBackPressed
        // adds.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void getContactInfo() {
        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            // On Android, Retrofit delivers these callbacks on the main thread, which is why they
            // can change views directly.
            apiService.getContactInfo().enqueue(new Callback<ContactUsItems>() {
                @Override
                public void onResponse(Call<ContactUsItems> call, Response<ContactUsItems> response) {
                    progressBar.setVisibility(View.GONE);
                    // Retrofit leaves body() null for a non-2xx response, and that raw response
                    // goes to parseError. A 2xx body with IsSucceeded false shows only the first
                    // server error.
                    if (response.body() != null) {
                        ContactUsItems items = response.body();
                        if (items.getIsSucceeded()) {
                            setChannels(items);
                        } else {
                            ErrorUtils.showErrorDialog(new WeakReference<>(ConnectWithUs.this), items.getErrors().get(0).getErrorCode(), items.getErrors().get(0).getErrorMessage());
                        }
                    } else {
                        ErrorUtils.parseError(response, new WeakReference<>(ConnectWithUs.this));
                    }
                }

                @Override
                public void onFailure(Call<ContactUsItems> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    UtilityHelper.showToast(ConnectWithUs.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
        }
    }

    /**
     * Each check stands alone, so any mix of rows can appear. The call row and the WhatsApp row
     * both depend on the same mobile number.
     */
    private void setChannels(final ContactUsItems items) {
        if (hasValue(items.getWebSiteUrl())) {
            websiteLayout.setVisibility(View.VISIBLE);
            websiteLayout.setOnClickListener(v -> openLink(items.getWebSiteUrl()));
        }
        if (hasValue(items.getFaceBookUrl())) {
            facebookLayout.setVisibility(View.VISIBLE);
            facebookLayout.setOnClickListener(v -> openLink(items.getFaceBookUrl()));
        }
        if (hasValue(items.getInstagramUrl())) {
            instagramLayout.setVisibility(View.VISIBLE);
            instagramLayout.setOnClickListener(v -> openLink(items.getInstagramUrl()));
        }
        if (hasValue(items.getMobileNumber())) {
            callLayout.setVisibility(View.VISIBLE);
            // ACTION_DIAL only fills in the dialer, so no call permission is needed.
            callLayout.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + items.getMobileNumber()))));
        }
        // This reuses the mobile number: "+15550100" reaches WhatsApp as "15550100".
        if (hasValue(items.getMobileNumber())) {
            whatsappLayout.setVisibility(View.VISIBLE);
            // WhatsApp wants the international number as digits only, without the plus.
            whatsappLayout.setOnClickListener(v -> UtilityHelper.openWhatsAppConversationUsingUri(this, items.getMobileNumber().replace("+", ""), ""));
        }
    }

    private boolean hasValue(String value) {
        // Null and "" both count as missing. A blank string such as " " counts as present, because
        // nothing is trimmed.
        return value != null && !value.isEmpty();
    }

    private void openLink(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // slideLeft runs after super.onBackPressed has started finishing the activity.
        Bungee.slideLeft(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation. It has to happen here,
        // before setContentView inflates any layout.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
