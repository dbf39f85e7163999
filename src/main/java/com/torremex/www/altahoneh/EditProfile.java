/*
 * Lets the user edit their first name and last name and, when none is on record, a birthdate, then
 * sends the result to the server. The starting values and the country id arrive as Intent extras.
 * onCreate reads them, builds the screen, wires the listeners and fills the fields. Save checks
 * both names, builds a JSON body and, if connected, posts it while a loading dialog and a
 * 10-second timer run; a successful reply returns RESULT_OK to the caller. The date picker writes
 * its choice into the birthday field through onDateSet, which the flag field routes.
 */
package com.torremex.www.altahoneh;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.altahoneh.items.DefaultResponse;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.Bungee;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;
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

public class EditProfile extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    //UI
    private MaterialMenuDrawable materialMenu;
    private Toolbar toolbar;
    private EditText FirstName, LastName, birthday;
    private Button buttonSave;
    private ScrollView scrollview;
    private MaterialDialog loading;
    //Data
    private String FirstNameST, LastNameST, BirthdateST, intentCountryId;
    /**
     * Main-thread handler for the save timeout. The same runnable instance is posted and removed,
     * so removeCallbacks matches it.
     */
    private Handler handler = new Handler();
    /**
     * Fires 10 seconds after a save starts unless a reply or a failure removes it first. It
     * dismisses the dialog and shows a toast but does not cancel the call, so a later reply can
     * still close the screen or show errors.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(EditProfile.this, "Server Internal Error Please Try Later");
            } else
                finish();
        }
    };
    Calendar now = Calendar.getInstance();
    /**
     * Built during field initialisation with this activity as listener. It opens on year 2001 with
     * today's month and day, and setEventsListner adds the remaining limits before it is shown.
     */
    DatePickerDialog dpd = DatePickerDialog.newInstance(
            this, 2001, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    /**
     * Chooses which field onDateSet fills. The birthday click sets it to 0, the only case handled.
     */
    private int flag;

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, hence the +1. There is no zero padding, so year 1995, month
        // 0, day 7 gives "1995-1-7".
        String text = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        switch (flag) {
            case 0:
                birthday.setText(text);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras must be read before the fields are filled below. initUI must run before
        // setEventsListner, because the listeners attach to views that initUI finds.
        getActivityIntent();
        initUI();
        UtilityHelper.getTokens(EditProfile.this);
        setEventsListner();
        // The birthday field appears only when the extra is exactly "null". An absent extra or any
        // real date hides it, so an existing birthdate cannot be edited here.
        if (BirthdateST != null) {
            if (BirthdateST.equals("null"))
                birthday.setVisibility(View.VISIBLE);
            else birthday.setVisibility(View.GONE);
        } else
            birthday.setVisibility(View.GONE);

        LastName.append(LastNameST);
        // FirstName takes focus before it is filled, so the screen opens on the first name.
        FirstName.requestFocus();
        FirstName.append(FirstNameST);
    }

    private void getActivityIntent() {
        Intent intent = getIntent();
        FirstNameST = intent.getStringExtra("FirstName");
        LastNameST = intent.getStringExtra("LastName");
        BirthdateST = intent.getStringExtra("Birthdate");
        intentCountryId = intent.getStringExtra("CountryId");
    }

    private void setEventsListner() {
        // Today is the latest date the picker allows, so a future birthday cannot be chosen.
        Calendar now = Calendar.getInstance();
        dpd.setVersion(DatePickerDialog.Version.VERSION_1);
        dpd.setMaxDate(now);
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
                // Nothing is sent unless both names are non-blank. The body is built before the
                // connectivity check, and if isConnectedDialog returns false the click ends with
                // no request.
                if (validateControls()) {
                    RequestBody body = setProfileEntity();
                    if (Dialogs.isConnectedDialog(EditProfile.this, false)) {
                        loading = Dialogs.initLoadingDialog(EditProfile.this);
                        loading.show();
                        // Posted only after loading is assigned, so when the runnable fires it
                        // finds the dialog to dismiss.
                        handler.postDelayed(runnable, 10000);
                        RetrofitClient.getClient().create(CommonAPI.class).updateProfile(body).enqueue(new Callback<DefaultResponse>() {
                            @Override
                            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                                // The timer is removed first so it cannot fire after this reply
                                // has been handled.
                                handler.removeCallbacks(runnable);
                                if (loading != null)
                                    loading.dismiss();
                                // A null body, which Retrofit gives for error status codes, goes
                                // to ErrorUtils.parseError. A body whose getIsSucceeded is false
                                // shows only its first error.
                                if (response.body() != null) {
                                    if (response.body().getIsSucceeded()) {
                                        // RESULT_OK tells the caller the profile changed; every
                                        // other exit leaves the default result.
                                        setResult(RESULT_OK);
                                        finish();
                                    } else
                                        ErrorUtils.showErrorDialog(new WeakReference<>(EditProfile.this), response.body().getErrors().get(0).getErrorCode(), response.body().getErrors().get(0).getErrorMessage());
                                } else
                                    ErrorUtils.parseError(response, new WeakReference<>(EditProfile.this));
                            }

                            @Override
                            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                                if (loading != null)
                                    loading.dismiss();
                                handler.removeCallbacks(runnable);
                                Toast.makeText(EditProfile.this, "Something went wrong please try again later", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }

    private RequestBody setProfileEntity() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Both names are trimmed before sending.
            jsonObject.put("FirstName", FirstName.getText().toString().trim());
            jsonObject.put("LastName", LastName.getText().toString().trim());

            // BirthDate is sent only when none was stored and the field holds more than one
            // non-space character. The length check uses the trimmed text, but the untrimmed text
            // is sent. When a date was already stored, the key is left out entirely.
            if ((BirthdateST == null || BirthdateST.equals("null")) && birthday.getText().toString().trim().length() > 1)
                jsonObject.put("BirthDate", birthday.getText().toString());

            // CountryId is passed through from the Intent. A null value leaves the key out, since
            // JSONObject.put with null removes the mapping.
            jsonObject.put("CountryId", intentCountryId);
            // Sent as UTF-8 JSON. On JSONException the method returns null instead of a body.
            MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

            return RequestBody.create(MEDIA_TYPE, jsonObject.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    private boolean validateControls() {
        // Focus is cleared on both fields so the failing field's requestFocus below takes effect.
        // Only the first blank field is reported: LastName is not checked until FirstName passes.
        FirstName.clearFocus();
        LastName.clearFocus();
        if (FirstName.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake).playOn(FirstName);
            focusOnView(FirstName);
            FirstName.requestFocus();
            return false;
        }

        if (LastName.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake).playOn(LastName);
            focusOnView(LastName);
            LastName.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * The scroll is posted rather than run at once, so it happens after the current message is
     * handled, following the shake and the focus change.
     */
    private final void focusOnView(final View view) {
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollview.smoothScrollTo(0, view.getTop());
            }
        });
    }

    private void initUI() {
        // Keeps the keyboard hidden on entry even though FirstName takes focus in onCreate.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Installed before setContentView so that crashes during inflation also reach
        // CustomExceptionHandler. It replaces the process-wide default handler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), EditProfile.class, "EditProfile"));
        setContentView(R.layout.activity_edit__profile);
        initControls();
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // Must come before the getSupportActionBar call below, which returns null until an action
        // bar is set.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getResources().getString(R.string.Edityourprofile_st));
        // Arabic mirrors the arrow. Any other language keeps the drawable's current setting.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar"))
                materialMenu.setRTLEnabled(true);
            else if (GlobalConstants.UserLanguage.equals("en"))
                materialMenu.setRTLEnabled(false);
        }
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        buttonSave = findViewById(R.id.buttonSave);
        FirstName = findViewById(R.id.FirstName);
        LastName = findViewById(R.id.LastName);
        birthday = findViewById(R.id.birthday);
        scrollview = findViewById(R.id.scrollview);
        // Both name fields accept only what UtilityHelper's filter lets through.
        FirstName.setFilters(new InputFilter[]{UtilityHelper.getEditTextFilterENAR()});
        LastName.setFilters(new InputFilter[]{UtilityHelper.getEditTextFilterENAR()});
    }

    @Override
    public void onBackPressed() {
        // The transition call follows super.onBackPressed so it applies to this exit. The toolbar
        // arrow calls finish() without it.
        super.onBackPressed();
        Bungee.slideLeft(EditProfile.this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
