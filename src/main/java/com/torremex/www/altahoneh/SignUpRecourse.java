/*
 * Shows one of two hosted legal pages, the terms or the privacy policy, in a WebView under a
 * toolbar. onCreate reads the IsTerms extra, builds the layout through initUI, and only then loads
 * the page, because the WebView reference is assigned inside initUI.
 */
package com.torremex.www.altahoneh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SignUpRecourse extends BaseActivity {

    private ImageView
            notification,
            basket;
    private WebView
            webView;
    /**
     * Defaults to false, so a launch without the IsTerms extra shows the privacy policy page and
     * title.
     */
    boolean isTerms = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("IsTerms")) {
            isTerms = intent.getBooleanExtra("IsTerms", false);
        }
        // Must run before loadUrl, because initControls inside it assigns webView, which is null
        // until then.
        initUI();
        if (isTerms) {
            webView.loadUrl("https://shop-api.example/CakeShop.WebAPI/terms.html");
        } else {
            webView.loadUrl("https://shop-api.example/CakeShop.WebAPI/Privacy_policy.html");
        }


    }

    private void initUI() {
        // Installs a process-wide handler for uncaught exceptions each time this screen is built,
        // tagged with this class and its name.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), SignUpRecourse.class, "SignUpRecourse"));
        setContentView(R.layout.activity_sign_up_recourse);
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        if (isTerms) {
            initToolBar(getResources(), R.string.Terms_st, null);
        } else {
            initToolBar(getResources(), R.string.PrivacyPolicy_st, null);
        }


        // The toolbar arrow calls finish directly, so it skips the slide transition that
        // onBackPressed adds.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        notification.setVisibility(View.GONE);
        basket.setVisibility(View.GONE);

    }

    private void initControls() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        notification = (ImageView) findViewById(R.id.notification);
        basket = (ImageView) findViewById(R.id.basket);
        webView = (WebView) findViewById(R.id.webView);

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bungee.slideLeft(this);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to views inflated by this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
