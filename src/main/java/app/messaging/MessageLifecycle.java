/*
 * Activity lifecycle callbacks that, when an activity stops, start up to two thirty-minute timers
 * that expire the stored message session if they are not cancelled first. The fields are shared
 * with a subclass, which must set storage before onActivityStopped runs and preferences before
 * either timer fires. Each timer callback nulls its own field so a later stop can start a new one.
 * The other callbacks do nothing here.
 */
package app.messaging;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.messaging.timing.Scheduler;

import io.zalvitra.message.Zalvitra;

import sdk.core.internal.storage.AppPreferences;

public class MessageLifecycle implements Application.ActivityLifecycleCallbacks {

    public AppPreferences storage;
    public Scheduler sessionTimer = null;
    public Scheduler reminderTimer = null;
    public SharedPreferences preferences = null;

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // storage must already be set, as the subclass does on resume, or this dereference throws.
        String lastSessionMessage = storage.preferences.getString(AppPreferences.KEY_CAMPAIGNS, "");
        boolean sessionActive = storage.preferences.getBoolean(AppPreferences.KEY_SESSION_ACTIVE, false);

        // The null check keeps several stopping activities from stacking timers; 30 * 60 * 1000 is
        // 1,800,000 ms, thirty minutes.
        if (!lastSessionMessage.isEmpty() && sessionTimer == null) {
            sessionTimer = new Scheduler();
            sessionTimer.start(new Scheduler.TickCallback() {
                @Override
                public void onTick() {
                    // Nulling the field first lets a later stop start a new timer; the clear is
                    // written through preferences, not storage.
                    sessionTimer = null;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(AppPreferences.KEY_CAMPAIGNS, "");
                    editor.apply();
                }
            }, 30 * 60 * 1000, 1000);
        }

        if (sessionActive && reminderTimer == null) {
            reminderTimer = new Scheduler();
            reminderTimer.start(new Scheduler.TickCallback() {
                @Override
                public void onTick() {
                    // Ends the session: marks it inactive, clears the stored campaigns and reports
                    // the end to the SDK.
                    reminderTimer = null;
                    SharedPreferences.Editor editor = preferences.edit();
                    AppPreferences.putValue(editor, AppPreferences.KEY_SESSION_ACTIVE, false);
                    editor.putString(AppPreferences.KEY_CAMPAIGNS, "");
                    editor.apply();
                    Zalvitra.getInstance().logSessionEnded();
                }
            }, 30 * 60 * 1000, 1000);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
