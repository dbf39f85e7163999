/*
 * Builds the side navigation drawer with ten fixed items and routes each tap to a screen, a dialog
 * or the store listing. initDrawer assembles the drawer from the item fields and selects the
 * identifier given to the constructor. It installs one click listener that switches on the tapped
 * position. Account items check GlobalConstants.SessionToken and show the sign-up dialog when it
 * is null. Screen items are started with REORDER_TO_FRONT, and home also clears the activities
 * above Master.
 */
package com.torremex.www.altahoneh.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.torremex.www.altahoneh.ChangeLanguageSettings;
import com.torremex.www.altahoneh.ConnectWithUs;
import com.torremex.www.altahoneh.ContactUs;
import com.torremex.www.altahoneh.InviteFriends;
import com.torremex.www.altahoneh.Master;
import com.torremex.www.altahoneh.ProfileActivity;
import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.branches.Branches;
import com.torremex.www.altahoneh.ordering.OrderHistory;

import java.lang.ref.WeakReference;

public class DrawerInit {

    /**
     * Each item is an instance field, so every DrawerInit builds its own item objects. Identifiers
     * run 0 to 9 in the same order the items are passed to addDrawerItems.
     */
    private PrimaryDrawerItem home = new PrimaryDrawerItem().withName(R.string.app_name)
            .withIdentifier(0)
            .withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.drawer_home_icon).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    private PrimaryDrawerItem profile = new PrimaryDrawerItem().withName(R.string.MyProfile_st)
            .withIdentifier(1)
            .withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.drawer_profile).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    private PrimaryDrawerItem orderHistory = new PrimaryDrawerItem().withName(R.string.MyOrders_st)
            .withIdentifier(2)
            .withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.drawer_order_icon).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    private PrimaryDrawerItem branches = new PrimaryDrawerItem().withName(R.string.OurBranches_st)
            .withIdentifier(3)
            .withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.drawer_branches_icon).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    private PrimaryDrawerItem inviteFriends = new PrimaryDrawerItem().withName(R.string.InviteFriends_st)
            .withIdentifier(4)
            .withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.invite).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    private PrimaryDrawerItem contactUs = new PrimaryDrawerItem().withName(R.string.ContactUs_st)
            .withIdentifier(5)
            .withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.contact_drawer).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    private PrimaryDrawerItem connectWithUs = new PrimaryDrawerItem().withName(R.string.ConnectWithUs_st)
            .withIdentifier(6)
            .withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.connect_drawer).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    private PrimaryDrawerItem rateOurApp = new PrimaryDrawerItem().withName(R.string.RateOurApp_st)
            .withIdentifier(7)
            .withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.playstore_white).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    private PrimaryDrawerItem Language = new PrimaryDrawerItem().withName(R.string.Language_st)
            .withIdentifier(8)
            .withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.drawer_language).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    private PrimaryDrawerItem developedBy = new PrimaryDrawerItem().withName(R.string.AppDeveloper_st)
            .withIdentifier(9)
            .withSelectedColorRes(R.color.drawerSelectedColor)
            .withIcon(R.drawable.drawer_developed).withTextColorRes(R.color.white).withSelectedTextColorRes(R.color.white);

    /**
     * Identifier passed to withSelectedItem, marking which item is highlighted in the built
     * drawer.
     */
    private int selectedItem;
    /**
     * Replaced by initDrawer with the newly built drawer, which it also returns.
     */
    private Drawer drawer;

    public DrawerInit(Drawer drawer, int selectedItem) {
        this.selectedItem = selectedItem;
        this.drawer = drawer;
    }
    /**
     * Set by the switch cases and read after the switch. Because it is a field, its value carries
     * over from one click to the next.
     */
    private Intent myIntent;
    /**
     * Each call builds a new drawer, stores it in the drawer field and returns it.
     */
    public Drawer initDrawer(final Activity activity, Toolbar toolbar) {
        drawer = new DrawerBuilder()
                .withActivity(activity)
                .withSliderBackgroundColorRes(R.color.drawerbackLoli)
                .withToolbar(toolbar)
                .withActionBarDrawerToggleAnimated(true)
                .addDrawerItems(home.withSetSelected(true), profile, orderHistory,
                        branches, inviteFriends, contactUs, connectWithUs, rateOurApp,Language, developedBy
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Switches on position, not on the item identifier. The two agree because
                        // the items are added in identifier order with nothing before them.
                        switch (position)
                        {
                            case 0:
                            {
                                myIntent = new Intent(activity, Master.class);
                            }
                            break;
                            case 1:
                            {
                                 // Profile, order history, invite friends and contact us
                                 // (positions 1, 2, 4 and 5) need a session token. Without one,
                                 // the sign-up dialog is shown and no screen opens.
                                 if (GlobalConstants.SessionToken == null){
                                     Dialogs.signUpDialog(new WeakReference<>(activity));
                                     // Returning here skips the navigation code below, so no
                                     // intent is started for this click.
                                     return false;
                                 }
                                myIntent = new Intent(activity, ProfileActivity.class);
                            }
                            break;
                            case 2:
                            {
                                if (GlobalConstants.SessionToken == null){
                                    Dialogs.signUpDialog(new WeakReference<>(activity));
                                    return false;
                                }
                                myIntent = new Intent(activity, OrderHistory.class);
                            }
                            break;
                            case 3:
                            {
                                myIntent = new Intent(activity, Branches.class);
                            }
                            break;
                            case 4:
                            {
                                if (GlobalConstants.SessionToken == null){
                                    Dialogs.signUpDialog(new WeakReference<>(activity));
                                    return false;
                                }
                                myIntent = new Intent(activity, InviteFriends.class);
                            }
                            break;
                            case 5:
                            {
                                if (GlobalConstants.SessionToken == null){
                                    Dialogs.signUpDialog(new WeakReference<>(activity));
                                    return false;
                                }
                                myIntent = new Intent(activity, ContactUs.class);
                            }
                            break;
                            case 6:
                            {
                                myIntent = new Intent(activity,ConnectWithUs.class);
                            }
                            break;
                            case 8:
                            {
                                myIntent = new Intent(activity,ChangeLanguageSettings.class);
                            }
                            break;
                            // Positions 7 and 9 set no intent here. The checks after the switch
                            // handle them.
                            default:
                                break;
                        }
                        // The developer item shows the website dialog instead of opening a screen.
                        if(position == 9){
                            Dialogs.websiteDialog(activity);
                            return false;
                        }
                        if (position == 7) {
                            final String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                            return false;
                        }
                        // Reached only for positions 0 to 6 and 8. REORDER_TO_FRONT brings an
                        // existing instance of the screen forward instead of creating a new one.
                        if (myIntent != null) {
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // Home also gets CLEAR_TOP, so activities stacked above Master are
                            // removed.
                            if (position == 0)
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(myIntent);
                        }
                        // Every path returns false and leaves the rest of the click handling to
                        // the drawer library.
                        return false;
                    }
                })
                .withSelectedItem(selectedItem)
                .build();
        // Passing null removes the shadow the layout draws for the start-edge drawer.
        drawer.getDrawerLayout().setDrawerShadow(null, Gravity.START);
        return drawer;
    }
}
