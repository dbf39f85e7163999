/*
 * Launch screen that reports a pending crash, applies the saved or device language, animates the
 * logo, and then decides where to send the user. After the fade-in ends, a connected device asks
 * the server for version data. The reply can open an update dialog, show a stopped-orders message,
 * or fall through to pathToGo, which is also used offline or when the request fails. pathToGo
 * posts one of three Runnables on the shared handler, opening AdvertizeActivity, CompleteProfile
 * or SignUp depending on the session token and the stored isCompleted flag.
 */
package com.torremex.www.altahoneh;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.altahoneh.advertize.AdvertizeActivity;
import com.torremex.www.altahoneh.items.ApplicationVersion;
import com.torremex.www.altahoneh.items.DefaultResponse;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Connectivity;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Splash extends AppCompatActivity {

    /**
     * Created first in onCreate, because both the crash report and the version check send their
     * requests through it.
     */
    private CommonAPI apiService;

    private ImageView
            splashLogo;
    /**
     * Shared by pathToGo and the version callback, so navigation Runnables posted on it can be
     * removed before the version reply chooses a path.
     */
    private final Handler handler = new Handler();
    /**
     * Stored preference string; only the exact value "true" counts as a completed profile in
     * pathToGo, so null or any other text sends a signed-in user to CompleteProfile.
     */
    private String isCompleted = null;
    private String ClassName, StackTrace;

    /**
     * Stays 0 if the package lookup fails, which makes any positive server version number count as
     * newer.
     */
    private int versionCode = 0;
    /**
     * Becomes false once a version reply with a body arrives; after that, getAppVersion returns
     * without sending a request.
     */
    private boolean isUpdate   = true;
    private ApplicationVersion versionItems;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        sendStackTrace(getIntent());
        UtilityHelper.getTokens(this);
        // Null on first launch; setLanguage then picks a value from the device locale and saves
        // it.
        GlobalConstants.UserLanguage = UtilityHelper.getPref("UserLanguage", this);
        isCompleted = UtilityHelper.getPref("isCompleted", this);
        // The same platform code "2" is sent as Platform in the crash report body.
        GlobalConstants.UserDevicePlatform = "2";

        // Runs before setUI so the layout is inflated with resources for the chosen locale.
        setLanguage();
        setUI();
        // Never null here, because setLanguage assigned it. For example, "ar" maps to 1, and "en"
        // or any other code maps to 2.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                GlobalConstants.UserLanguageValue = 1;
            } else {
                GlobalConstants.UserLanguageValue = 2;
            }
        }

    }

    /**
     * Posts a report only when the launching intent carries both the ClassName and StackTrace
     * extras. Both the response and any failure are ignored, so navigation never waits on this
     * call.
     */
    private void sendStackTrace(Intent intent) {
        ClassName = intent.getStringExtra("ClassName");
        StackTrace = intent.getStringExtra("StackTrace");
        if (ClassName != null && StackTrace != null) {
            RequestBody requestBody = setErrorEntity();
            apiService.postException(requestBody).enqueue(new Callback<DefaultResponse>() {
                @Override
                public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {

                }

                @Override
                public void onFailure(Call<DefaultResponse> call, Throwable t) {

                }
            });

        }
    }

    /**
     * Builds the JSON body from the two fields set by sendStackTrace, appending a space to each
     * value and adding fixed platform and app version strings. Returns null if JSONObject.put
     * throws.
     */
    private RequestBody setErrorEntity() {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("ClassName", ClassName + " ");
            parameters.put("StackTrace", StackTrace + " ");
            parameters.put("Platform", "2");
            parameters.put("ApplicationVersion", "1.0.8");
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parameters.toString());
        } catch (JSONException e) {
            return null;
        }

    }

    /**
     * Compares the installed version code with the server's record and routes the result. A newer
     * server version leads to forceUpdate, stopped orders lead to notReceivingOrders, and anything
     * else leads to pathToGo.
     */
    private void getAppVersion() {
        if (isUpdate) {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            apiService.getApplicationVersion(1, versionCode).enqueue(new Callback<ApplicationVersion>() {

                @Override
                public void onResponse(Call<ApplicationVersion> call, Response<ApplicationVersion> response) {
                    if (response.body() != null) {
                        versionItems = response.body();
                        // Cancel any navigation already scheduled
                        handler.removeCallbacks(masterRunnable);
                        handler.removeCallbacks(completeProfileRunnable);
                        handler.removeCallbacks(signUpRunnable);
                        isUpdate = false;
                        // When the version number is null, both checks are skipped, so the
                        // order-stopping flag is consulted only when a version is present.
                        if (versionItems.getVersionNumber() != null) {

                            // Compares integers parsed from the server string. For example, an
                            // installed 7 against "8" gives 7 < 8 and opens forceUpdate; against
                            // "7" it falls through to the order check.
                            if (versionCode < Integer.parseInt(versionItems.getVersionNumber())) {
                                forceUpdate();
                                return;
                            } else if (!versionItems.getCanRecieveOrder()) {
                                notReceivingOrders(versionItems.getReasonForStoppingOrder());
                                return;
                            }
                        }
                    }
                    // Reached when the body is null, the version number is absent, or neither
                    // check fires.
                    pathToGo();
                }

                @Override
                public void onFailure(Call<ApplicationVersion> call, Throwable t) {
                    // A network or conversion failure still lets the user continue along the
                    // normal path.
                    pathToGo();
                }
            });
        }

    }

    /**
     * Shows the server's reason in a non-cancelable dialog and continues to pathToGo after OK.
     * With no reason it continues at once, so this state never stops the user from proceeding.
     */
    private void notReceivingOrders(String message) {
        if (message != null) {
            new MaterialDialog.Builder(this).title(R.string.app_name).content(message).contentColorRes(R.color.black).titleColorRes(R.color.black).positiveColorRes(R.color.black).positiveText(R.string.oK_st).callback(new MaterialDialog.ButtonCallback() {

                @Override
                public void onPositive(MaterialDialog dialog) {
                    dialog.dismiss();
                    pathToGo();
                }
            }).cancelable(false).show();
        } else
            pathToGo();
    }

    /**
     * Hides the logo, reveals it 400 ms later with a 1500 ms fade-in, and starts routing only when
     * the animation ends. The connectivity check chooses between the version request and going
     * straight to pathToGo.
     */
    private void setUI() {
        setContentView(R.layout.splash);
        splashLogo = (ImageView) findViewById(R.id.splashLogo);
        splashLogo.setVisibility(View.INVISIBLE);
        splashLogo.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashLogo.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown)
                    .duration(1500)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            if (Connectivity.isConnected(getApplicationContext())) {
                                getAppVersion();
                            } else {
                                pathToGo();
                            }
                        }
                    }).playOn(splashLogo);
            }
        }, 400);

    }

    /**
     * Resolves the language. A saved value wins; otherwise the device locale gives "ar" for Arabic
     * and "en" for anything else. The chosen locale becomes the JVM default and is pushed into the
     * resources configuration, then saved so later launches take the saved branch.
     */
    private void setLanguage() {
        if (GlobalConstants.UserLanguage == null) {
            if (Locale.getDefault().getLanguage().equals("ar")) {
                GlobalConstants.UserLanguage = "ar";
                Locale locale = new Locale("ar");
                Locale.setDefault(locale);
                Configuration configuration = new Configuration();
                configuration.locale = locale;
                getResources().updateConfiguration(configuration, null);
            } else {
                GlobalConstants.UserLanguage = "en";
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration configuration = new Configuration();
                configuration.locale = locale;
                getResources().updateConfiguration(configuration, null);
            }
        } else {
            Locale locale = new Locale(GlobalConstants.UserLanguage);
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getResources().updateConfiguration(configuration, null);

        }
        /**save the language to the user pref*/
        UtilityHelper.putPref("UserLanguage", GlobalConstants.UserLanguage, this);
    }

    /**
     * Set when a launch with a scene transition succeeds, so the splash finishes in onStop instead
     * of right away, which lets the shared logo transition run.
     */
    private boolean mShouldFinish = false;

    @Override
    public void onStop() {
        super.onStop();
        if (mShouldFinish) finish();
    }

    /**
     * Opens CompleteProfile. On Lollipop and later it shares splashLogo under the transition name
     * "image"; if that throws, it falls back to a plain start followed by an immediate finish.
     */
    private Runnable completeProfileRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(Splash.this, CompleteProfile.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(Splash.this, splashLogo, "image");
                    Splash.this.startActivity(intent, activityOptionsCompat.toBundle());
                    mShouldFinish = true;
                } catch (Exception e) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Splash.this.startActivity(intent);
                    Splash.this.finish();
                }
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Splash.this.startActivity(intent);
                Splash.this.finish();
            }
        }
    };

    /**
     * Waits another 1000 ms on a new Handler before opening AdvertizeActivity. On this path about
     * 400 + 1500 + 2500 + 1000 = 5400 ms pass after onCreate, plus the version request time.
     * Because the inner post is not on the shared handler, removeCallbacks cannot cancel it once
     * this Runnable has run.
     */
    private Runnable masterRunnable = new Runnable() {
        @Override
        public void run() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Splash.this, AdvertizeActivity.class);
                    intent.putExtra("openAppCount", "openAppCount");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Splash.this.startActivity(intent);
                    Splash.this.finish();
                }
            }, 1000);

        }
    };
    /**
     * Same launch pattern as completeProfileRunnable, but targeting SignUp.
     */
    private Runnable signUpRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(Splash.this, SignUp.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(Splash.this, splashLogo, "image");
                    Splash.this.startActivity(intent, activityOptionsCompat.toBundle());
                    mShouldFinish = true;
                } catch (Exception e) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Splash.this.startActivity(intent);
                    Splash.this.finish();
                }
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Splash.this.startActivity(intent);
                Splash.this.finish();
            }
        }
    };

    /**
     * Routes after a 2500 ms delay. With a session token, a completed profile goes to the advert
     * screen and an incomplete one goes to CompleteProfile; without a token, the user goes to
     * SignUp.
     */
    private void pathToGo() {
        if (GlobalConstants.SessionToken != null) {
            if (isCompleted != null && isCompleted.equals("true")) {
                handler.postDelayed(masterRunnable, 2500);

            } else {
                handler.postDelayed(completeProfileRunnable, 2500);
            }
        } else {
            handler.postDelayed(signUpRunnable, 2500);
        }
    }

    private boolean paused = false;

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
    }

    /**
     * Chooses among three dialogs, all non-cancelable and all finishing Splash after Update opens
     * the store. If forceUpdate is set and the deadline has passed or is missing, Cancel finishes
     * Splash. If the deadline is still ahead, the dialog shows the date and Cancel continues. If
     * forceUpdate is unset, Cancel also continues.
     */
    private void forceUpdate() {
        if (versionItems.getForceUpdate()) {
            if (versionItems.getLastDateToUpdate() != null) {
                // Turns a value shaped like "yyyy-MM-ddTHH:mm:ss" into "yyyy-MM-dd HH:mm:ss" so
                // that both patterns below can parse it.
                String daysRemaining = versionItems.getLastDateToUpdate().replace("T", " ");
                SimpleDateFormat sdfDateTim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                try {
                    // Parsed in the device's default time zone, so the deadline is compared
                    // against local time.
                    Date lastDateToUpdateTime = sdfDateTim.parse(daysRemaining);
                    // parse reads only the leading date and ignores the time after it, giving the
                    // date shown to the user in the device's short date format.
                    Date lastDateToUpdateDate = sdfDate.parse(daysRemaining);
                    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
                    String dateFormatted = getResources().getString(R.string.ForceUpdateDesc_st) + " " +
                        dateFormat.format(lastDateToUpdateDate);
                    // Past the deadline, the dialog offers no way to continue: Cancel finishes
                    // Splash instead of routing.
                    if (System.currentTimeMillis() > lastDateToUpdateTime.getTime()) {
                        new MaterialDialog.Builder(this)
                            .title(R.string.ForceUpdateTitle_st)
                            .content(R.string.ForceUpdateDesc2_st)
                            .contentColor(UiConstants.Colors.colorBlack)
                            .titleColor(UiConstants.Colors.colorBlack)
                            .positiveColor(UiConstants.Colors.colorBlack)
                            .negativeColor(UiConstants.Colors.colorBlack)
                            .positiveText(R.string.Update_st)
                            .negativeText(R.string.cancel_st)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                    try {
                                        // Tries the store app through the market scheme, and falls
                                        // back to the web listing when no activity can handle that
                                        // intent.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                    Splash.this.finish();
                                }
                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    dialog.dismiss();
                                    Splash.this.finish();
                                }
                            }).cancelable(false).show();
                    } else {
                        // Before the deadline, the content names the last update date, and Cancel
                        // continues along the normal path.
                        new MaterialDialog.Builder(this)
                            .title(R.string.ForceUpdateTitle_st)
                            .content(dateFormatted)
                            .contentColor(UiConstants.Colors.colorBlack)
                            .titleColor(UiConstants.Colors.colorBlack)
                            .positiveColor(UiConstants.Colors.colorBlack)
                            .negativeColor(UiConstants.Colors.colorBlack)
                            .positiveText(R.string.Update_st)
                            .negativeText(R.string.cancel_st)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                    Splash.this.finish();
                                }
                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    dialog.dismiss();
                                    pathToGo();
                                }
                            }).cancelable(false).show();
                    }
                } catch (ParseException e) {}
            } else {
                // A forced update without a deadline behaves like one whose deadline has passed.
                new MaterialDialog.Builder(this)
                    .title(R.string.ForceUpdateTitle_st)
                    .content(R.string.ForceUpdateDesc2_st)
                    .contentColor(UiConstants.Colors.colorBlack)
                    .titleColor(UiConstants.Colors.colorBlack)
                    .positiveColor(UiConstants.Colors.colorBlack)
                    .negativeColor(UiConstants.Colors.colorBlack)
                    .positiveText(R.string.Update_st)
                    .negativeText(R.string.cancel_st)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                            Splash.this.finish();
                        }
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                            Splash.this.finish();
                        }
                    }).cancelable(false).show();
            }
        } else {
            // Optional update: Cancel dismisses the dialog and continues to pathToGo.
            new MaterialDialog.Builder(this)
                .title(R.string.ForceUpdateTitle_st)
                .content(R.string.ForceUpdateDesc2_st)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.Update_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        Splash.this.finish();
                    }
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                        pathToGo();
                    }
                }).cancelable(false).show();
        }
    }

    /**
     * Back presses are ignored, so the splash leaves only through its scheduled navigation or its
     * dialogs.
     */
    @Override
    public void onBackPressed() {
    }
}
