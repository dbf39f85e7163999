package com.torremex.www.altahoneh;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

/**
 * The application: starts the libraries the screens use (Facebook events, Firebase, Picasso) and
 * registers the OneSignal handlers that route pushes to Master.
 */
public class App extends Application {

    /**
     * The handlers given to OneSignal, kept so they can be reached without a real push.
     */
    public OneSignalOpenedHandler openedHandler;
    public OneSignalReceivedHandler receivedHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // CompleteProfile and CheckOutOrder log events through AppEventsLogger, which needs the
        // SDK started; the app id comes from the manifest meta-data.
        FacebookSdk.sdkInitialize(getApplicationContext());
        FirebaseApp.initializeApp(this);
        // Picasso.get() takes its context from a provider declared in Picasso's own manifest, so
        // the app hands it one. The instance lasts as long as the process.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException e) {
            // already set by an earlier start in this process
        }

        // Both handlers get the Application as context and are kept in fields before OneSignal is
        // given them.
        openedHandler = new OneSignalOpenedHandler(this);
        receivedHandler = new OneSignalReceivedHandler(this);
        // The handlers are attached to the builder before init(), so they are in place when
        // OneSignal starts.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(openedHandler)
                .setNotificationReceivedHandler(receivedHandler)
                .init();
    }
}
