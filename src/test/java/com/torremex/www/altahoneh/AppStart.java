package com.torremex.www.altahoneh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.torremex.www.altahoneh.restful.RetrofitClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

/**
 * Starts the app as its users do, with Robolectric as the host (README: "Starting the app"): the
 * replacement backend starts on 127.0.0.1, Splash is launched, the main looper runs the app's own
 * delays, each screen that the app reaches is started and printed, and a screenshot of the last
 * one is written. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The backend.port system property picks the port; 0, the default, takes any free port.
        BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 0));
        // Set before Splash starts, so every call the app makes goes to the local server.
        RetrofitClient.BASE_URL = server.baseUrl();
        System.out.println("backend: " + server.baseUrl());
        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        // The run ends 10 s after the last screen start; each new screen restarts this window.
        long quietUntil = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < quietUntil) {
            // idleFor moves the paused main looper 100 ms forward so posted delays fire; the sleep
            // gives network threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // built once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // The class named in the intent is loaded and must be an Activity subclass.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                System.out.println("screen: " + type.getSimpleName());
                quietUntil = System.currentTimeMillis() + 10000;
            }
        }
        View root = screen.getWindow().getDecorView();
        // Drawing gives real pixels only under the NATIVE graphics mode set on this class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory of the run.
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
        server.stop();
    }
}
