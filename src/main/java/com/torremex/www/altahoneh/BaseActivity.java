/*
 * Gives screens a toolbar whose navigation icon is a MaterialMenuDrawable, mirrored for Arabic. A
 * subclass must assign toolbar and call initDrawableMenu before initToolBar, because initToolBar
 * installs materialMenu as the navigation icon.
 */
package com.torremex.www.altahoneh;

import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.altahoneh.utils.GlobalConstants;
import com.torremex.www.altahoneh.utils.UiConstants;

public class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    protected MaterialMenuDrawable materialMenu;
    /**
     * Only "ar" enables right-to-left drawing and "en" disables it. A null or any other language
     * leaves the drawable's default direction.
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
     * A nameResource of 0 selects the literal name. A null name then leaves the title unchanged.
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
