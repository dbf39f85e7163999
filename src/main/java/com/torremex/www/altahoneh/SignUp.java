/*
 * Normalises the typed number into userPhoneString, which both the request body and the code-step
 * text then read, and the temporary token from step one is kept in prefs and GlobalConstants,
 * where resendCode and checkCode pick it up. sendNumber must therefore succeed before those two
 * calls mean anything. Every request follows one pattern: a shared loading dialog is shown, then a
 * succeeded body acts, a failed body goes to showError, a missing body goes to
 * ErrorUtils.parseError, and a transport failure shows a toast. On a good code, saveSession writes
 * the prefs that goOn reads back to choose the next screen.
 */
package com.torremex.www.altahoneh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.altahoneh.advertize.AdvertizeActivity;
import com.torremex.www.altahoneh.items.CheckValidationCode;
import com.torremex.www.altahoneh.items.CountriesItems;
import com.torremex.www.altahoneh.items.DataResponse;
import com.torremex.www.altahoneh.items.DefaultResponse;
import com.torremex.www.altahoneh.items.Errors;
import com.torremex.www.altahoneh.restful.CommonAPI;
import com.torremex.www.altahoneh.restful.ErrorUtils;
import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.CustomExceptionHandler;
import com.torremex.www.altahoneh.utils.Dialogs;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in by mobile number in two steps on one screen: the number is sent, which keeps a temporary
 * token, then the SMS code is checked, which keeps the session. The user then goes on as Splash
 * routes: CompleteProfile for an incomplete profile, otherwise the advertisement and Master.
 */
public class SignUp extends AppCompatActivity {

    /**
     * Created once in onCreate, before initUI attaches the listeners that use it.
     */
    private CommonAPI apiService;

    //UI
    private LinearLayout numberLayout, codeLayout;
    /**
     * CountryEdit and CodeEdit are not typed into for the country; a tap on either opens the
     * country picker.
     */
    private EditText CountryEdit, CodeEdit, PhoneEdit, smsCodeEdit;
    private Button sendButton, verifyButton;
    private TextView codeDescText, resendText, changeNumberText, termsText, privacyText;
    /**
     * Shared by all four requests: each request replaces it, and each callback dismisses whatever
     * dialog the field holds when the reply arrives.
     */
    private MaterialDialog loading;

    //Data
    private CountriesItems countriesItems;
    /**
     * Jordan until the user picks another country.
     */
    private int CountryId = 113;
    /**
     * CallingCode is held without the "+", and every place that shows or sends it adds the sign.
     * CountryName stays null until initUI sets it.
     */
    private String CallingCode = "962", CountryName;
    /**
     * The number without prefixes, as validateNumber leaves it.
     */
    private String userPhoneString;

    /**
     * True when the only characters are digits that fit in a long (an optional leading sign is
     * accepted too, as Long.parseLong does).
     */
    public static boolean isLong(String s) {
        // For example, "791234567" parses, while "79 1234" or "79-1234" throws. A value longer
        // than a long's 19 digits also throws, so it counts as false.
        try {
            Long.parseLong(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiService = RetrofitClient.getClient().create(CommonAPI.class);
        // Loads the stored tokens at start; saveSession calls this again after it writes new ones.
        UtilityHelper.getTokens(this);
        initUI();
    }

    private void initUI() {
        // The handler is the default for every thread in the process, not only this screen, and
        // replaces any default handler set before it.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), SignUp.class, "SignUp"));
        setContentView(R.layout.activity_sign_up);
        // The keyboard stays hidden when the screen opens, until a field is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The views must be found before the texts below are set and the listeners attached, or
        // those fields would still be null.
        initControls();

        // Jordan's name in the app language, as TransferPoints shows it.
        if ("ar".equals(GlobalConstants.UserLanguage)) {
            CountryName = "\u0627\u0644\u0627\u0631\u062f\u0646";
        } else {
            CountryName = "Jordan";
        }
        // The fields start with the default country and "+962" until the picker changes them.
        CountryEdit.setText(CountryName);
        CodeEdit.setText("+" + CallingCode);

        setEventsListener();
    }

    private void initControls() {
        numberLayout = findViewById(R.id.numberLayout);
        codeLayout = findViewById(R.id.codeLayout);
        CountryEdit = findViewById(R.id.CountryEdit);
        CodeEdit = findViewById(R.id.CodeEdit);
        PhoneEdit = findViewById(R.id.PhoneEdit);
        sendButton = findViewById(R.id.sendButton);
        codeDescText = findViewById(R.id.codeDescText);
        smsCodeEdit = findViewById(R.id.smsCodeEdit);
        verifyButton = findViewById(R.id.verifyButton);
        resendText = findViewById(R.id.resendText);
        changeNumberText = findViewById(R.id.changeNumberText);
        termsText = findViewById(R.id.termsText);
        privacyText = findViewById(R.id.privacyText);
    }

    private void setEventsListener() {
        CountryEdit.setOnClickListener(v -> pickCountry());
        CodeEdit.setOnClickListener(v -> pickCountry());

        PhoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This covers both a hardware Enter key and the keyboard's Done action. Returning
                // false leaves the editor's own handling of the action in place.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    sendButton.performClick();
                }
                return false;
            }
        });
        smsCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    verifyButton.performClick();
                }
                return false;
            }
        });

        // Each step has one button, and the resend and change-number links act only inside the
        // code step's layout.
        sendButton.setOnClickListener(v -> sendNumber());
        verifyButton.setOnClickListener(v -> checkCode());
        resendText.setOnClickListener(v -> resendCode());
        changeNumberText.setOnClickListener(v -> showNumberStep());

        termsText.setOnClickListener(v -> openRecourse(true));
        privacyText.setOnClickListener(v -> openRecourse(false));
    }

    /**
     * SignUpRecourse shows the terms when IsTerms is true, otherwise the privacy policy.
     */
    private void openRecourse(boolean isTerms) {
        Intent intent = new Intent(this, SignUpRecourse.class);
        intent.putExtra("IsTerms", isTerms);
        startActivity(intent);
    }

    /**
     * The countries are fetched on the first tap only, then kept for later taps.
     */
    private void pickCountry() {
        // A list that has already been fetched is reused, so the network is hit on the first
        // successful tap only.
        if (countriesItems != null) {
            showCountriesDialog();
            return;
        }
        // The request goes out only when Dialogs.isConnectedDialog returns true; otherwise the tap
        // does nothing further here.
        if (Dialogs.isConnectedDialog(this, false)) {
            loading = Dialogs.initLoadingDialog(this);
            loading.show();
            apiService.getCountries().enqueue(new Callback<CountriesItems>() {
                @Override
                public void onResponse(Call<CountriesItems> call, Response<CountriesItems> response) {
                    loading.dismiss();
                    // Retrofit leaves body() null for a non-2xx reply, so those replies are handed
                    // to ErrorUtils with the raw response.
                    if (response.body() != null) {
                        if (response.body().getIsSucceeded()) {
                            // The list is cached only on success, so a refused or failed fetch is
                            // tried again on the next tap.
                            countriesItems = response.body();
                            showCountriesDialog();
                        } else {
                            showError(response.body().getErrors());
                        }
                    } else {
                        ErrorUtils.parseError(response, new WeakReference<>(SignUp.this));
                    }
                }

                @Override
                public void onFailure(Call<CountriesItems> call, Throwable t) {
                    loading.dismiss();
                    UtilityHelper.showToast(SignUp.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
        }
    }

    private void showCountriesDialog() {
        final List<CountriesItems.CountriesList> countries = countriesItems.getCountriesList();
        // A missing or empty list shows no dialog, and the current country stays as it is.
        if (countries == null || countries.isEmpty()) return;
        List<String> names = new ArrayList<>();
        for (CountriesItems.CountriesList country : countries) {
            // Rows read as the name, two spaces, then the code, e.g. "Jordan  +962". They are
            // built in the list's order, so a row's position indexes the same country.
            names.add(country.getName() + "  +" + country.getCallingCode());
        }
        new MaterialDialog.Builder(this)
                .title(R.string.PleaseselectCountry_st)
                .titleColorRes(R.color.black)
                .contentColorRes(R.color.black)
                .items(names)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        CountryId = countries.get(position).getId();
                        CallingCode = countries.get(position).getCallingCode();
                        CountryName = countries.get(position).getName();
                        CountryEdit.setText(CountryName);
                        CodeEdit.setText("+" + CallingCode);
                        // Clears the error that validateNumber puts on CountryEdit when no country
                        // is set.
                        CountryEdit.setError(null);
                    }
                })
                .show();
    }

    /**
     * The same checks as TransferPoints: "00" stands for "+"; a leading 0, the calling code or "+"
     * is dropped, then only 8 to 12 digits may remain. The result is left in userPhoneString.
     */
    private boolean validateNumber() {
        // Trace with calling code 962: "00962791234567" becomes "+962791234567", the "+962" is
        // dropped, and "791234567" (9 digits) passes. "0791234567" loses its 0 and gives the same
        // result.
        userPhoneString = PhoneEdit.getText().toString().trim();

        if (CountryName == null || CountryName.matches("")) {
            YoYo.with(Techniques.Shake).playOn(CountryEdit);
            CountryEdit.setError(getResources().getString(R.string.PleaseselectCountry_st));
            return false;
        }

        // This must come before the single-zero rule. Otherwise "00962…" would lose just one zero,
        // and the calling-code prefix would never match.
        if (userPhoneString.length() > 2 && userPhoneString.startsWith("00"))
            userPhoneString = "+" + userPhoneString.substring(2);
        if (userPhoneString.length() > 1 && userPhoneString.startsWith("0"))
            userPhoneString = userPhoneString.substring(1);
        // A number typed with its calling code, such as "+962791234567", loses the code, which
        // is added once when the number is sent.
        if (userPhoneString.startsWith("+" + CallingCode))
            userPhoneString = userPhoneString.substring(CallingCode.length() + 1);
        // Runs after the calling-code check, so a "+" that comes with some other code only loses
        // the sign, and its digits stay.
        if (userPhoneString.length() > 1 && userPhoneString.startsWith("+"))
            userPhoneString = userPhoneString.substring(1);

        // An empty number only shakes the field, with no error text.
        if (userPhoneString.matches("")) {
            YoYo.with(Techniques.Shake).playOn(PhoneEdit);
            return false;
        }
        // Rejects anything Long.parseLong refuses, such as letters, spaces or a "+" left inside
        // the number.
        if (!isLong(userPhoneString)) {
            PhoneEdit.setError(getResources().getString(R.string.WrongNumbercontainscharacter_st));
            return false;
        }
        // The limits of 12 and 8 apply to the digits left after the prefixes are removed, not to
        // what was typed.
        if (userPhoneString.length() > 12) {
            YoYo.with(Techniques.Shake).playOn(PhoneEdit);
            PhoneEdit.setError(getResources().getString(R.string.WrongNumberTooLong_st));
            return false;
        }
        if (userPhoneString.length() < 8) {
            YoYo.with(Techniques.Shake).playOn(PhoneEdit);
            PhoneEdit.setError(getResources().getString(R.string.WrongNumberTooShort_st));
            return false;
        }
        return true;
    }

    /**
     * Step 1: posts the number; the temporary token in Data is kept for the code step.
     */
    private void sendNumber() {
        // Validation runs first, because it fills userPhoneString, which setNumberEntity reads.
        // The connectivity check comes only after the input is valid.
        if (!validateNumber() || !Dialogs.isConnectedDialog(this, false)) return;
        loading = Dialogs.initLoadingDialog(this);
        loading.show();
        apiService.postVerifyMobileNumber(setNumberEntity()).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                loading.dismiss();
                if (response.body() != null) {
                    if (response.body().getIsSucceeded()) {
                        // Stored in both places: the prefs copy outlasts the process, and
                        // resendCode and checkCode read the GlobalConstants copy.
                        UtilityHelper.putPref("TempSessionToken", response.body().getData(), SignUp.this);
                        GlobalConstants.TempSessionToken = response.body().getData();
                        // The screen moves to the code step only after the server accepts the
                        // number.
                        showCodeStep();
                    } else {
                        showError(response.body().getErrors());
                    }
                } else {
                    ErrorUtils.parseError(response, new WeakReference<>(SignUp.this));
                }
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
                loading.dismiss();
                UtilityHelper.showToast(SignUp.this, getResources().getString(R.string.SomeWrong_st));
            }
        });
    }

    /**
     * The number goes in the "+<calling code><number>" form TransferPoints sends, with the
     * country id as a string. Returns null on a JSON error.
     */
    private RequestBody setNumberEntity() {
        try {
            JSONObject jsonParams = new JSONObject();
            // For example, {"MobileNumber":"+962791234567","CountryId":"113"}.
            jsonParams.put("MobileNumber", "+" + CallingCode + userPhoneString);
            jsonParams.put("CountryId", "" + CountryId);
            // This uses okhttp3's RequestBody.create(MediaType, String) form, which takes the
            // media type first.
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    private void showCodeStep() {
        numberLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.VISIBLE);
        // The full "+<code><number>" string is put into the CodeSent_st text, so the user sees
        // where the SMS went.
        codeDescText.setText(getResources().getString(R.string.CodeSent_st, "+" + CallingCode + userPhoneString));
        // Clears any code typed in an earlier attempt.
        smsCodeEdit.setText("");
        smsCodeEdit.requestFocus();
        YoYo.with(Techniques.FadeIn).playOn(codeLayout);
    }

    /**
     * The number field keeps its text, so the user edits the old number rather than retyping it.
     */
    private void showNumberStep() {
        codeLayout.setVisibility(View.GONE);
        numberLayout.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).playOn(numberLayout);
    }

    /**
     * Asks for another SMS; the server refuses (error 8) when the last one is too recent.
     */
    private void resendCode() {
        if (!Dialogs.isConnectedDialog(this, false)) return;
        loading = Dialogs.initLoadingDialog(this);
        loading.show();
        // The token saved by sendNumber tells the server which pending number gets the new SMS.
        apiService.resendSMS(GlobalConstants.TempSessionToken).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                loading.dismiss();
                if (response.body() != null) {
                    if (response.body().getIsSucceeded()) {
                        UtilityHelper.showToast(SignUp.this, getResources().getString(R.string.CodeResent_st));
                    } else {
                        showError(response.body().getErrors());
                    }
                } else {
                    ErrorUtils.parseError(response, new WeakReference<>(SignUp.this));
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                loading.dismiss();
                UtilityHelper.showToast(SignUp.this, getResources().getString(R.string.SomeWrong_st));
            }
        });
    }

    /**
     * Step 2: checks the SMS code; errors 5 (wrong code) and 6 (expired) come back through
     * ErrorUtils.
     */
    private void checkCode() {
        String code = smsCodeEdit.getText().toString().trim();
        // Only emptiness is checked here; the server decides whether the code is right.
        if (code.length() < 1) {
            YoYo.with(Techniques.Shake).playOn(smsCodeEdit);
            return;
        }
        if (!Dialogs.isConnectedDialog(this, false)) return;
        loading = Dialogs.initLoadingDialog(this);
        loading.show();
        apiService.getValidationCode(code, GlobalConstants.TempSessionToken).enqueue(new Callback<CheckValidationCode>() {
            @Override
            public void onResponse(Call<CheckValidationCode> call, Response<CheckValidationCode> response) {
                loading.dismiss();
                if (response.body() != null) {
                    if (response.body().getIsSucceeded()) {
                        // saveSession must come first, because goOn reads the isCompleted pref it
                        // writes.
                        saveSession(response.body());
                        goOn();
                    } else {
                        showError(response.body().getErrors());
                    }
                } else {
                    ErrorUtils.parseError(response, new WeakReference<>(SignUp.this));
                }
            }

            @Override
            public void onFailure(Call<CheckValidationCode> call, Throwable t) {
                loading.dismiss();
                UtilityHelper.showToast(SignUp.this, getResources().getString(R.string.SomeWrong_st));
            }
        });
    }

    /**
     * Keeps the session in the prefs UtilityHelper.getTokens reads. The access token is stored
     * with the "bearer " prefix, as Master stores a refreshed one. isCompleted is written either
     * way, so a previous account's value does not carry over.
     */
    private void saveSession(CheckValidationCode items) {
        // The session token is written on every success, whether or not an access token came with
        // it.
        UtilityHelper.putPref("SessionToken", items.getSessionToken(), this);
        // When no access token comes back, the stored AccessToken pref is left as it was.
        if (items.getAccessToken() != null) {
            UtilityHelper.putPref("AccessToken", "bearer " + items.getAccessToken(), this);
        }
        // For example, a null IsProfileCompleted is stored as "false" and TRUE as "true".
        UtilityHelper.putPref("isCompleted", String.valueOf(Boolean.TRUE.equals(items.getIsProfileCompleted())), this);
        UtilityHelper.getTokens(this);
    }

    /**
     * The same routing as Splash for a signed-in user.
     */
    private void goOn() {
        // A missing pref or any value other than "true" sends the user to CompleteProfile.
        String isCompleted = UtilityHelper.getPref("isCompleted", this);
        Intent intent;
        if (isCompleted != null && isCompleted.equals("true")) {
            // The main flow, as Splash routes it: the advertisement, then Master.
            intent = new Intent(this, AdvertizeActivity.class);
        } else {
            intent = new Intent(this, CompleteProfile.class);
        }
        // CLEAR_TOP only removes activities above the target when that target is already in the
        // task. finish() then drops SignUp, so Back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Only the first error is shown, as elsewhere in the app.
     */
    private void showError(List<Errors> errors) {
        // When the errors list is null or empty, code 9001 is passed with a null message.
        if (errors != null && errors.size() > 0) {
            ErrorUtils.showErrorDialog(new WeakReference<>(this), errors.get(0).getErrorCode(), errors.get(0).getErrorMessage());
        } else {
            ErrorUtils.showErrorDialog(new WeakReference<>(this), 9001, null);
        }
    }

    /**
     * Back from the code step returns to the number step; from the number step it leaves.
     */
    @Override
    public void onBackPressed() {
        // The visible layout is the only record of which step is shown.
        if (codeLayout.getVisibility() == View.VISIBLE) {
            showNumberStep();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that its view-inflation hooks apply to this
        // screen's layouts.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
