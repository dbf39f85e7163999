/*
 * Hosts AdvertizeFragment and, when Back is pressed, routes the user onward instead of leaving the
 * app.
 */
package com.torremex.www.altahoneh.advertize;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torremex.www.altahoneh.CompleteProfile;
import com.torremex.www.altahoneh.Master;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.SignUp;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UtilityHelper;

public class AdvertizeActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertize_activity);
        // After recreation the fragment manager restores the fragment, so it is added only on a
        // first start. commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, AdvertizeFragment.newInstance())
                    .commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        whichActivityToGo();
    }

    private void startActivity(Class<?> targetClass) {
        Intent mIntent = new Intent(this, targetClass);
        startActivity(mIntent);
        // Finishing keeps this screen out of the back stack.
        finish();
    }


    private void whichActivityToGo() {
        // Called before SessionToken is checked. A token together with isCompleted "true" leads to
        // Master, a token alone leads to CompleteProfile, and no token leads to SignUp.
        UtilityHelper.getTokens(this);
        String isCompleted = UtilityHelper.getPref("isCompleted", this);
        if (GlobalConstants.SessionToken != null) {
            if (isCompleted != null && isCompleted.equals("true")) {
                startActivity(Master.class);
            } else {
                startActivity(CompleteProfile.class);
            }
        } else {
            startActivity(SignUp.class);
        }
    }
}
