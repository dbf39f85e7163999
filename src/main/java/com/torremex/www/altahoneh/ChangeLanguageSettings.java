/*
 * Lets the user switch the app between Arabic and English. onCreate builds the API service, lays
 * out the screen, loads tokens and wires the buttons, then disables the button of the current
 * language. A guest changes language locally at once. A signed-in user first has the choice sent
 * to the server, under a loading dialog and a 5-second timeout that closes the screen. Either way
 * setLanguage updates the locale, stores it and brings the Master screen forward.
 */
package com.torremex.www.altahoneh;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.altahoneh.items.DefaultResponse;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeLanguageSettings extends BaseActivity {

    private CommonAPI apiService;

    private Button ArabicButton, EnglishButton;

    private MaterialDialog loading;

    Handler handler = new Handler();

    /**
     * Runs as the timeout for the server request. It is posted before the call and removed in
     * onResponse. The failure callback removes nothing, so after a failed request this is what
     * dismisses the dialog and closes the screen.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null)
                loading.dismiss();

            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiService = RetrofitClient.getClient().create(CommonAPI.class);

        initUI();

        UtilityHelper.getTokens(ChangeLanguageSettings.this);

        setEvents();

        // manage UI
        if ("ar".equals(GlobalConstants.UserLanguage)) {
            ArabicButton.setBackgroundResource(R.drawable.rounded_disabled_button);
            ArabicButton.setEnabled(false);

            EnglishButton.setBackgroundResource(R.drawable.rounded_button);
            EnglishButton.setEnabled(true);
        } else {
            // Any value other than "ar", including null, counts as English here. English is
            // disabled and Arabic is offered.
            ArabicButton.setBackgroundResource(R.drawable.rounded_button);
            ArabicButton.setEnabled(true);

            EnglishButton.setBackgroundResource(R.drawable.rounded_disabled_button);
            EnglishButton.setEnabled(false);
        }

    }

    private void initUI() {

        // The default handler is process-wide, so this replaces whatever handler an earlier screen
        // installed.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this.getApplicationContext(), ChangeLanguageSettings.class, "ChangeLanguageSettings"));

        setContentView(R.layout.activity_change_language_settings);

        //init controls
        initControls();

        // init material menu
        materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        // The menu is built here instead of through initDrawableMenu. Only "ar" and "en" change
        // its direction.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        // The arrow state must be set before initToolBar attaches the drawable, so the toolbar
        // shows a back arrow.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // init toolbar values
        initToolBar(getResources(), R.string.Language_st, null);
        // Closes the screen directly, without the slide transition that back() adds.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both buttons start hidden so animateControls can reveal them after a 750 ms delay. They
        // fade in from opposite sides.
        ArabicButton.setVisibility(View.INVISIBLE);
        EnglishButton.setVisibility(View.INVISIBLE);

        animateControls();
    }

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        ArabicButton = findViewById(R.id.ArabicButton);
        EnglishButton = findViewById(R.id.EnglishButton);

    }

    private void animateControls() {
        ArabicButton.postDelayed(() -> {
            ArabicButton.setVisibility(View.VISIBLE);

            YoYo.with(Techniques.FadeInLeft).playOn(ArabicButton);
        }, 750);

        EnglishButton.postDelayed(() -> {
            EnglishButton.setVisibility(View.VISIBLE);

            YoYo.with(Techniques.FadeInRight).playOn(EnglishButton);
        }, 750);
    }

    private void setEvents() {

        // Arabic is sent to the server as 1 and English as 2. The same number is kept in
        // UserLanguageValue.
        ArabicButton.setOnClickListener(v -> {
            if (GlobalConstants.SessionToken == null) {
                GlobalConstants.UserLanguageValue = 1;
                setLanguage("ar");
            } else {
                // Without a connection nothing is sent and the language stays as it was.
                if (Dialogs.isConnectedDialog(ChangeLanguageSettings.this, false)) {
                    loading = Dialogs.initLoadingDialog(ChangeLanguageSettings.this);
                    loading.show();
                    // Posted before the request so a response that never arrives still ends the
                    // wait after 5000 ms.
                    handler.postDelayed(runnable, 5000);
                    apiService.updateLanguage(1).enqueue(new Callback<DefaultResponse>() {
                        @Override
                        public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                            handler.removeCallbacks(runnable);
                            // After the timeout closed the screen, the language stays.
                            if (isFinishing()) return;
                            GlobalConstants.UserLanguageValue = 1;
                            setLanguage("ar");
                        }

                        @Override
                        public void onFailure(Call<DefaultResponse> call, Throwable t) {

                        }
                    });
                }
            }
        });

        EnglishButton.setOnClickListener(v -> {
            if (GlobalConstants.SessionToken == null) {
                GlobalConstants.UserLanguageValue = 2;
                setLanguage("en");
            } else {
                if (Dialogs.isConnectedDialog(ChangeLanguageSettings.this, false)) {
                    loading = Dialogs.initLoadingDialog(ChangeLanguageSettings.this);
                    loading.show();
                    handler.postDelayed(runnable, 5000);

                    apiService.updateLanguage(2).enqueue(new Callback<DefaultResponse>() {
                        @Override
                        public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                            handler.removeCallbacks(runnable);
                            if (isFinishing()) return;
                            GlobalConstants.UserLanguageValue = 2;
                            setLanguage("en");
                        }

                        @Override
                        public void onFailure(Call<DefaultResponse> call, Throwable t) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Dismisses any loading dialog and makes the locale the JVM default. It then pushes the locale
     * into this activity's resources and persists the code under the "UserLanguage" preference as
     * well as the global. A null language is not guarded.
     */
    final void setLanguage(String language) {
        if (loading != null) {
            loading.dismiss();
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, null);

        UtilityHelper.putPref("UserLanguage", language, this);
        GlobalConstants.UserLanguage = language;

        // With CLEAR_TOP, an existing Master instance gets every activity above it closed, this
        // screen included.
        Intent i = new Intent(ChangeLanguageSettings.this, Master.class);
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Runs the default back handling, then applies the slide-left transition.
     */
    public void back() {
        super.onBackPressed();
        Bungee.slideLeft(ChangeLanguageSettings.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Wraps the base context so ViewPump can intercept view inflation on this screen.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
}
