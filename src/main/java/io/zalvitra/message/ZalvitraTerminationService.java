/*
 * When the user removes the app's task, this Android service closes any open in-app message, marks
 * the session inactive in shared preferences and, if authenticated, queues a session-termination
 * event for the event endpoint, then stops itself. It draws its activity callbacks, preferences,
 * device identity, executor and API client from the Zalvitra singleton. On Android O and later,
 * onCreate first creates a notification channel and briefly enters the foreground. Binding is not
 * supported.
 */
package io.zalvitra.message;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import io.zalvitra.message.utils.LoggerUtils;

import org.json.JSONObject;

import sdk.core.internal.common.Endpoints;
import sdk.core.internal.common.StringUtils;
import sdk.core.internal.model.ApiRequest;
import sdk.core.internal.model.MemberInfo;
import sdk.core.internal.storage.AppPreferences;

public class ZalvitraTerminationService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26, so on older versions onCreate does nothing
        // beyond the superclass call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String NOTIFICATION_CHANNEL_ID = "io.zalvitra.message";
            String channelName = "Zalvitra-Message-Service";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
            // Minimum priority, no timestamp and secret visibility keep the short-lived
            // notification as unobtrusive as possible.
            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setShowWhen(false)
                    .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                    .build();
            int notifyID = 96227;
            // Briefly enter the foreground so the service is allowed to run, then drop the notification
            startForeground(notifyID, notification);
            // Passing true removes the notification as well as leaving the foreground state.
            stopForeground(true);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so this service is only ever started, never bound.
        return null;
    }

    /**
     * Order matters: dismiss the open message, mark the session inactive, hand the termination
     * log to the SDK's executor (no network call runs on the main thread), then stop.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Zalvitra zalvitra = Zalvitra.getInstance();
        if (zalvitra != null) {
            try {
                // If no activity is currently tracked, nothing is dismissed and the session update
                // below still runs.
                Activity activity = zalvitra.getActivityLifecycleCallbacks().currentActivity;
                if (activity != null) {
                    zalvitra.getActivityLifecycleCallbacks().dismiss(activity);
                }
            } catch (Exception e) {
                // A failed dismissal is only logged, so it does not block marking the session
                // inactive.
                LoggerUtils.error(Zalvitra.TAG, "Error logging dismiss InAppMessage", e);
            }

            Zalvitra zalvitra2 = Zalvitra.getInstance();
            if (zalvitra2 != null) {
                try {
                    SharedPreferences.Editor preferencesEditor = zalvitra2.preferences.edit();
                    AppPreferences.putValue(preferencesEditor, AppPreferences.KEY_SESSION_ACTIVE, false);
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so the main thread is not blocked.
                    preferencesEditor.apply();
                    // The inactive flag is saved whether or not the app is authenticated; only the
                    // event is skipped, with a warning.
                    if (Zalvitra.authenticated) {
                        String sendId = zalvitra2.prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                        String memberId = zalvitra2.prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);
                        String eventType = "ASE";
                        boolean sessionTerminate = true;

                        // If no member info is stored, Gson returns null for the null string, and
                        // that null is passed on to the request builder.
                        MemberInfo memberInfo = new Gson().fromJson(zalvitra2.prefsHelper.getString(AppPreferences.KEY_MEMBER_INFO, null), MemberInfo.class);
                        if (StringUtils.isEmpty(sendId)) {
                            // An empty or missing user ID falls back to the device ID, so the
                            // event always carries a sender.
                            sendId = zalvitra2.getOrCreateDeviceId();
                        }
                        ApiRequest requestBuilder = StringUtils.buildSessionRequest(zalvitra2.deviceInfoProvider.getServiceKey(), zalvitra2.getOrCreateDeviceId(), sendId, memberId, memberInfo, eventType, sessionTerminate);
                        // The request is serialized and converted to JSON here, on the calling
                        // thread; only the send runs on the executor.
                        JSONObject json = new JSONObject(new Gson().toJson(requestBuilder));
                        zalvitra2.executor.execute(() -> zalvitra2.apiClient.send(Zalvitra.apiUrl + Endpoints.EVENT_PATH, json));
                    } else {
                        LoggerUtils.warn(Zalvitra.TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                } catch (Exception e) {
                    LoggerUtils.error(Zalvitra.TAG, "Error logging call logSessionTerminate", e);
                }
            } else {
                throw null;
            }
            // stopSelf runs as soon as the send is queued and does not wait for the network call
            // to finish.
            stopSelf();
        } else {
            throw null;
        }
    }
}
