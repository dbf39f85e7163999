/*
 * Builds and shows the app's modal dialogs, one static method per situation: no connection, order
 * limits, loading, payment results, ordering-time windows, a sign-up prompt and a website link.
 * Most chain the MaterialDialog builder with a title, content, colors and one OK button, then show
 * it at once. initLoadingDialog only builds its dialog, and paymentOnlineSuccessDialog uses
 * FancyGifDialog instead. Button callbacks dismiss, finish the calling activity, or start Master
 * or SignUp with intent flags that reuse or clear the back stack. Methods taking a WeakReference
 * read the activity through get() at each use.
 */
package com.torremex.www.altahoneh.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.altahoneh.Master;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.SignUp;
import com.torremex.www.altahoneh.payfortModels.OrderPossibilityResult;
import com.shashank.sony.fancygifdialoglib.FancyGifDialog;
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Dialogs {
    /**
     * Text and button color for isConnectedDialog, notConnectedDialog, limitedAmount,
     * cantBackDialog and initLoadingDialog. It is a public mutable static, so a new value affects
     * only dialogs built after it is set. The payment and ordering dialogs ignore it and use
     * UiConstants colors or color resources.
     */
    public static int color = Color.parseColor("#000000");

    /**
     * Returns true with no dialog when Connectivity reports a connection. Otherwise it shows the
     * dialog and returns false straight away, before the user taps anything, so callers can stop
     * their work on the false result. finish decides whether OK also closes the activity.
     */
    public static boolean isConnectedDialog(Activity activity, final boolean finish) {
        if (Connectivity.isConnected(activity)) return true;
        new MaterialDialog.Builder(activity)
                .title(R.string.noIntenetTitle_st)
                .content(R.string.noIntenetDesc_st)
                .contentColor(color)
                .titleColor(color)
                .positiveColor(color)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Finishing after dismiss removes the screen that needed the network.
                        if (finish) activity.finish();
                    }
                }).show();
        return false;
    }

    /**
     * Same dialog as isConnectedDialog but shown unconditionally, for callers that have already
     * checked the connection themselves.
     */
    public static void notConnectedDialog(Activity activity, final boolean finish) {
        new MaterialDialog.Builder(activity)
                .title(R.string.noIntenetTitle_st)
                .content(R.string.noIntenetDesc_st)
                .contentColor(color)
                .titleColor(color)
                .positiveColor(color)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        if (finish) activity.finish();
                    }
                }).show();
    }

    /**
     * Does nothing when activity is null. The message joins the limit text, the amount and the
     * caller's text with single spaces. For amount 50 and texts "X" the content reads "<limit
     * text> 50.0 X", because a double is concatenated with its decimal part.
     */
    public static void limitedAmount(Activity activity, double amount, String texts) {
        if (activity != null) {
            texts = activity.getResources().getString(R.string.TotalPriceLimitation_st) + " " + amount + " " + texts;
            new MaterialDialog.Builder(activity)
                    .title(R.string.app_name)
                    .content(texts)
                    .contentColor(color)
                    .titleColor(color)
                    .positiveColor(color)
                    .positiveText(R.string.oK_st)
                    .callback(new MaterialDialog.ButtonCallback() {
                        // The callback adds no action. With cancelable(false) below, back presses
                        // and outside touches do not close the dialog, so the OK button is the
                        // only way out.
                        @Override
                        public void onPositive(MaterialDialog dialog) {

                        }
                    }).cancelable(false).show();
        }
    }

    /**
     * Null-safe like limitedAmount and likewise non-cancelable, so only OK closes it.
     */
    public static void cantBackDialog(Activity activity) {
        if (activity != null) {
            new MaterialDialog.Builder(activity)
                    .title(R.string.Youcantgoback_st)
                    .content(R.string.Pleasecompletetherequiredfields_st)
                    .contentColor(color)
                    .titleColor(color)
                    .positiveColor(color)
                    .positiveText(R.string.oK_st)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {

                        }
                    }).cancelable(false).show();
        }
    }

    /**
     * Returns the dialog without showing it, so callers must call show() and later dismiss()
     * themselves. Because of cancelable(false) the user cannot close it. progress(true, 0) makes
     * the bar indeterminate, so no progress updates are needed.
     */
    public static MaterialDialog initLoadingDialog(Activity activity) {
        return new MaterialDialog.Builder(activity)
                .title(R.string.Loading_st)
                .content(R.string.pleaseWait_st)
                .progress(true, 0)
                .widgetColor(color)
                .contentColor(color)
                .titleColor(color)
                .cancelable(false)
                .build();
    }

    /**
     * Uses a plain Dialog with a custom layout instead of MaterialDialog. It is non-cancelable, so
     * only the link text or the close button dismisses it.
     */
    public static void websiteDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        // Android requires window features to be requested before setContentView adds content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        // The layout must contain views with ids websiteText and btn_dialog. Otherwise the
        // findViewById calls below return null and setting their listeners throws.
        dialog.setContentView(R.layout.website_dialog);

        TextView websiteText = (TextView) dialog.findViewById(R.id.websiteText);
        websiteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.developer.example"));
                activity.startActivity(intent);
            }
        });
        TextView closeButton = (TextView) dialog.findViewById(R.id.btn_dialog);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // A transparent window background means only the layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Both buttons start Master and finish this activity. They differ only in the extra handed to
     * Master. isCancellable(false) forces the user to pick one of the two buttons.
     */
    public static void paymentOnlineSuccessDialog(final Activity context) {
        new FancyGifDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.PendingForReview_st))
                .setMessage(context.getResources().getString(R.string.TanksForOrder_st))
                .setNegativeBtnText(context.getResources().getString(R.string.Home_st))
                .setPositiveBtnBackground("#FEBD11")
                .setPositiveBtnText(context.getResources().getString(R.string.OrderHistory_st))
                .setNegativeBtnBackground("#4659A6")
                .setGifResource(R.drawable.chicken)
                .isCancellable(false)
                .OnPositiveClicked(new FancyGifDialogListener() {

                    @Override
                    public void OnClick() {
                        Intent intent = new Intent(context, Master.class);
                        // Master receives the key CheckOutOrder with value OrderHistory. The
                        // negative button omits it, and that is the only difference between the
                        // two paths.
                        intent.putExtra("CheckOutOrder", "OrderHistory");
                        // setFlags replaces any existing flags before CLEAR_TOP is added. If
                        // Master is already in the task, the activities above it are removed
                        // rather than a second Master being stacked.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        context.finish();
                    }
                })
                .OnNegativeClicked(new FancyGifDialogListener() {

                    @Override
                    public void OnClick() {
                        Intent intent = new Intent(context, Master.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        context.finish();
                    }
                })
                .build();
    }

    /**
     * Payment error with fixed text. OK only dismisses, and the dialog stays cancelable, so back
     * or outside taps also close it.
     */
    public static void paymentOnlineFailed(Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.PaymentError_st))
                .content(activity.getResources().getString(R.string.PaymentErrorDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Overload that shows the caller's message instead of the fixed error description.
     */
    public static void paymentOnlineFailed(Activity activity, String errorMessage) {
        new MaterialDialog.Builder(activity).
                title(activity.getResources().getString(R.string.PaymentError_st))
                .content(errorMessage)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * showTimeDialog falls back to this same ScheduladNotAvailable_st text when a scheduling
     * window cannot be shown.
     */
    public static void scheduledTimeNotAvailable(Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.TimeTitle_st))
                .content(activity.getResources().getString(R.string.ScheduladNotAvailable_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public static void youHavePendingOrder(Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.PendingErrorTitle39_st))
                .content(activity.getResources().getString(R.string.PendingError39_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Shares its title with scheduledTimeNotAvailable but shows Error42_st. showTimeDialog uses
     * the same text when a delivery window cannot be shown.
     */
    public static void deliveryNotAvailableDialog(Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.TimeTitle_st))
                .content(activity.getResources().getString(R.string.Error42_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Picks the window from orderPossibilityResult: FromDate/ToDate when scheduling,
     * DeliveryFromDate/DeliveryToDate otherwise. Only the start value is null-checked, and a null
     * start sets noWindow. The times are parsed as HH:mm, turned into 12-hour form, labelled with
     * the Morning or Evening string and formatted into NotReceivingOrders2_st. The activity behind
     * weakActivity must still exist, since get() is called at each use.
     */
    public static void showTimeDialog(WeakReference<Activity> weakActivity, OrderPossibilityResult orderPossibilityResult, boolean isSchedulingOrder) {
        String openTime = "";
        String closeTime = "";
        boolean noWindow = false;
        if (isSchedulingOrder) {
            if (orderPossibilityResult.getFromDate() != null) {
                openTime = orderPossibilityResult.getFromDate();
                closeTime = orderPossibilityResult.getToDate();
            } else
                noWindow = true;
        } else {
            if (orderPossibilityResult.getDeliveryFromDate() != null) {
                openTime = orderPossibilityResult.getDeliveryFromDate();
                closeTime = orderPossibilityResult.getDeliveryToDate();
            } else
                noWindow = true;
        }

        String text = "";
        if (!noWindow) {
            // Parsing HH:mm yields a Date on the epoch day. Only its hour and minute are read back
            // through Calendar, so the date part plays no role.
            final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            try {
                final Date openDate = sdf.parse(openTime);
                final Date closeDate = sdf.parse(closeTime);

                Calendar openCalendar = Calendar.getInstance();
                openCalendar.setTime(openDate);

                Calendar closeCalendar = Calendar.getInstance();
                closeCalendar.setTime(closeDate);

                // HOUR_OF_DAY (0 to 23) decides Morning or Evening. HOUR (0 to 11) below gives the
                // hour that is shown.
                int openHour = openCalendar.get(Calendar.HOUR_OF_DAY);
                int closeHour = closeCalendar.get(Calendar.HOUR_OF_DAY);

                // Minutes are zero-padded to two digits, so 9:05 does not print as 9:5. Locale.US
                // keeps the digits ASCII whatever the device locale.
                String openMinutes = String.format(Locale.US, "%02d", openCalendar.get(Calendar.MINUTE));
                String closeMinutes = String.format(Locale.US, "%02d", closeCalendar.get(Calendar.MINUTE));
                int openHour12 = openCalendar.get(Calendar.HOUR);

                int closeHour12 = closeCalendar.get(Calendar.HOUR);
                // HOUR returns 0 for 12:xx and 00:xx, so both are forced back to 12 so that "12:30"
                // shows as "12:30" and "00:30" as "12:30" in the morning, not "0:30".
                openHour12 = openHour12 == 0 ? 12 : openHour12;
                closeHour12 = closeHour12 == 0 ? 12 : closeHour12;
                // The four branches cover every pairing of the two halves of the day, with hour 12
                // and later counted as Evening. Example: open 09:30 and close 23:00 give openHour
                // 9 and closeHour 23. The third branch then runs, passing "9:30 <Morning>" and
                // "11:00 <Evening>".
                if (openHour >= 12 && closeHour >= 12) {
                    text = weakActivity.get().getResources().getString(R.string.NotReceivingOrders2_st, openHour12 + ":" + openMinutes + " " + weakActivity.get().getResources().getString(R.string.Evening_st), closeHour12 + ":" + closeMinutes + " " + weakActivity.get().getResources().getString(R.string.Evening_st));
                } else if (openHour < 12 && closeHour < 12) {
                    text = weakActivity.get().getResources().getString(R.string.NotReceivingOrders2_st, openHour12 + ":" + openMinutes + " " + weakActivity.get().getResources().getString(R.string.Morning_st), closeHour12 + ":" + closeMinutes + " " + weakActivity.get().getResources().getString(R.string.Morning_st));

                } else if (openHour < 12 && closeHour >= 12) {
                    text = weakActivity.get().getResources().getString(R.string.NotReceivingOrders2_st, openHour12 + ":" + openMinutes + " " + weakActivity.get().getResources().getString(R.string.Morning_st), closeHour12 + ":" + closeMinutes + " " + weakActivity.get().getResources().getString(R.string.Evening_st));

                } else {
                    // Reached when the window starts at or after 12 and ends before 12. For
                    // example, 18:00 to 02:00 gives "6:00 <Evening>" and "2:00 <Morning>".
                    text = weakActivity.get().getResources().getString(R.string.NotReceivingOrders2_st, openHour12 + ":" + openMinutes + " " + weakActivity.get().getResources().getString(R.string.Evening_st), closeHour12 + ":" + closeMinutes + " " + weakActivity.get().getResources().getString(R.string.Morning_st));
                }
            } catch (final ParseException ex) {
                // A string that does not match HH:mm gets the same fallback as a missing window,
                // chosen by order type.
                if (!isSchedulingOrder)
                    text = weakActivity.get().getString(R.string.Error42_st);
                else
                    text = weakActivity.get().getString(R.string.ScheduladNotAvailable_st);
            }
        } else {
            if (!isSchedulingOrder)
                text = weakActivity.get().getString(R.string.Error42_st);
            else
                text = weakActivity.get().getString(R.string.ScheduladNotAvailable_st);
        }

        // The dialog always carries the app name as title, whichever text was chosen. OK only
        // dismisses.
        new MaterialDialog.Builder(weakActivity.get())
                .title(R.string.app_name)
                .content(text)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Colors come from the black color resource here, not from UiConstants or the color field.
     */
    public static void busyBrand(WeakReference<Activity> weakActivity) {
        new MaterialDialog.Builder(weakActivity.get())
                .title(R.string.app_name)
                .content(R.string.BusyDesc_st)
                .contentColorRes(R.color.black)
                .titleColorRes(R.color.black)
                .positiveColorRes(R.color.black)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Like busyBrand, but the caller supplies the finished message.
     */
    public static void notReceivingOrders(WeakReference<Activity> weakActivity, String text) {
        new MaterialDialog.Builder(weakActivity.get())
                .title(R.string.app_name)
                .content(text)
                .contentColorRes(R.color.black)
                .titleColorRes(R.color.black)
                .positiveColorRes(R.color.black)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * OK returns to Master with CLEAR_TOP and finishes this activity. Unlike
     * paymentOnlineSuccessDialog, no REORDER_TO_FRONT flag is set. The dialog stays cancelable, so
     * back or outside taps close it without navigating.
     */
    public static void paymentOnlinePending(final Activity context) {
        new MaterialDialog.Builder(context)
                .title(context.getResources().getString(R.string.PaymentPending_st))
                .content(context.getResources().getString(R.string.PaymentPendingDesc_st))
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent intent = new Intent(context, Master.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        context.finish();
                    }
                }).show();
    }

    /**
     * The drawer calls this for items that need a session token. Cancel has no handler of its own,
     * so it only closes the dialog.
     */
    public static void signUpDialog(final WeakReference<Activity> weakActivity) {
        new MaterialDialog.Builder(weakActivity.get())
                .title(R.string.SignDialogTitle_st)
                .content(R.string.SignDialogDesc_st)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.CENTER)
                .contentColorRes(R.color.black)
                .titleColorRes(R.color.black)
                .positiveColorRes(R.color.black)
                .negativeColorRes(R.color.black)
                .positiveText(R.string.SignDialogButton_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        Intent mainIntent = new Intent(weakActivity.get(), SignUp.class);
                        // NEW_TASK together with CLEAR_TASK clears the current task, leaving
                        // SignUp as its only activity. Back from SignUp therefore does not return
                        // to the screens that were behind.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        weakActivity.get().startActivity(mainIntent);
                        weakActivity.get().finish();
                    }
                }).show();
    }
}
