/*
 * Static helpers for an Android app that hold no state of their own: they read and write the
 * default SharedPreferences, format numbers, dates and times as text, measure the screen, tint
 * views and icons, filter typed text and start activities. The preference methods all use the same
 * default store. getTokens copies three stored tokens into GlobalConstants, and the confirm button
 * in Logout removes those same keys, plus CityId, before returning to the sign-up screen.
 * getDisplayDimensions combines the two bar-height lookups with display metrics. The two
 * InputFilter factories differ only in which characters they allow.
 */
package com.torremex.www.altahoneh.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.SignUp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilityHelper {

    /**
     * The prefix test is case-sensitive. When the model already starts with the manufacturer text,
     * only the model is returned, so the name is not repeated; otherwise the two are joined with
     * one space.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public static int generateUniqueId() {
        // The UUID is turned into text and hashed to an int. Removing "-" from the decimal text
        // drops the sign, so a hash of -42 comes back as 42.
        String uniqueId = "" + ("" + UUID.randomUUID()).hashCode();
        return Integer.parseInt(uniqueId.replaceAll("-", ""));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String convertDate(String date, String format) {
        // date must be epoch milliseconds given as text. Anything that is not a number throws
        // NumberFormatException.
        return DateFormat.format(format, Long.parseLong(date)).toString();
    }

    public static void tintWidget(View widget, int color) {
        // Wrapping the background gives a drawable that DrawableCompat can tint on every supported
        // API level. The wrapped copy must be set back as the background or the tint never shows.
        Drawable wrappableDrawable = DrawableCompat.wrap(widget.getBackground());
        DrawableCompat.setTint(wrappableDrawable, color);
        widget.setBackgroundDrawable(wrappableDrawable);
    }


    public static String getPref(String key, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key gives null, so callers must check for null before using the result.
        return sharedPreferences.getString(key, null);
    }

    public static int getIntPref(String key, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key gives -1, which callers cannot tell apart from a stored -1.
        return sharedPreferences.getInt(key, -1);
    }

    public static void putIntPref(String key, int value, Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        // apply() updates the in-memory values at once but writes them to disk in the background,
        // so a read right after this call already sees the new value.
        editor.apply();
    }


    public static void putPref(String key, String value, Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }


    public static void removePref(String key, Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void getTokens(Context context) {

        // A key that was never stored, or was removed by Logout, leaves its GlobalConstants field
        // null.
        GlobalConstants.SessionToken = getPref("SessionToken", context);
        GlobalConstants.AccessToken = getPref("AccessToken", context);
        GlobalConstants.TempSessionToken = getPref("TempSessionToken", context);
    }

    public static void ChangeIconColor(ImageView imageView, Drawable drawable, int color) {
        // newDrawable().mutate() gives this view its own copy, so the color filter does not change
        // other drawables created from the same resource.
        drawable = drawable.getConstantState().newDrawable().mutate();
        // Each channel becomes source × color / 255 + color, capped at 255. With a channel value
        // of 100, black (0) becomes 100 and white (255) becomes 200.
        drawable.setColorFilter(new LightingColorFilter(color, color));
        imageView.setImageDrawable(drawable);
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    public static void Logout(final Activity activity) {
        Log.e("Logout", "Logout");
        // The dialog has only a positive button and cannot be cancelled, so it closes only when
        // the user confirms.
        new MaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.app_name))
                .content(activity.getResources().getString(R.string.LogoutMessage_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        UtilityHelper.removePref("SessionToken", activity);
                        UtilityHelper.removePref("CityId", activity);
                        UtilityHelper.removePref("TempSessionToken", activity);
                        UtilityHelper.removePref("AccessToken", activity);
                        Intent intent = new Intent(activity, SignUp.class);
                        // NEW_TASK together with CLEAR_TASK makes SignUp the only activity in a
                        // new task, so Back cannot return to a signed-in screen. finish() then
                        // ends this activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .cancelable(false)
                .show();
    }

    public static double round(double value, int places) {
        // A negative places value throws before any rounding is done.
        if (places < 0) throw new IllegalArgumentException();

        // BigDecimal(double) keeps the exact binary value. So 1.005, which is stored just below
        // 1.005, rounds with places 2 to 1.0, not 1.01.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public static String round(double value) {
        // Locale.US always gives a dot as the decimal separator and exactly two decimals, so 2.5
        // becomes "2.50" on every device language.
        return String.format(Locale.US, "%.2f", value);
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the pixels per dp. At 480 dpi, 10 dp becomes 30 px.
        return dp * (metrics.densityDpi / 160f);
    }

    public static Spannable colorized(String wholeText, String word, int color) {
        int index;
        final Spannable sb = new SpannableString(wholeText);

        int lastIndex = 0;
        // Starting the next search after the end of the previous match keeps matches from
        // overlapping. An empty word colors nothing: it would match at the same index forever.
        while (!word.isEmpty() && (index = wholeText.indexOf(word, lastIndex)) >= 0) {
            // In "aaa" with word "aa", only index 0 to 2 is colored, because the next search
            // starts at 2 and finds no second match.
            sb.setSpan(new ForegroundColorSpan(color), index, index + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lastIndex = index + word.length();
        }
        return sb;
    }

    public static Point getDisplayDimensions(final Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = 0;
        int height = 0;

        // Get display size
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics gives the size the app can use, which can leave out the navigation bar. Width
        // and height are copied before the same metrics object is filled again below.
        display.getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // Account for navigation bar
        // Get real display size
        display.getRealMetrics(metrics);
        // getRealMetrics overwrites metrics with the full physical display size.
        final int heightWithNavBar = metrics.heightPixels;
        final int statusBarHeight = getStatusBarHeight(context);
        final int navigationBarHeight = getNavigationBarHeight(context);

        final int heightNavBarDiff = heightWithNavBar - height;
        // The status bar is subtracted only when the full and usable heights are equal, or differ
        // by exactly the navigation bar height. For example, full 2340, usable 2214, navigation
        // bar 126 and status bar 63 give a height of 2151.
        if (heightNavBarDiff == 0 || heightNavBarDiff == navigationBarHeight) {
            height -= statusBarHeight;
        }

        return new Point(width, height);
    }

    public static int getStatusBarHeight(final Context context) {
        int result = 0;
        // getIdentifier returns 0 when the system has no such dimen, so the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getNavigationBarHeight(final Context context) {
        int result = 0;
        // Same lookup as the status bar: if the dimen is not found, the result is 0.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This is the inverse of convertDpToPixel: at 480 dpi, 30 px becomes 10 dp.
        return px / (metrics.densityDpi / 160f);
    }

    public static int getScreenWidth() {
        // This uses the system Resources, so no Context is needed. The value is the width in
        // pixels from the system display metrics.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static String getTimeString(Activity context, String fromTime, String toTime,
                                       String productName) {
        String hoursText = "";
        // Times are parsed as 24-hour "HH:mm" and shown on the 12-hour clock, where Calendar.HOUR's
        // 0 (noon and midnight) is 12: 12:30 shows as "12:30".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            Date fromDate = sdf.parse(fromTime);
            Date toDate = sdf.parse(toTime);
            Calendar fromcal = Calendar.getInstance();
            fromcal.setTime(fromDate);
            Calendar tocal = Calendar.getInstance();
            tocal.setTime(toDate);
            int from = fromcal.get(Calendar.HOUR_OF_DAY);
            int to = tocal.get(Calendar.HOUR_OF_DAY);

            String fromHour = String.format(Locale.US, "%02d", fromcal.get(Calendar.HOUR) == 0 ? 12 : fromcal.get(Calendar.HOUR));
            String toHour = String.format(Locale.US, "%02d", tocal.get(Calendar.HOUR) == 0 ? 12 : tocal.get(Calendar.HOUR));

            String fromMin = String.format(Locale.US, "%02d", fromcal.get(Calendar.MINUTE));
            String toMin = String.format(Locale.US, "%02d", tocal.get(Calendar.MINUTE));

            // The branch is chosen from the 24-hour values of both ends. "09:15" to "14:00" gives
            // from 9 and to 14, so the third branch yields "09:15 <morning> - 02:00 <evening>".
            if (from >= 12 && to >= 12) {
                hoursText += productName + ": "
                        + fromHour + ":" + fromMin + " " + context.getResources().getString(R.string.Evening_st) + " - "
                        + toHour + ":" + toMin + " " + context.getResources().getString(R.string.Evening_st);
            } else if (from < 12 && to < 12) {
                hoursText += productName + ": "
                        + fromHour + ":" + fromMin + " " + context.getResources().getString(R.string.Morning_st) + " - "
                        + toHour + ":" + toMin + " " + context.getResources().getString(R.string.Morning_st);
            } else if (from < 12 && to >= 12) {
                hoursText += productName + ": "
                        + fromHour + ":" + fromMin + " " + context.getResources().getString(R.string.Morning_st) + " - "
                        + toHour + ":" + toMin + " " + context.getResources().getString(R.string.Evening_st);
            } else {
                hoursText += productName + ": "
                        + fromHour + ":" + fromMin + " " + context.getResources().getString(R.string.Evening_st) + " - "
                        + toHour + ":" + toMin + " " + context.getResources().getString(R.string.Morning_st);
            }
        } catch (ParseException e) {

        }
        // If either time cannot be parsed, the exception is ignored and only this newline is
        // returned.
        hoursText += "\n";
        return hoursText;
    }

    public static String replaceArabicNumbers(String strNumber) {
        // Each ASCII digit is replaced by its Arabic-Indic digit, so "105" becomes "١٠٥". The
        // order of the replacements does not matter, because no replacement adds an ASCII digit.
        strNumber = strNumber.replaceAll("1", "١");
        strNumber = strNumber.replaceAll("2", "٢");
        strNumber = strNumber.replaceAll("3", "٣");
        strNumber = strNumber.replaceAll("4", "٤");
        strNumber = strNumber.replaceAll("5", "٥");
        strNumber = strNumber.replaceAll("6", "٦");
        strNumber = strNumber.replaceAll("7", "٧");
        strNumber = strNumber.replaceAll("8", "٨");
        strNumber = strNumber.replaceAll("9", "٩");
        strNumber = strNumber.replaceAll("0", "٠");
        return strNumber;
    }

    public static InputFilter getEditTextFilterENAR() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder builder = new StringBuilder(end - start);
                boolean allAllowed = true;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isCharAllowed(c))
                        builder.append(c);
                    else
                        allAllowed = false;
                }
                // Returning null tells the platform to accept the input as typed. Any other value
                // replaces the typed text with the allowed characters only.
                if (allAllowed)
                    return null;
                else if (source instanceof Spanned) {
                    SpannableString filtered = new SpannableString(builder);
                    TextUtils.copySpansFrom((Spanned) source, start, builder.length(), null, filtered, 0);
                    return filtered;
                } else
                    return builder;
            }

            private boolean isCharAllowed(char c) {
                // The pattern is checked against one character at a time and is compiled again on
                // every call.
                Pattern pattern = Pattern.compile("^[a-zA-Z\u0621-\u064a ]+$");
                Matcher matcher = pattern.matcher(String.valueOf(c));
                return matcher.matches();
            }
        };
    }

    public static InputFilter getEditTextFilterENARWithNumbers() {
        // Same filter as getEditTextFilterENAR, but ASCII digits and Arabic-Indic digits are also
        // allowed.
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder builder = new StringBuilder(end - start);
                boolean allAllowed = true;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isCharAllowed(c))
                        builder.append(c);
                    else
                        allAllowed = false;
                }
                if (allAllowed)
                    return null;
                else if (source instanceof Spanned) {
                    SpannableString filtered = new SpannableString(builder);
                    TextUtils.copySpansFrom((Spanned) source, start, builder.length(), null, filtered, 0);
                    return filtered;
                } else
                    return builder;
            }

            private boolean isCharAllowed(char c) {
                Pattern pattern = Pattern.compile("^[a-zA-Z\u0621-\u064a0-9٠١٢٣٤٥٦٧٨٩ ]+$");
                Matcher matcher = pattern.matcher(String.valueOf(c));
                return matcher.matches();
            }
        };
    }

    public static void openWhatsAppConversationUsingUri(Context context, String numberWithCountryCode, String message) {
        // The number and message are added to the query as given, with no encoding step here.
        Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + numberWithCountryCode + "&text=" + message);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
        // If no installed app handles the link, startActivity throws ActivityNotFoundException.
        context.startActivity(sendIntent);
    }

    public static String getStringByLocal(Activity context, int id, String locale) {
        // The configuration is copied so the activity's own locale stays unchanged.
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(new Locale(locale));
        Context localizedContext = context.createConfigurationContext(conf);
        // Resources from the localized context look up the string for that locale, for example
        // "ar". If the app has no resources for that locale, the default strings are used.
        return localizedContext.getResources().getString(id);
    }
}
