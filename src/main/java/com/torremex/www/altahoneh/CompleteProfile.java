/*
 * Collects a first name, last name and optional birthday, then sends them as a JSON profile
 * update. The save button validates the names, builds the request body and, if connected, posts it
 * under a loading dialog with a 10-second timeout. On success the screen logs a registration event
 * to Facebook and Firebase, sets the "isCompleted" preference and replaces itself with Master.
 * Back presses are diverted to a dialog instead of leaving.
 */
package com.torremex.www.altahoneh;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torremex.www.altahoneh.items.DefaultResponse;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.UtilityHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompleteProfile extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    private CommonAPI apiService;

    //UI
    private EditText FirstName;
    private EditText LastName;
    private EditText birthday;
    private Button buttonSave;
    private ScrollView scrollview;

    private MaterialDialog loading;


    /**
     * setEventsListner is the only writer and always stores 0. onDateSet therefore always writes
     * the birthday field.
     */
    private int flag;//0 = birthday
    Calendar now = Calendar.getInstance();
    /**
     * Built during construction, so it opens on year 2001 with today's month and day.
     * setEventsListner later caps the selectable date at today.
     */
    DatePickerDialog dpd = DatePickerDialog.newInstance(
            CompleteProfile.this,
            2001,
            now.get(Calendar.MONTH),
            now.get(Calendar.DAY_OF_MONTH)
    );

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Month is zero-based and nothing is zero-padded. For example, year 2001, monthOfYear 2
        // and day 5 give "2001-3-5".
        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        if (flag == 0) {
            birthday.setText(date);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiService = RetrofitClient.getClient().create(CommonAPI.class);

        UtilityHelper.getTokens(CompleteProfile.this);

        initUI();
    }

    private void initUI() {

        // Keeps the keyboard hidden on entry even though initControls requests focus on FirstName.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Installs the process-wide default handler, replacing any handler set by a previous
        // screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this.getApplicationContext(), CompleteProfile.class, "CompleteProfile"));

        setContentView(R.layout.complete_profile);

        //init controls
        initControls();

        //init events control
        setEventsListner();
    }

    private void setEventsListner() {

        Calendar calendar = Calendar.getInstance();
        dpd.setVersion(DatePickerDialog.Version.VERSION_1);
        // Today as the maximum prevents future birthdays. Pausing the activity dismisses the
        // picker.
        dpd.setMaxDate(calendar);
        dpd.dismissOnPause(true);
        dpd.showYearPickerFirst(true);
        dpd.setAccentColor(Color.parseColor("#FEBD11"));

        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag = 0;
                dpd.show(getFragmentManager(), "Dialog");
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the body is built. The request is sent only when
                // isConnectedDialog returns true.
                if (validateControls()) {
                    RequestBody params = setProfileEntity();
                    if (Dialogs.isConnectedDialog(CompleteProfile.this, false)) {
                        loading = Dialogs.initLoadingDialog(CompleteProfile.this);
                        loading.show();
                        // If no callback arrives within 10000 ms, runnable dismisses the dialog
                        // and shows an error toast.
                        handler.postDelayed(runnable, 10000);
                        apiService.updateProfile(params).enqueue(new Callback<DefaultResponse>() {
                            @Override
                            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                                handler.removeCallbacks(runnable);
                                if (loading != null) {
                                    loading.dismiss();
                                }
                                // Retrofit leaves the body null for an unsuccessful HTTP status or
                                // an unreadable reply, so that case goes to parseError.
                                if (response.body() != null) {
                                    if (response.body().getIsSucceeded()) {
                                        eventFacebook();
                                        eventGoogle();
                                        UtilityHelper.putPref("isCompleted", "true", CompleteProfile.this);
                                        Intent i = new Intent(CompleteProfile.this, Master.class);
                                        startActivity(i);
                                        finish();
                                    } else {
                                        // Only the first entry of the error list is shown. The
                                        // list must therefore hold at least one error when
                                        // IsSucceeded is false.
                                        ErrorUtils.showErrorDialog(new WeakReference<>(CompleteProfile.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                                    }
                                } else {
                                    ErrorUtils.parseError(response, new WeakReference<>(CompleteProfile.this));
                                }
                            }

                            @Override
                            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                                if (loading != null) {
                                    loading.dismiss();
                                }
                                handler.removeCallbacks(runnable);
                                UtilityHelper.showToast(CompleteProfile.this, getResources().getString(R.string.SomeWrong_st));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Trimmed names are always sent. BirthDate is sent only when the trimmed field has more than
     * one character, so an untouched field is omitted. A JSONException makes this return null
     * instead of a body.
     */
    private RequestBody setProfileEntity() {
        JSONObject jsonParams = null;
        try {
            jsonParams = new JSONObject();
            jsonParams.put("FirstName", FirstName.getText().toString().trim());
            jsonParams.put("LastName", LastName.getText().toString().trim());
            if(birthday.getText().toString().trim().length() > 1){
                jsonParams.put("BirthDate", birthday.getText().toString().trim());
            }
            jsonParams.put("CountryId", "113");

            Log.e("jsonParms", jsonParams.toString());
        } catch (JSONException e) {
            return null;
        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams.toString());
    }

    /**
     * Both trimmed names need at least 3 characters. An empty name only shakes and scrolls to the
     * field. A name of 1 or 2 characters, such as "Al", also shows the minimum-length toast. The
     * first failing field stops the check.
     */
    private boolean validateControls() {
        // clear all focuses
        FirstName.clearFocus();
        LastName.clearFocus();

        if (FirstName.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake).playOn(FirstName);
            FirstName.requestFocus();
            focusOnView(FirstName);
            return false;
        }

        if (FirstName.getText().toString().trim().length() < 3) {
            YoYo.with(Techniques.Shake).playOn(FirstName);
            FirstName.requestFocus();
            focusOnView(FirstName);
            UtilityHelper.showToast(this, getResources().getString(R.string.minumumChar_st));
            return false;
        }

        if (LastName.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake).playOn(LastName);
            focusOnView(LastName);
            LastName.requestFocus();
            return false;
        }
        
        if (LastName.getText().toString().trim().length() < 3) {
            YoYo.with(Techniques.Shake).playOn(LastName);
            focusOnView(LastName);
            LastName.requestFocus();
            UtilityHelper.showToast(this, getResources().getString(R.string.minumumChar_st));
            return false;
        }

        return true;
    }

    /**
     * Posted to the main thread's queue, so the scroll runs after the current click and focus
     * changes. It scrolls until the view's bottom edge is reached.
     */
    private final void focusOnView(final View view) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollview.smoothScrollTo(0, view.getBottom());
            }
        });
    }

    private Handler handler = new Handler();

    /**
     * When a loading dialog exists, the timeout dismisses it and shows an error while the screen
     * stays open. Only without a dialog does it finish the activity.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();

                UtilityHelper.showToast(CompleteProfile.this, getResources().getString(R.string.SomeWrong_st));
            } else {
                finish();
            }
        }
    };

    private void initControls() {

        scrollview = (ScrollView) findViewById(R.id.scrollview);
        FirstName = (EditText) findViewById(R.id.FirstName);
        LastName = (EditText) findViewById(R.id.LastName);

        birthday = (EditText) findViewById(R.id.birthday);

        buttonSave = (Button) findViewById(R.id.buttonSave);

        FirstName.requestFocus();
        // Both name fields share the same input filter from UtilityHelper.
        FirstName.setFilters(new InputFilter[]{UtilityHelper.getEditTextFilterENAR()});
        LastName.setFilters(new InputFilter[]{UtilityHelper.getEditTextFilterENAR()});
    }

    @Override
    public void onBackPressed() {
        // Back presses never use the default handling. They show Dialogs.cantBackDialog instead.
        Dialogs.cantBackDialog(this);
    }

    /**
     * Logs a "SuccessfulRegistration" event with the trimmed names to Facebook App Events. It is
     * called only after the server reports success.
     */
    public void eventFacebook() {
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        Bundle params = new Bundle();
        params.putString("FirstName", FirstName.getText().toString().trim());
        params.putString("LastName", LastName.getText().toString().trim());
        logger.logEvent("SuccessfulRegistration", params);
    }

    /**
     * Logs the same "SuccessfulRegistration" event to Firebase Analytics, adding the birthday
     * text, which may be empty.
     */
    public void eventGoogle() {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("FirstName", FirstName.getText().toString().trim());
        bundle.putString("LastName", LastName.getText().toString().trim());
        bundle.putString("Birthday", birthday.getText().toString().trim());
        mFirebaseAnalytics.logEvent("SuccessfulRegistration", bundle);
    }

    /**
     * Wraps the base context so ViewPump can intercept view inflation on this screen.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
}
