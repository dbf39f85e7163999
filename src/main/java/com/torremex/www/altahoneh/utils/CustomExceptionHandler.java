/*
 * Handles uncaught exceptions by turning the stack trace into text and starting Splash with the
 * trace and the given class name as extras. It then kills the current process and exits with
 * status 10. The activity is always Splash, whatever class is passed to the constructor.
 */
package com.torremex.www.altahoneh.utils;

import android.content.Context;
import android.content.Intent;

import com.torremex.www.altahoneh.Splash;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context myContext;
    private final Class<?> myActivityClass;
    private String className = "";

    public CustomExceptionHandler(Context context, Class<?> activityClass, String className)
    {
        myContext = context;
        myActivityClass = activityClass;
        this.className=className;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception)
    {
        final Writer stackTrace = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stackTrace);
        exception.printStackTrace(printWriter);

        Intent myIntent = new Intent(myContext, Splash.class);
        // A space is appended to both extras, so each arrives as a non-null string.
        myIntent.putExtra("StackTrace", stackTrace.toString()+" ");
        myIntent.putExtra("ClassName", className+" ");
        // The context is the application's: from Android 9 on it can start an activity only in a
        // new task.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(myIntent);

        // Killing the process right after startActivity lets Splash come up in a fresh process
        // instead of the crashed one.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
