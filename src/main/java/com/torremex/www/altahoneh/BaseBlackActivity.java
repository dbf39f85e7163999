/*
 * Gives screens a toolbar whose navigation icon is a white MaterialMenuDrawable, mirrored for
 * Arabic. Subclasses must set toolbar and call initDrawableMenu first, since initToolBar attaches
 * materialMenu as the navigation icon.
 */
package com.torremex.www.altahoneh;

import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;

public class BaseBlackActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    protected MaterialMenuDrawable materialMenu;
    /**
     * Right-to-left is switched on only for "ar" and off for "en". Null or other values keep the
     * drawable's default.
     */
    public void initDrawableMenu() {
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
    }

    /**
     * Passing 0 as nameResource makes the literal name the title. If that name is also null, the
     * title is left untouched.
     */
    public void initToolBar(Resources resources, int nameResource, String name) {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        if (nameResource == 0) {
            if (name != null && getSupportActionBar() != null) {
                getSupportActionBar().setTitle(name);
            }
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(resources.getString(nameResource));
            }
        }
    }

}
