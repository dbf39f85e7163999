package com.torremex.www.altahoneh;

import org.junit.Test;

/**
 * Jobs 1-10: launch and route, update prompt, stopped orders, launch advertisement, sign-up,
 * terms, profile completion, session refresh and the crash report.
 */
public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchRoutesToSignUp() {
        launch(Splash.class);
        waitForStart(SignUp.class);
    }
}
