/*
 * Turns a failed Retrofit response into a dialog the user sees. parseError reads the error body as
 * JSON into an ErrorModel with Gson, takes the first entry's code and message, and hands them to
 * showErrorDialog. A missing body, or any exception while parsing, falls back to code 9001.
 * showErrorDialog maps known codes to localized string resources, keeps the server's message for
 * codes it does not list, and uses the generic message when that is null. It then shows a centred
 * MaterialDialog, so the context behind the WeakReference must still be alive when it is called.
 */
package com.torremex.www.altahoneh.restful;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.items.ErrorModel;
import com.torremex.www.altahoneh.utils.UiConstants;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import retrofit2.Response;

public class ErrorUtils {

    // parse ErrorModel Obj from Response
    public static void parseError(Response<?> response, WeakReference<Context> weakContext) {

        try {

            if (response.errorBody() != null) {

                Gson gson = new Gson();

                Type type = new TypeToken<ErrorModel>() {
                }.getType();
                // The body is read as a character stream, so it can be consumed only once per
                // response.
                ErrorModel errorModel = gson.fromJson(response.errorBody().charStream(), type);
                // When Gson yields null, for example for an empty body, no dialog is shown at all.
                if (errorModel != null) {

                    // Only the first error is used. An empty errors list throws here, and the
                    // catch below turns that into the 9001 dialog.
                    Log.e("errorModel", "Code= " + errorModel.getErrors().get(0).getErrorCode());
                    Log.e("errorModel", "Message= " + errorModel.getErrors().get(0).getErrorMessage());

                    showErrorDialog(weakContext, errorModel.getErrors().get(0).getErrorCode(), errorModel.getErrors().get(0).getErrorMessage());
                }

            } else {

                showErrorDialog(weakContext, 9001, null);

            }

        } catch (Exception e) {

            // Catches parse failures, an empty errors list, and any failure inside the first
            // showErrorDialog call, which is inside the try; each of these ends in the 9001
            // dialog.
            showErrorDialog(weakContext, 9001, null);
        }
    }

    /**
     * Builds the title as the Oops string, a space and the code, so code 12 gives the Oops text
     * followed by " 12". Each listed case replaces the message with its own string resource. Codes
     * with no case, such as 24 to 28, reach default and keep serverMessage. The context is read
     * twice, here and when the dialog is built.
     */
    public static void showErrorDialog(WeakReference<Context> weakContext, int errorCode, String serverMessage) {

        Resources resources = weakContext.get().getResources();
        String title = resources.getString(R.string.Oops_st) + " " + errorCode;
        // unknown codes keep the message passed in
        String message = serverMessage;

        switch (errorCode) {

            case 0:

                message = resources.getString(R.string.ErrorNone_st);

                break;
//General
            case 1:

                message = resources.getString(R.string.ErrorInvalidPropertyValue_st);

                break;
//User
            case 2:

                message = resources.getString(R.string.ErrorAuthinticatedUser_st);

                break;
            case 3:

                message = resources.getString(R.string.ErrorInternalServerError_st);

                break;
            case 4:

                message = resources.getString(R.string.ErrorUserDoesNotExist_st);

                break;
            case 5:

                message = resources.getString(R.string.ErrorInvalidVerificationCode_st);

                break;
            case 6:

                message = resources.getString(R.string.ErrorExpiredVerificationCode_st);

                break;
            case 7:

                message = resources.getString(R.string.ErrorDeviceNotActive_st);

                break;
            case 8:

                message = resources.getString(R.string.ErrorResendActivationCodePeriod_st);

                break;
            case 9:

                message = resources.getString(R.string.ErrorReferralCodeNotExist_st);

                break;
            case 10:

                message = resources.getString(R.string.ErrorAlreadyEnteredReffarlCode_st);

                break;
            case 11:

                message = resources.getString(R.string.ErrorSelfUserCode_st);

                break;
            case 12:

                message = resources.getString(R.string.ErrorNoEnoughBalance_st);

                break;
            case 13:

                message = resources.getString(R.string.ErrorTransferForSameUser_st);

                break;
            case 14:

                message = resources.getString(R.string.ErrorCannotGetPromotionInfo_st);

                break;
//Promotion
            case 15:

                message = resources.getString(R.string.ErrorOrderAmountDoesNotReachtheMinimumValue_st);

                break;
            case 16:

                message = resources.getString(R.string.ErrorPromoCodeNotExists_st);

                break;
            case 17:

                message = resources.getString(R.string.ErrorNotActivated_st);

                break;
            case 18:

                message = resources.getString(R.string.ErrorPromoCodeUsed_st);

                break;
            case 19:

                message = resources.getString(R.string.ErrorExpired_st);

                break;
            case 20:

                message = resources.getString(R.string.ErrorUserInActive_st);

                break;
            case 21:

                message = resources.getString(R.string.ErrorOutOfStock_st);

                break;
//Rewards
            case 22:

                message = resources.getString(R.string.ErrorNotEnoughPoints_st);

                break;
            case 23:

                message = resources.getString(R.string.ErrorRewardCanBeRedeemedOnce_st);

                break;
//Card
            case 36:

                message = resources.getString(R.string.ErrorWhileDeletingPaymentCard_st);

                break;
//Order
            case 37:

                message = resources.getString(R.string.ErrorCanOrderError_st);

                break;
            case 38:

                message = resources.getString(R.string.ErrorOrderSchedulingError_st);

                break;
            case 39:

                message = resources.getString(R.string.ErrorNoOrdersWhileThereIsPending_st);

                break;
//Merchant
            case 45:

                message = resources.getString(R.string.ErrorMerchantCanOrder_st);

                break;
            case 46:

                message = resources.getString(R.string.ErrorBusyBrand_st);

                break;
            case 47:

                message = resources.getString(R.string.ErrorCanDeliverError_st);

                break;
            case 48:

                message = resources.getString(R.string.ErrorSupportsBrandPreOrderOnly_st);

                break;
            case 49:

                message = resources.getString(R.string.ErrorOutOfDeliveryZone_st);

                break;
            // Codes 54 and 43 also swap the numbered title for the app name.
            case 54:

                title = resources.getString(R.string.app_name);

                message = resources.getString(R.string.ErrorCode_54);

                break;
            case 29:

                message = resources.getString(R.string.ErrorCardDeactiveError_st);

                break;
            case 43:

                title = resources.getString(R.string.app_name);

                message = resources.getString(R.string.ErrorCode_43);

                break;
//Application
            case 9001:

                message = resources.getString(R.string.SomeWrong_st);

                break;

            default:

                break;


        }

        // Covers an unlisted code that arrives with no server message, for example code 99 with
        // null, which shows the generic message.
        if (message == null) {

            message = resources.getString(R.string.SomeWrong_st);

        }

        new MaterialDialog.Builder(weakContext.get())
                .title(title)
                .content(message)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.CENTER)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st).show();
    }

}
