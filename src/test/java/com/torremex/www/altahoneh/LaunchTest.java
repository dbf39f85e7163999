/*
 * Drives the app under Robolectric from its Splash screen against the test backend held in server,
 * and checks both where each launch routes and what the server then records. Each test starts an
 * activity with launch, moves to the next started one with follow or waitForStart, and lets queued
 * work run with settle before it reads views, dialogs, toasts or preferences. Server state set
 * before a launch decides which prompt Splash shows: the app version, the ordering status, or
 * expired and revoked tokens. The process shadow registered in @Config lets the crash test's
 * restart happen inside the same JVM.
 */
package com.torremex.www.altahoneh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.torremex.www.altahoneh.advertize.AdvertizeActivity;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Launch and route, update prompt, stopped orders, launch advertisement, sign-up,
 * terms, profile completion, session refresh and the crash report.
 */
@Config(shadows = LaunchTest.EndingProcess.class)
public class LaunchTest extends AppTest {

    /**
     * Killing this process ends the calling thread instead, as the kill would (the crash handler
     * would otherwise go on to System.exit and end the test run).
     */
    @Implements(android.os.Process.class)
    public static class EndingProcess extends ShadowProcess {
        /**
         * Robolectric calls this in place of Process.killProcess for any pid while the shadow is
         * registered on this class; the pid itself is ignored.
         */
        @Implementation
        protected static void killProcess(int pid) {
            // An Error rather than an Exception, so catch (Exception) blocks on the way up do not
            // stop it and the calling thread ends.
            throw new Error("process killed");
        }
    }

    @Test
    public void firstLaunchRoutesToSignUp() {
        // With no session stored, Splash sends a first launch straight on to SignUp.
        launch(Splash.class);
        waitForStart(SignUp.class);
    }

    @Test
    public void signingUpANewNumberReachesCompleteProfile() {
        launch(Splash.class);
        SignUp signUp = follow(SignUp.class);
        ((EditText) signUp.findViewById(R.id.PhoneEdit)).setText("0791234567");
        // A local number typed with its leading zero; the server files the code under
        // +962791234567 below, so the app sends the number in international form.
        signUp.findViewById(R.id.sendButton).performClick();
        settle();
        // The send's success shows as the code entry panel turning visible.
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.codeLayout).getVisibility());

        String code = server.lastVerificationCode("+962791234567");
        EditText codeEdit = signUp.findViewById(R.id.smsCodeEdit);
        // Picks a code that cannot match the real one: 2222 when the real code is 1111, else 1111.
        codeEdit.setText(code.equals("1111") ? "2222" : "1111");
        signUp.findViewById(R.id.verifyButton).performClick();
        // A wrong code gives a dialog titled Oops followed by 5, and no session token is stored.
        waitForDialog(signUp.getString(R.string.Oops_st) + " 5").dismiss();
        assertNull(UtilityHelper.getPref("SessionToken", app));

        // The real code now verifies; the number is new, so the account is not yet completed,
        // Splash's flow routes to CompleteProfile, and the isCompleted preference holds the string
        // false.
        codeEdit.setText(code);
        signUp.findViewById(R.id.verifyButton).performClick();
        waitForStart(CompleteProfile.class);
        assertFalse(server.user("+962791234567").get("IsCompleted").getAsBoolean());
        assertEquals("false", UtilityHelper.getPref("isCompleted", app));
    }

    @Test
    public void signUpRefusesAShortNumberAndAnEarlyResend() {
        launch(Splash.class);
        SignUp signUp = follow(SignUp.class);
        EditText phone = signUp.findViewById(R.id.PhoneEdit);
        // +9627912 is too short: the error is set on the field itself and no dialog opens.
        phone.setText("+9627912");
        signUp.findViewById(R.id.sendButton).performClick();
        settle();
        assertEquals(signUp.getString(R.string.WrongNumberTooShort_st), phone.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // The 00 prefix form is accepted, and the server receives it as +962791234567.
        phone.setText("00962791234567");
        signUp.findViewById(R.id.sendButton).performClick();
        settle();
        assertNotNull(server.lastVerificationCode("+962791234567"));
        // Asking for a resend straight after the send is refused with an Oops 8 dialog.
        signUp.findViewById(R.id.resendText).performClick();
        waitForDialog(signUp.getString(R.string.Oops_st) + " 8").dismiss();

        // Once the server treats the code as expired, a resend goes through and a toast confirms
        // it.
        server.expireVerificationCodes();
        signUp.findViewById(R.id.resendText).performClick();
        settle();
        assertEquals(signUp.getString(R.string.CodeResent_st), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpOpensTheTermsAndThePrivacyPolicy() {
        launch(Splash.class);
        SignUp signUp = follow(SignUp.class);
        // Each link starts a SignUpRecourse whose WebView loads a page; only the end of the path
        // is compared, so the base URL is free to vary.
        signUp.findViewById(R.id.termsText).performClick();
        SignUpRecourse terms = follow(SignUpRecourse.class);
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/terms.html"));
        signUp.findViewById(R.id.privacyText).performClick();
        SignUpRecourse privacy = follow(SignUpRecourse.class);
        assertTrue(shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/Privacy_policy.html"));
    }

    @Test
    public void completingTheProfileReachesMasterAndTheNextLaunchShowsTheAdvertisement() {
        // Seeds a session without the sign-up screens: server.signIn returns the session token
        // first and the access token second, and the app keeps the access token with a bearer
        // prefix.
        String mobile = "+962790000003";
        String[] tokens = server.signIn(mobile);
        UtilityHelper.putPref("SessionToken", tokens[0], app);
        UtilityHelper.putPref("AccessToken", "bearer " + tokens[1], app);
        // This account is not completed yet, so Splash routes it to CompleteProfile.
        launch(Splash.class);
        CompleteProfile profile = follow(CompleteProfile.class);

        ((EditText) profile.findViewById(R.id.LastName)).setText("Nasser");
        // Saving with no first name stays on the screen: no dialog appears and the server still
        // has IsCompleted false.
        profile.findViewById(R.id.buttonSave).performClick();
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(server.user(mobile).get("IsCompleted").getAsBoolean());

        ((EditText) profile.findViewById(R.id.FirstName)).setText("Rana");
        // The month passed to pickBirthday is zero-based, so 2 is March; the field shows 1995-3-14
        // unpadded while the server receives the padded 1995-03-14.
        pickBirthday(profile, 1995, 2, 14);
        assertEquals("1995-3-14", ((EditText) profile.findViewById(R.id.birthday)).getText().toString());
        profile.findViewById(R.id.buttonSave).performClick();
        waitForStart(Master.class);
        assertEquals("Rana", server.user(mobile).get("FirstName").getAsString());
        assertEquals("1995-03-14", server.user(mobile).get("BirthDate").getAsString());
        assertTrue(server.user(mobile).get("IsCompleted").getAsBoolean());

        // A second launch by the now completed member passes through AdvertizeActivity, which is
        // finishing once Master starts.
        launch(Splash.class);
        AdvertizeActivity advert = follow(AdvertizeActivity.class);
        waitForStart(Master.class);
        assertTrue(advert.isFinishing());
    }

    @Test
    public void newerServerVersionShowsTheForcedUpdatePrompt() {
        // The server reports version 12 as a forced update with no deadline.
        server.setAppVersion("12", true, null);
        Splash splash = launch(Splash.class);
        MaterialDialog prompt = waitForDialog(app.getString(R.string.ForceUpdateTitle_st));
        // With no deadline, Cancel finishes Splash and starts no other activity.
        prompt.getActionButton(DialogAction.NEGATIVE).performClick();
        settle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With a deadline still ahead, Cancel goes on to the app.
        server.setAppVersion("12", true, "2999-01-01T00:00:00");
        launch(Splash.class);
        prompt = waitForDialog(app.getString(R.string.ForceUpdateTitle_st));
        // Only the start of the message is checked against the update description.
        assertTrue(prompt.getContentView().getText().toString().startsWith(app.getString(R.string.ForceUpdateDesc_st)));
        prompt.getActionButton(DialogAction.NEGATIVE).performClick();
        waitForStart(SignUp.class);
    }

    @Test
    public void stoppedOrderingShowsItsReasonThenRoutes() {
        // Ordering is stopped with a reason, which Splash shows under the app-name title.
        server.setCanReceiveOrder(false, "Closed for stocktaking");
        launch(Splash.class);
        MaterialDialog notice = waitForDialog(app.getString(R.string.app_name));
        assertEquals("Closed for stocktaking", notice.getContentView().getText().toString());
        // Back leaves the notice open; the positive button is what moves on to SignUp.
        notice.onBackPressed();
        assertTrue(notice.isShowing());
        notice.getActionButton(DialogAction.POSITIVE).performClick();
        waitForStart(SignUp.class);
    }

    @Test
    public void staleAccessTokenIsRefreshedAndARefusedRefreshLogsOut() {
        // After signIn the server invalidates the stored access token, so the first requests
        // Master makes must refresh it.
        signIn(MEMBER);
        String stale = UtilityHelper.getPref("AccessToken", app);
        server.expireAccessTokens();
        ActivityController<Master> master = Robolectric.buildActivity(Master.class, new Intent(app, Master.class)).setup();
        // canOrder turning true is taken as the sign that Master's startup requests have finished.
        waitUntil(() -> GlobalConstants.canOrder);
        String fresh = UtilityHelper.getPref("AccessToken", app);
        assertNotEquals(stale, fresh);
        // The refreshed token is both saved as a preference and held in
        // GlobalConstants.AccessToken.
        assertEquals(fresh, GlobalConstants.AccessToken);

        // With the member's sessions revoked, the next refresh is refused; pausing and resuming
        // Master makes it check again, which ends in the logout dialog.
        server.revokeSessions(MEMBER);
        master.pause().resume();
        MaterialDialog logout = waitForDialog(app.getString(R.string.app_name));
        assertEquals(app.getString(R.string.LogoutMessage_st), logout.getContentView().getText().toString());
        logout.getActionButton(DialogAction.POSITIVE).performClick();
        waitForStart(SignUp.class);
        // Logging out clears both token preferences.
        assertNull(UtilityHelper.getPref("SessionToken", app));
        assertNull(UtilityHelper.getPref("AccessToken", app));
    }

    @Test
    public void crashRestartsSplashWhichReportsIt() throws Exception {
        launch(Splash.class);
        follow(SignUp.class);
        // The exception goes uncaught on a worker thread, so the app's uncaught-exception handler
        // runs; its killProcess call becomes the shadow's Error on this thread, the thread ends,
        // and join returns.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("test crash");
        });
        worker.start();
        worker.join();

        // The handler asked for Splash to start again; launching Splash with that same intent
        // makes it send the crash report to the server.
        launch(Splash.class, waitForStart(Splash.class));
        waitUntil(() -> !server.exceptionReports().isEmpty());
        JsonObject report = server.exceptionReports().get(0);
        // ClassName is trimmed before the comparison, so padding around it does not matter; it
        // names the activity that was in front when the crash happened.
        assertEquals("SignUp", report.get("ClassName").getAsString().trim());
        assertTrue(report.get("StackTrace").getAsString().contains("test crash"));
        waitForStart(SignUp.class);
    }

    /** Waits for a showing dialog with this title and returns it. */
    protected MaterialDialog waitForDialog(String title) {
        // Polls only the latest dialog, which must be a showing MaterialDialog whose title matches
        // exactly; dialogs shown earlier are never searched.
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof MaterialDialog && dialog.isShowing()
                    && title.equals(((MaterialDialog) dialog).getTitleView().getText().toString());
        });
        // Reads the latest dialog again, which is the one the condition above matched.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
