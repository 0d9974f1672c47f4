/*
 * Creates the process-wide DatabaseHandler when the app starts and exposes it through the static
 * Db field. It also logs when the whole process moves to the foreground or background, forces the
 * light theme and supplies a fixed server address and port.
 */
package it.zalberel.application;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import it.zalberel.db.DatabaseHandler;

public class AlarmGeneratorApplication extends Application
{
    /**
     * Null until onCreate runs, so any code reading it must run after the Application object has
     * been created.
     */
    static public DatabaseHandler Db = null;

    public static final String TAG = "AGApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        Db = new DatabaseHandler(this);

        // ProcessLifecycleOwner reports on the app as a whole rather than on single activities, so
        // these logs mark the process becoming visible and hidden.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner lifecycleOwner, @NonNull Lifecycle.Event event) {

                if (event == Lifecycle.Event.ON_START){
                    Log.d(TAG, "Application - onStart");
                }
                if (event == Lifecycle.Event.ON_STOP){
                    Log.d(TAG, "Application - onStop");
                }
            }
        });


        // Default app theme //
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Override
    public void onTerminate() {

        Log.d(TAG, "Application - onTerminate");

        Db.closeDb();
        super.onTerminate();
    }

    public static final boolean IsLocal = false;

    static public String getServerAddress() {
        return "203.0.113.10";
    }

    static public int getServerPort() {
        return 59999;
    }

    /**
     * Joins address and port with a colon and no scheme prefix, so callers add any protocol
     * themselves.
     */
    static public String getServerUrl() {
        return getServerAddress() + ":" + String.valueOf(getServerPort());
    }
}
