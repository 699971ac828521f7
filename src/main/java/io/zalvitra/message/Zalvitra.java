/*
 * Public entry point of an analytics and push messaging SDK: configure prepares storage, the
 * network client and a gesture detector, starts authentication and a service, and the other public
 * methods turn app calls into JSON requests. Most methods queue a task on executor that stops
 * early unless the static authenticated flag, set by the auth task, is true; the task then builds
 * an ApiRequest from the service key, the stored device id, a send id and event data, and posts it
 * under baseUrl, apiUrl or dispatchUrl. Tasks share state through SharedPreferences: device id,
 * member id and member info, the recorded gesture list, stored push campaigns, and the web cookie
 * sync flag and date. setViewGoods turns gesture recording on, GestureListener appends to the
 * list, and the next event that finds a non-empty list hands it to sendTouchEvents, which sends it
 * and turns recording off. configure must run first, because nearly every method dereferences
 * fields it creates.
 */
package io.zalvitra.message;

import sdk.core.internal.common.AdvertisingIdClient;
import sdk.core.internal.common.AdvertisingIdTask;
import sdk.core.internal.common.ApiClient;
import sdk.core.internal.common.AuthThread;
import sdk.core.internal.common.Endpoints;
import sdk.core.internal.common.ImageLoader;
import sdk.core.internal.common.StringUtils;
import sdk.core.internal.common.executor.LargeTaskExecutor;
import sdk.core.internal.common.executor.NamedThreadFactory;
import sdk.core.internal.common.executor.TaskExecutor;
import sdk.core.internal.common.executor.TaskQueue;
import sdk.core.internal.config.defaults.SdkConfig;
import app.inapp.display.InAppMessageManager;
import app.messaging.timing.Scheduler;
import sdk.core.internal.model.ApiRequest;
import sdk.core.internal.model.CampaignInfo;
import sdk.core.internal.model.CategoryInfo;
import sdk.core.internal.model.ClickEvent;
import sdk.core.internal.model.DeviceInfo;
import sdk.core.internal.model.FlingEvent;
import sdk.core.internal.model.GestureEvent;
import sdk.core.internal.model.MemberInfo;
import sdk.core.internal.storage.AppPreferences;
import sdk.core.internal.storage.ConfigManager;
import app.util.LastLocationThread;
import app.util.PackageNameCache;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.zalvitra.message.inappmessage.model.InAppMessage;
import io.zalvitra.message.models.Goods;
import io.zalvitra.message.utils.LoggerUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import org.json.JSONObject;

/**
 * {@link Zalvitra} represents the main class in SDK which is exposed
 * as the public api to trigger all available feature of SDK.
 */

@Singleton
public class Zalvitra {
    public static final String TAG = LoggerUtils.getTag(Zalvitra.class);

    /**
     * Application context stored by configure. Tasks read it for resource strings, the location
     * service, package info and the advertising id client, so a task that runs before configure
     * throws inside its try block and only logs the error.
     */
    public static Context appContext;

    /**
     * Assigned only by the auth task in sendAuthRequest, which replaces it with the outcome of
     * each auth call, so a later failed call turns it back to false. Most sending tasks read it
     * when they run and log a warning instead of sending while it is false.
     */
    public static boolean authenticated = false;

    /**
     * Host prefixes chosen in the constructor. baseUrl takes the auth, login, agreement, push
     * token, advertising id, device info and web view requests; apiUrl takes every EVENT_PATH
     * request; dispatchUrl takes the two dispatch events.
     */
    public static String baseUrl;        // API Endpoint
    public static String apiUrl;
    public static String dispatchUrl;

    /**
     * Created in configure, and recreated by getImageLoader if it is still null when asked for.
     */
    public ImageLoader imageLoader;
    /**
     * Handed to the thread factory before either executor is built from that factory.
     */
    public TaskQueue taskQueue;
    /**
     * Runs the work of nearly every public method off the caller's thread. Several tasks block
     * their thread while they wait on a helper thread (auth, location, advertising id) or sleep
     * (showInAppMessage).
     */
    public TaskExecutor executor;
    /**
     * Supplies the service key: requests built in this class take it from getServiceKey, except
     * the auth request built in configure, which uses ZalvitraConfig.Builder.apiKey directly.
     */
    public ConfigManager deviceInfoProvider;
    /**
     * Wrapper over the SDK preference store; configure copies its preferences field into the
     * preferences field below, so both refer to the same object.
     */
    public AppPreferences prefsHelper;
    public ApiClient apiClient;
    /**
     * Persistent state shared between tasks and the gesture callbacks. Writes use apply, so a
     * later read in the same process sees the new value at once while the disk write happens in
     * the background.
     */
    public SharedPreferences preferences;
    /**
     * Built in configure around a GestureListener and fed copies of touch events by
     * setDispatchTouchEvent.
     */
    public GestureDetector gestureDetector;

    // TRUE : Use Test URL, FALSE : Use Real Operation URL
    public boolean useTestServer = false;
    /**
     * Countdown that empties KEY_CAMPAIGNS. logPushDeliveryEvent2 cancels it on each delivery and
     * arms a new one; its completion callback sets this field back to null.
     */
    public Scheduler inAppMessageTimer = null;

    /**
     * Returns the instance held by Holder. The first call loads Holder and so runs the
     * constructor, which is also where the static URL fields get their values.
     */
    public static Zalvitra getInstance() {
        return Holder.instance;
    }

    /**
     * The JVM initializes this holder class once, on first access, so the instance is created
     * lazily and without explicit locking.
     */
    public static class Holder {
        public static final Zalvitra instance = new Zalvitra();
    }

    /**
     * Builds the thread objects and selects the URL set. useTestServer is read once here, so
     * changing it afterwards leaves the three URL fields as they were.
     */
    public Zalvitra() {
        taskQueue = new TaskQueue();

        // The name string labels the worker threads; the factory receives the queue before the
        // executors are created from it.
        NamedThreadFactory namedThreadFactory = new NamedThreadFactory("Zalvitra-Working-Pool-Thread");
        namedThreadFactory.setQueue(taskQueue);
        executor = new TaskExecutor("identifier", namedThreadFactory);
        new LargeTaskExecutor("identifier-large", namedThreadFactory);

        if(useTestServer) {
            baseUrl = Endpoints.TEST_BASE_URL;
            apiUrl = Endpoints.TEST_API_URL;
            dispatchUrl = Endpoints.TEST_DISPATCH_URL;
        }else{
            baseUrl = Endpoints.BASE_URL;
            apiUrl = Endpoints.API_URL;
            dispatchUrl = Endpoints.DISPATCH_URL;
        }
    }

    /**
     * Configures the Zalvitra instance for use
     *
     * @param context Application's context
     * @param config  ZalvitraConfig object with client credentials
     */

    public static boolean configure(Context context, ZalvitraConfig config) {
        // throw null throws a NullPointerException. Apart from this check and the log line, config
        // is not read. The key and options come from the static fields of ZalvitraConfig.Builder
        // and ZalvitraConfig.Options.
        if (config == null) throw null;
        // The service key itself is not written to the log
        LoggerUtils.debug(TAG, "configure() called with configuration: ****");

        // init AppPreference
        getInstance().prefsHelper = new AppPreferences(context);

        // Storing the application context keeps the static field from holding whatever Activity or
        // Service was passed in, since the field outlives any single screen.
        appContext = context.getApplicationContext();

        getInstance().imageLoader = new ImageLoader();

        getInstance().deviceInfoProvider = new ConfigManager(context);
        // Must come before getOrCreateDeviceId and the GestureListener constructor below, both of
        // which use this field; without it the first call that needs to create a device id, and
        // the listener constructor, would throw a NullPointerException.
        getInstance().preferences = getInstance().prefsHelper.preferences;
        getInstance().apiClient = new ApiClient(context);

        // GestureListener is an inner class, so it is created through the instance; its
        // constructor takes one editor from preferences and keeps it for all of its later writes.
        getInstance().gestureDetector = new GestureDetector(context, getInstance().new GestureListener());

        // Reads the three stored values that shape the auth request and the cookie window; on a
        // first run all three are null.
        String userId = getInstance().prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
        String memberId = getInstance().prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);
        String cookieSyncDate = getInstance().prefsHelper.getString(AppPreferences.KEY_COOKIE_SYNC_DATE, null);

        // The package name is the one DeviceInfo value the auth request carries.
        String packageName = PackageNameCache.getPackageName(context);
        // The key comes from a static field on ZalvitraConfig.Builder, so whatever key was last
        // assigned there is the one authenticated.
        String zalvitraApiKey = ZalvitraConfig.Builder.apiKey;
        // Reuses the stored device id or creates and stores a new random UUID string.
        String deviceId = getInstance().getOrCreateDeviceId();
        // With no stored user id, or an empty one, the send id is the device id, so both request
        // fields carry the same value.
        String sendId = userId == null || userId.isEmpty() ? deviceId : userId;

        // Only the first of the 23 DeviceInfo slots is filled; the other 22 stay null.
        DeviceInfo deviceInfo = new DeviceInfo(packageName, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null);

        // Requests to baseUrl paths put the platform code in the second ApiRequest argument and
        // null in the third, while event and dispatch requests do the reverse; this request goes
        // to AUTH_PATH and so uses the baseUrl form.
        String platformCode = "MA";
        String eventType = "AS";
        String memberCode;
        // An empty stored member id counts as absent, so the request carries null instead of an
        // empty string.
        if (memberId != null && !memberId.isEmpty()) {
            memberCode = memberId;
        } else {
            memberCode = null;
        }

        // Positional layout used here: key, platform code, null, event type, device id, send id,
        // three nulls, member code in slot ten, three nulls, device info in slot fourteen, and
        // nulls up to slot twenty-three.
        ApiRequest builder = new ApiRequest(zalvitraApiKey, platformCode, null, eventType, deviceId, sendId,
                null, null, null, memberCode, null,
                null, null, deviceInfo, null, null, null,
                null, null, null, null, null,
                null);

        if (getInstance() != null) {
            // Web cookie sync is allowed again after 24 hours
            if (cookieSyncDate != null && !cookieSyncDate.isEmpty()) {
                // KEY_SYNC_WEB_COOKIES set to true blocks setWebViewLogger, and clearing it
                // reopens sync. The current time is formatted and then parsed with the same
                // pattern as the stored date, so both values go through one parser; a parse
                // failure is logged and leaves the flag as it was.
                try {
                    String now = StringUtils.formatDate(new Date());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    Date currentDate = simpleDateFormat.parse(now);
                    Date cookieDate = simpleDateFormat.parse(cookieSyncDate);
                    // Math.abs counts a stored date later than now the same as an earlier one. The
                    // hour count truncates: 86,399,999 ms converts to 23 and keeps sync closed,
                    // while 86,400,000 ms converts to 24 and reopens it.
                    long diff = Math.abs(currentDate.getTime() - cookieDate.getTime());
                    int hour = (int)TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
                    if (hour >= 24) {
                        SharedPreferences.Editor editor = getInstance().preferences.edit();
                        AppPreferences.putValue(editor, AppPreferences.KEY_SYNC_WEB_COOKIES, false);
                        editor.apply();
                    }
                } catch (Exception e) {
                    LoggerUtils.error(TAG, "Error logging allowSyncWebCookies", e);
                }
            } else {
                // With no stored sync date the flag is cleared, so setWebViewLogger may send on
                // its next call.
                SharedPreferences.Editor editor = getInstance().preferences.edit();
                AppPreferences.putValue(editor, AppPreferences.KEY_SYNC_WEB_COOKIES, false);
                editor.apply();
            }

            // These four calls queue tasks and return at once. Each task reads authenticated when
            // it runs; if the auth task has not stored true by then, that task sends nothing.
            getInstance().sendAuthRequest(builder);         // API 인증키 확인
            getInstance().getAdvertisingId2();              // AAID 전송
            getInstance().setDeviceInfo();                 // 디바이스 정보 전송

            getInstance().setCustomerLocation();           // 위치 정보 전송

            // From Android O on, a service started while the app may be in the background must be
            // started as a foreground service, so startForegroundService is used there and
            // startService below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(new Intent(context, ZalvitraTerminationService.class));
            else context.startService(new Intent(context, ZalvitraTerminationService.class));

            // save runtime configuration
            AppPreferences prefsHelper = getInstance().prefsHelper;
            // The config appears in the log only through its string form; the key itself goes into
            // preferences below.
            LoggerUtils.info(AppPreferences.TAG,
                    prefsHelper.context.getString(R.string.RUNTIME_CONFIG_PROVIDER_SET_RUNTIME_CONFIG, String.valueOf(config)));
            SharedPreferences.Editor editor = prefsHelper.preferences.edit();
            // Persists the key and the push and in-app options under keys named by string
            // resources; the values are those held in the static ZalvitraConfig fields at the
            // moment of this call.
            AppPreferences.putValue(editor, prefsHelper.context.getString(R.string.KEY_VARIABLE_ZALVITRA_API_KEY), ZalvitraConfig.Builder.apiKey);
            AppPreferences.putValue(editor, prefsHelper.context.getString(R.string.KEY_VARIABLE_HANDLE_PUSH_DEEP_LINKS),
                    Boolean.valueOf(ZalvitraConfig.Options.handlePushDeepLinks));
            AppPreferences.putValue(editor, prefsHelper.context.getString(R.string.KEY_VARIABLE_PUSH_MOVE_ACTIVITY_ENABLED),
                    Boolean.valueOf(ZalvitraConfig.Options.pushMoveActivityEnabled));
            AppPreferences.putValue(editor, prefsHelper.context.getString(R.string.KEY_VARIABLE_PUSH_MOVE_ACTIVITY_CLASS_NAME),
                    ZalvitraConfig.Options.pushMoveActivityClassName);
            AppPreferences.putValue(editor, prefsHelper.context.getString(R.string.KEY_VARIABLE_PUSH_SMALL_NOTIFICATION_ICON),
                    ZalvitraConfig.Options.smallNotificationIcon);
            AppPreferences.putValue(editor, prefsHelper.context.getString(R.string.KEY_VARIABLE_PUSH_LARGE_NOTIFICATION_ICON),
                    ZalvitraConfig.Options.largeNotificationIcon);
            // The margins are optional: a null Integer writes nothing, so any value stored by an
            // earlier configure stays in place.
            String keyMarginTop = prefsHelper.context.getString(R.string.KEY_VARIABLE_IN_APP_MESSAGE_MARGIN_TOP);
            Integer marginTop = ZalvitraConfig.Options.inAppMessageMarginTop;
            if (marginTop != null) {
                editor.putInt(keyMarginTop, marginTop);
            }
            String keyMarginBottom = prefsHelper.context.getString(R.string.KEY_VARIABLE_IN_APP_MESSAGE_MARGIN_BOTTOM);
            Integer marginBottom = ZalvitraConfig.Options.inAppMessageMarginBottom;
            if (marginBottom != null) {
                editor.putInt(keyMarginBottom, marginBottom);
            }
            // One apply writes all runtime settings together.
            editor.apply();
            // The return value reports only that setup ran; authentication finishes later on the
            // executor.
            return true;
        }
        throw null;
    }

    public static SdkConfig getDefaultConfig() {
        return null;
    }

    /**
     * Static accessor used by the GestureListener constructor to reach the outer instance's
     * preferences.
     */
    public static SharedPreferences getPreferences(Zalvitra zalvitra) {
        return zalvitra.preferences;
    }

    /**
     * Replaces a missing loader on demand, so callers get a loader even before configure has run.
     */
    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            LoggerUtils.debug(TAG, "The Image Loader was null. Creating a new Image Loader and returning it.");
            imageLoader = new ImageLoader();
        }
        return imageLoader;
    }

    /**
     * Returns the InAppMessageManager singleton; showInAppMessage uses it to dismiss the current
     * message and to show the next one.
     */
    public InAppMessageManager getActivityLifecycleCallbacks() {
        return InAppMessageManager.getInstance();
    }

    /**
     * Stores the member id and sends a login request. A blank id logs a warning and changes
     * nothing; a non-blank id is stored before the request is built, so later events carry it
     * whether or not the login request goes through.
     */
    public void setServiceLogin(String memberId) {
        executor.execute(() -> {
            try {
                if (authenticated) {
                    if (!StringUtils.isBlank(memberId)) {
                        // The only write of KEY_MEMBER_ID in this class; setMember refuses to run
                        // until it holds a value.
                        SharedPreferences.Editor editor = preferences.edit();
                        AppPreferences.putValue(editor, AppPreferences.KEY_MEMBER_ID, memberId);
                        editor.apply();

                        if (StringUtils.isEmpty(memberId)) {
                            LoggerUtils.warn(TAG, "The value of memberId is empty.");
                            return;
                        }

                        // Required
                        String realZalvitraApiKey = deviceInfoProvider.getServiceKey();
                        String platformCode = "MA";
                        String eventType = "AS";
                        String deviceId = getOrCreateDeviceId();

                        // Unlike the event methods, this request leaves the send id null and puts
                        // the member id in slot ten.
                        ApiRequest builder = new ApiRequest(realZalvitraApiKey, platformCode, null, eventType, deviceId, null,
                                null, null, null, memberId, null,
                                null, null, null, null, null, null,
                                null, null, null, null, null,
                                null);

                        // Gson serializes the request and org.json reparses the string because
                        // ApiClient.send takes a JSONObject; Gson leaves out null fields by
                        // default, so the many null slots do not appear in the body.
                        JSONObject requestJson = new JSONObject(new Gson().toJson(builder));
                        apiClient.send(baseUrl + Endpoints.LOGIN_PATH, requestJson);
                    } else {
                        LoggerUtils.warn(TAG, "Member variable is empty. You need to check the value.");
                    }
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error method setServiceLogin() logging", e);
            }

        });
    }

    /**
     * The three consent methods differ only in the code passed to buildAgreementRequest; each
     * sends the flag with the service key, device id and send id to AGREED_PATH under baseUrl.
     */
    public void setAgreedPush(boolean agreed) {
        executor.execute(() -> {
            try {
                if (authenticated) {
                    // The send id falls back to the device id when no user id is stored; the same
                    // rule recurs in most methods below.
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    if(StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                    ApiRequest builder = StringUtils.buildAgreementRequest(deviceInfoProvider.getServiceKey(), getOrCreateDeviceId(), sendId, "AP", agreed);

                    JSONObject requestJson = new JSONObject(new Gson().toJson(builder));
                    apiClient.send(baseUrl + Endpoints.AGREED_PATH, requestJson);
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error method setAgreedPush() logging", e);
            }
        });
    }

    /**
     * Same flow as setAgreedPush with a different agreement code.
     */
    public void setAgreedPushAdvertising(boolean agreed) {
        executor.execute(() -> {
            try {
                if (authenticated) {
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    if(StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                    ApiRequest builder = StringUtils.buildAgreementRequest(deviceInfoProvider.getServiceKey(), getOrCreateDeviceId(), sendId, "AA", agreed);

                    JSONObject requestJson = new JSONObject(new Gson().toJson(builder));
                    apiClient.send(baseUrl + Endpoints.AGREED_PATH, requestJson);
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error method setAgreedPushAdvertising() logging", e);
            }
        });
    }

    /**
     * Same flow as setAgreedPush with a different agreement code.
     */
    public void setAgreedPushNight(boolean agreed) {
        executor.execute(() -> {
            try {
                if (authenticated) {
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    if(StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                    ApiRequest builder = StringUtils.buildAgreementRequest(deviceInfoProvider.getServiceKey(), getOrCreateDeviceId(), sendId, "AN", agreed);

                    JSONObject requestJson = new JSONObject(new Gson().toJson(builder));
                    apiClient.send(baseUrl + Endpoints.AGREED_PATH, requestJson);
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error method setAgreedPushNight() logging", e);
            }
        });
    }

    /**
     * Sends the push token in the third DeviceInfo slot to PUSH_TOKEN_PATH. The empty-token check
     * runs after the auth check, so an unauthenticated call with an empty token logs the auth
     * warning, not the token warning.
     */
    public void setPushToken(String pushToken) {
        executor.execute(() -> {
           try {

               if (authenticated) {
                   String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                   if(StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                   if(StringUtils.isEmpty(pushToken)) {
                       LoggerUtils.warn(TAG, "The value of pushToken is empty.");
                       return;
                   }

                   String realZalvitraApiKey = deviceInfoProvider.getServiceKey();
                   String realDeviceId = getOrCreateDeviceId();
                   DeviceInfo deviceInfo = new DeviceInfo(null, null, pushToken, null, null, null, null, null,
                           null, null, null, null, null, null, null, null,
                           null, null, null, null, null, null, null);


                   ApiRequest builder = new ApiRequest(realZalvitraApiKey, "MA", null, "AS", realDeviceId, sendId,
                            null, null, null, null, null,
                            null, null, deviceInfo, null, null, null,
                            null, null, null, null, null,
                            null);

                   JSONObject requestJson = new JSONObject(new Gson().toJson(builder));
                   apiClient.send(baseUrl + Endpoints.PUSH_TOKEN_PATH, requestJson);
                } else {
                   LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
               }
           } catch (Exception e) {
               LoggerUtils.error(TAG, "Error method setPushToken() logging", e);
           }

        });
    }

    /**
     * Sends the advertising id passed in, placed in the fourth DeviceInfo slot, to
     * ADVERTISING_ID_PATH. The id is not checked here, so a null id produces a request without
     * that field.
     */
    public void setAdvertisingId2(String advertisingId) {
        executor.execute(() -> {
           try {
                if (authenticated) {
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    if(StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                    String realZalvitraApiKey = deviceInfoProvider.getServiceKey();
                    String realDeviceId = getOrCreateDeviceId();

                    DeviceInfo deviceInfo = new DeviceInfo(null,null, null, advertisingId,
                            null,null,null,null,null,null, null,
                            null,null,null,null,null,null,null, null,
                            null,null,null, null);


                    ApiRequest apiBuilder = new ApiRequest(realZalvitraApiKey, "MA", null,
                            "AS", realDeviceId, sendId, null, null,
                            null, null,null,null,null,
                            deviceInfo,null,null,null, null,
                            null,null,null, null, null);

                    JSONObject requestJson = new JSONObject(new Gson().toJson(apiBuilder));
                    apiClient.send(baseUrl + Endpoints.ADVERTISING_ID_PATH, requestJson);
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
           } catch (Exception e) {
               LoggerUtils.error(TAG, "Error method setAdvertisingId() logging", e);
           }
        });
    }

    /**
     * Requires a member id already stored by setServiceLogin, otherwise it logs and returns. Birth
     * is the one field not checked for emptiness. The stored id, not the memberId argument, fills
     * the request's member slot, while the argument goes into MemberInfo.
     */
    public void setMember(String memberId, String name, String sex, String birth, String phoneNumber) {
        executor.execute(() -> {
            try {
                if (authenticated) {
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    String storedMemberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);

                    if (StringUtils.isEmpty(storedMemberId)) {
                        LoggerUtils.warn(TAG, "Method available after login. Prior to calling setServiceLogin Method.");
                        return;
                    }

                    if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                    if (StringUtils.isEmpty(memberId) || StringUtils.isEmpty(name) || StringUtils.isEmpty(sex) || StringUtils.isEmpty(phoneNumber)) {
                        LoggerUtils.warn(TAG, "The value of setMember is empty.");
                        return;
                    }

                    String realApiKey = deviceInfoProvider.getServiceKey();     // Required
                    String realDeviceId = getOrCreateDeviceId();
                    // The sex code is upper-cased before sending, so "m" becomes "M"; toUpperCase
                    // uses the default locale.
                    String realSex = sex.toUpperCase();

                    MemberInfo memberInfo = new MemberInfo(memberId, name, realSex, birth, phoneNumber);

                    final String platformCode = "MA";
                    final String eventType = "AS";
                    final String eventCode = "MC";

                    // Pending gesture events go to sendTouchEvents first, which queues its own
                    // task; that task sends them and clears the stored list apart from this
                    // event's request.
                    List<Object> currentCampaigns = getInstance().getStoredCampaigns();
                    if (currentCampaigns.size() > 0) {
                        getInstance().sendTouchEvents(currentCampaigns);
                    }

                    // Event requests use the apiUrl form: null second slot, platform code third,
                    // event code in slot nine and MemberInfo in slot fifteen.
                    ApiRequest builder = new ApiRequest(realApiKey, null, platformCode, eventType, realDeviceId, sendId,
                            null, null, eventCode, storedMemberId, null,
                            null, null, null, memberInfo, null, null,
                            null, null, null, null, null,
                            null);

                    JSONObject requestJson = new JSONObject(new Gson().toJson(builder));
                    apiClient.send(apiUrl + Endpoints.EVENT_PATH, requestJson);

                    // The member info sent is what the other events read back from KEY_MEMBER_INFO.
                    SharedPreferences.Editor editor = preferences.edit();
                    AppPreferences.putValue(editor, AppPreferences.KEY_MEMBER_INFO, new Gson().toJson(memberInfo));
                    editor.apply();
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error method setMember() logging", e);
            }
        });
    }

    /**
     * Sends the join event with the memberId argument, not the stored one, and the stored
     * MemberInfo. sendForActivity receives the activity along with the URL and body.
     */
    public void setMemberJoin(Activity activity, String memberId, String screenName) {
        executor.execute(() -> {
            try {
                if (authenticated) {
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    // Gson returns null for a null string, so with nothing stored memberInfo is
                    // null and is left out of the body.
                    MemberInfo memberInfo = new Gson().fromJson(prefsHelper.getString(AppPreferences.KEY_MEMBER_INFO, null), MemberInfo.class);

                    if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                    if (StringUtils.isEmpty(memberId)) {
                        LoggerUtils.warn(TAG, "The value of memberId is empty.");
                        return;
                    } else if (StringUtils.isEmpty(screenName)) {
                        LoggerUtils.warn(TAG, "The value of screenId is empty.");
                        return;
                    }

                    final String realApiKey = deviceInfoProvider.getServiceKey();   // Need
                    final String realDeviceId = getOrCreateDeviceId();                        // Need
                    final String platformCode = "MA";
                    final String eventType = "AS";
                    final String eventCode = "MJ";

                    List<Object> currentCampaigns = getInstance().getStoredCampaigns();
                    if (currentCampaigns.size() > 0) {
                        getInstance().sendTouchEvents(currentCampaigns);
                    }

                    ApiRequest builder = new ApiRequest(realApiKey, null, platformCode, eventType, realDeviceId, sendId,
                            null, null, eventCode, memberId, screenName,
                            null, null, null, memberInfo, null, null,
                            null, null, null, null, null,
                            null);

                    JSONObject requestJson = new JSONObject(new Gson().toJson(builder));
                    apiClient.sendForActivity(activity, apiUrl + Endpoints.EVENT_PATH, requestJson);
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error method setMemberJoin() logging", e);
            }
        });
    }


    /**
     * The keyword goes in slot twelve and the screen name in slot eleven; member id and info are
     * attached only when a member id is stored.
     */
    public void setSearchKeyword(Activity activity, String keyword, String screenName) {
        executor.execute(() -> {
            try {
                if (authenticated) {
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    String memberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);
                    MemberInfo memberInfo = new Gson().fromJson(prefsHelper.getString(AppPreferences.KEY_MEMBER_INFO, null), MemberInfo.class);

                    if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                    if (StringUtils.isEmpty(keyword)) {
                        LoggerUtils.warn(TAG, "The value of keyword is empty.");
                        return;
                    }else if (StringUtils.isEmpty(screenName)) {
                        LoggerUtils.warn(TAG, "The value of screenId is empty.");
                        return;
                    }

                    final String realApiKey = deviceInfoProvider.getServiceKey();   // Need
                    final String realDeviceId = getOrCreateDeviceId();                        // Need

                    final String platformCode = "MA";
                    final String eventType = "AS";
                    final String eventCode = "SE";

                    // Member id and info travel as a pair: with no stored member id both stay
                    // null, even when a MemberInfo was stored earlier.
                    String memberIdParam = null;
                    MemberInfo memberInfoParam = null;
                    if (memberId != null && !memberId.isEmpty()) {
                        memberIdParam = memberId;
                        memberInfoParam = memberInfo;
                    }

                    List<Object> currentCampaigns = getInstance().getStoredCampaigns();
                    if (currentCampaigns.size() > 0) {
                        getInstance().sendTouchEvents(currentCampaigns);
                    }

                    ApiRequest builder = new ApiRequest(realApiKey, null, platformCode, eventType, realDeviceId, sendId,
                            null, null, eventCode, memberIdParam, screenName,
                            keyword, null, null, memberInfoParam, null, null,
                            null, null, null, null, null,
                            null);

                    JSONObject requestJson = new JSONObject(new Gson().toJson(builder));
                    apiClient.sendForActivity(activity, apiUrl + Endpoints.EVENT_PATH, requestJson);
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error method setSearchKeyword() logging", e);
            }
        });
    }

    /**
     * Cart event: rejects a null or empty list and an empty screen name, and sends the list in
     * slot sixteen. The task keeps a reference to the caller's list, so changes the caller makes
     * before the task runs are what get serialized.
     */
    public void setShoppingCart(Activity activity, List <Goods> goodsList, String screenName) {
        executor.execute(() -> {
            try {
                if (authenticated) {
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    String memberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);
                    MemberInfo memberInfo = new Gson().fromJson(prefsHelper.getString(AppPreferences.KEY_MEMBER_INFO, null), MemberInfo.class);

                    if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                    if (goodsList == null || goodsList.size() < 1) {
                        LoggerUtils.warn(TAG, "goodsList size is 0. Check the data of the goods.");
                        return;
                    }
                    if (StringUtils.isEmpty(screenName)) {
                        LoggerUtils.warn(TAG, "The value of screenId is empty.");
                        return;
                    }

                    final String realApiKey = deviceInfoProvider.getServiceKey();   // Need
                    final String realDeviceId = getOrCreateDeviceId();

                    final String platformCode = "MA";
                    final String eventType = "AS";
                    final String eventCode = "VC";

                    String memberIdParam = null;
                    MemberInfo memberInfoParam = null;
                    if (memberId != null && !memberId.isEmpty()) {
                        memberIdParam = memberId;
                        memberInfoParam = memberInfo;
                    }

                    List<Object> currentCampaigns = getInstance().getStoredCampaigns();
                    if (currentCampaigns.size() > 0) {
                        getInstance().sendTouchEvents(currentCampaigns);
                    }

                    ApiRequest builder = new ApiRequest(realApiKey, null, platformCode, eventType, realDeviceId, sendId,
                            null, null, eventCode, memberIdParam, screenName,
                            null, null, null, memberInfoParam, goodsList, null,
                                null, null, null, null, null,
                            null);

                    JSONObject requestJson = new JSONObject(new Gson().toJson(builder));
                    apiClient.sendForActivity(activity, apiUrl + Endpoints.EVENT_PATH, requestJson);
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error method setShoppingCart() logging", e);
            }
        });
    }

    /**
     * Same checks and request layout as setShoppingCart; only the event code differs.
     */
    public void setGoodsOrder(Activity activity, List <Goods> goodsList, String screenName) {
        executor.execute(() -> {
            try {
                if (authenticated) {
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    String memberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);
                    MemberInfo memberInfo = new Gson().fromJson(prefsHelper.getString(AppPreferences.KEY_MEMBER_INFO, null), MemberInfo.class);

                    if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                    if (goodsList == null || goodsList.size() < 1) {
                        LoggerUtils.warn(TAG, "goodsList size is 0. Check the data of the goods.");
                        return;
                    }
                    if (StringUtils.isEmpty(screenName)) {
                        LoggerUtils.warn(TAG, "The value of screenId is empty.");
                        return;
                    }

                    final String realApiKey = deviceInfoProvider.getServiceKey();   // Need
                    final String realDeviceId = getOrCreateDeviceId();

                    final String platformCode = "MA";
                    final String eventType = "AS";
                    final String eventCode = "OR";

                    String memberIdParam = null;
                    MemberInfo memberInfoParam = null;
                    if (memberId != null && !memberId.isEmpty()) {
                        memberIdParam = memberId;
                        memberInfoParam = memberInfo;
                    }

                    List<Object> currentCampaigns = getInstance().getStoredCampaigns();
                    if (currentCampaigns.size() > 0) {
                        getInstance().sendTouchEvents(currentCampaigns);
                    }

                    ApiRequest builder = new ApiRequest(realApiKey, null, platformCode, eventType, realDeviceId, sendId,
                            null, null, eventCode, memberIdParam, screenName,
                            null, null, null, memberInfoParam, goodsList, null,
                                null, null, null, null, null,
                            null);

                    JSONObject requestJson = new JSONObject(new Gson().toJson(builder));
                    apiClient.sendForActivity(activity, apiUrl + Endpoints.EVENT_PATH, requestJson);
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error method setGoodsOrder() logging", e);
            }
        });
    }

    /**
     * Adds an order number, checked before the list and sent in slot thirteen, to the
     * setGoodsOrder layout.
     */
    public void setGoodsOrderComplete(Activity activity, String orderNm, List <Goods> goodsList, String screenName) {
        executor.execute(() -> {
            try {
                if (authenticated) {
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    String memberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);
                    MemberInfo memberInfo = new Gson().fromJson(prefsHelper.getString(AppPreferences.KEY_MEMBER_INFO, null), MemberInfo.class);

                    if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                    if (StringUtils.isEmpty(orderNm)) {
                        LoggerUtils.warn(TAG, "The value of orderNm is empty.");
                        return;
                    }
                    if (goodsList == null || goodsList.size() < 1) {
                        LoggerUtils.warn(TAG, "goodsList size is 0. Check the data of the goods.");
                        return;
                    }
                    if (StringUtils.isEmpty(screenName)) {
                        LoggerUtils.warn(TAG, "The value of screenId is empty.");
                        return;
                    }

                    final String realApiKey = deviceInfoProvider.getServiceKey();   // Need
                    final String realDeviceId = getOrCreateDeviceId();

                    final String platformCode = "MA";
                    final String eventType = "AS";
                    final String eventCode = "PU";

                    String memberIdParam = null;
                    MemberInfo memberInfoParam = null;
                    if (memberId != null && !memberId.isEmpty()) {
                        memberIdParam = memberId;
                        memberInfoParam = memberInfo;
                    }

                    List<Object> currentCampaigns = getInstance().getStoredCampaigns();
                    if (currentCampaigns.size() > 0) {
                        getInstance().sendTouchEvents(currentCampaigns);
                    }

                    ApiRequest builder = new ApiRequest(realApiKey, null, platformCode, eventType, realDeviceId, sendId,
                            null, null, eventCode, memberIdParam, screenName,
                            null, orderNm, null, memberInfoParam, goodsList, null,
                                null, null, null, null, null,
                            null);

                    JSONObject requestJson = new JSONObject(new Gson().toJson(builder));
                    apiClient.sendForActivity(activity, apiUrl + Endpoints.EVENT_PATH, requestJson);
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error method setGoodsOrderComplete() logging", e);
            }

        });
    }

    /**
     * Requires goods with a name, code and image, and wraps the single item in a new list. It does
     * not flush pending gestures; instead it turns KEY_GESTURE_TRACKING on, so GestureListener
     * records gestures until the next sendTouchEvents turns it off.
     */
    public void setViewGoods(Activity activity, Goods goods, String screenName) {
        executor.execute(() -> {
            try {
                if (authenticated) {
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    String memberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);
                    MemberInfo memberInfo = new Gson().fromJson(prefsHelper.getString(AppPreferences.KEY_MEMBER_INFO, null), MemberInfo.class);

                    if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                    if (goods == null) {
                        LoggerUtils.warn(TAG, "The value of goods is null.");
                        return;
                    }
                    if (StringUtils.isEmpty(goods.getGoodsNm())) {
                        LoggerUtils.warn(TAG, "The value of goodsNm is empty.");
                        return;
                    }
                    if (StringUtils.isEmpty(goods.getGoodsCd())) {
                        LoggerUtils.warn(TAG, "The value of goodsCd is empty.");
                        return;
                    }
                    if (StringUtils.isEmpty(goods.getGoodsImg())) {
                        LoggerUtils.warn(TAG, "The value of goodsImg is empty.");
                        return;
                    }
                    if (StringUtils.isEmpty(screenName)) {
                        LoggerUtils.warn(TAG, "The value of screenId is empty.");
                        return;
                    }

                    // The flag is set once validation passes and before the request is built, so
                    // recording starts even if building or sending the request later fails.
                    SharedPreferences.Editor editor = preferences.edit();
                    AppPreferences.putValue(editor, AppPreferences.KEY_GESTURE_TRACKING, true);
                    editor.apply();

                    List<Goods> goodsList = new ArrayList<>();
                    goodsList.add(goods);

                    final String realApiKey = deviceInfoProvider.getServiceKey();   // Need
                    final String realDeviceId = getOrCreateDeviceId();

                    final String platformCode = "MA";
                    final String eventType = "AS";
                    final String eventCode = "VG";

                    String memberIdParam = null;
                    MemberInfo memberInfoParam = null;
                    if (memberId != null && !memberId.isEmpty()) {
                        memberInfoParam = memberInfo;
                        memberIdParam = memberId;
                    }

                    ApiRequest builder = new ApiRequest(realApiKey, null, platformCode, eventType, realDeviceId, sendId,
                            null, null, eventCode, memberIdParam, screenName,
                            null, null, null, memberInfoParam, goodsList, null,
                                null, null, null, null, null,
                            null);

                    JSONObject requestJson = new JSONObject(new Gson().toJson(builder));
                    apiClient.sendForActivity(activity, apiUrl + Endpoints.EVENT_PATH, requestJson);
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error method setViewGoods() logging", e);
            }

        });
    }

    /**
     * Both category fields must be non-empty; they travel as a CategoryInfo in slot seventeen.
     */
    public void setCategory(Activity activity, String categoryCd, String categoryNm, String screenName) {
        executor.execute(() -> {
            try {
                if (authenticated) {
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    String memberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);
                    MemberInfo memberInfo = new Gson().fromJson(prefsHelper.getString(AppPreferences.KEY_MEMBER_INFO, null), MemberInfo.class);

                    if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                    if (StringUtils.isEmpty(categoryCd) || StringUtils.isEmpty(categoryNm)) {
                        LoggerUtils.warn(TAG, "The value of setCategory is empty.");
                        return;
                    }
                    if (StringUtils.isEmpty(screenName)) {
                        LoggerUtils.warn(TAG, "The value of screenId is empty.");
                        return;
                    }

                    final String realApiKey = deviceInfoProvider.getServiceKey();   // Need
                    final String realDeviceId = getOrCreateDeviceId();

                    CategoryInfo categories = new CategoryInfo(categoryCd, categoryNm);           // Category information

                    final String platformCode = "MA";
                    final String eventType = "AS";
                    final String eventCode = "CA";

                    String memberIdParam = null;
                    MemberInfo memberInfoParam = null;
                    if (memberId != null && !memberId.isEmpty()) {
                        memberInfoParam = memberInfo;
                        memberIdParam = memberId;
                    }

                    List<Object> currentCampaigns = getInstance().getStoredCampaigns();
                    if (currentCampaigns.size() > 0) {
                        getInstance().sendTouchEvents(currentCampaigns);
                    }

                    ApiRequest builder = new ApiRequest(realApiKey, null, platformCode, eventType, realDeviceId, sendId,
                            null, null, eventCode, memberIdParam, screenName,
                            null, null, null, memberInfoParam, null, categories,
                                null, null, null, null, null,
                            null);

                    JSONObject requestJson = new JSONObject(new Gson().toJson(builder));
                    apiClient.sendForActivity(activity, apiUrl + Endpoints.EVENT_PATH, requestJson);
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error method setCategory() logging", e);
            }
        });
    }

    /**
     * Sends the caller's map in slot eighteen with no screen name, through send instead of
     * sendForActivity. A null or empty map logs a warning and sends nothing.
     */
    public void setCustomerData(Map<String, Object> customData) {
        executor.execute(() -> {
            try {
                if (authenticated) {
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    String memberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);

                    MemberInfo memberInfo = new Gson().fromJson(prefsHelper.getString(AppPreferences.KEY_MEMBER_INFO, null), MemberInfo.class);

                    if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();
                    if (customData == null || customData.size() < 1) {
                        LoggerUtils.warn(TAG, "The value of customData is empty.");
                        return;
                    }

                    final String realApiKey = deviceInfoProvider.getServiceKey();   // Need
                    final String realDeviceId = getOrCreateDeviceId();
                    final String platformCode = "MA";
                    final String eventType = "AS";
                    final String eventCode = "LO";

                    String memberIdParam = null;
                    MemberInfo memberInfoParam = null;
                    if (memberId != null && !memberId.isEmpty()) {
                        memberInfoParam = memberInfo;
                        memberIdParam = memberId;
                    }

                    List<Object> currentCampaigns = getInstance().getStoredCampaigns();
                    if (currentCampaigns.size() > 0) {
                        getInstance().sendTouchEvents(currentCampaigns);
                    }

                    ApiRequest builder = new ApiRequest(realApiKey, null, platformCode, eventType, realDeviceId, sendId,
                            null, null, eventCode, memberIdParam, null,
                            null, null, null, memberInfoParam, null, null,
                                customData, null, null, null, null,
                            null);

                    JSONObject requestJson = new JSONObject(new Gson().toJson(builder));
                    apiClient.send(apiUrl + Endpoints.EVENT_PATH, requestJson);
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error method setCustomerData() logging", e);
            }

        });
    }


    /**
     * Sends two kinds of screen label: the screenName argument in slot eleven, and in DeviceInfo
     * slots eleven and twelve the activity's class name relative to its package and its full class
     * name. For package p and class p.ui.Main these are ui.Main and p.ui.Main.
     */
    public void setScreenData(Activity activity, String screenName) {
        executor.execute(() -> {
            try {
                if (authenticated) {
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    String memberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);

                    MemberInfo memberInfo = new Gson().fromJson(prefsHelper.getString(AppPreferences.KEY_MEMBER_INFO, null), MemberInfo.class);

                    if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                    if (StringUtils.isEmpty(screenName)) {
                        LoggerUtils.warn(TAG, "The value of screenId is empty.");
                        return;
                    }

                    final String realApiKey = deviceInfoProvider.getServiceKey();   // Need
                    final String realDeviceId = getOrCreateDeviceId();

                    // A null activity throws here, inside the try block, so the error is logged
                    // and nothing is sent.
                    String screenNameParam = activity.getLocalClassName();                  // screenname
                    String className = activity.getComponentName().getClassName();          // className

                    final String platformCode = "MA";
                    final String eventType = "AS";
                    final String eventCode = "LO";

                    List<Object> currentCampaigns = getInstance().getStoredCampaigns();
                    if (currentCampaigns.size() > 0) {
                        getInstance().sendTouchEvents(currentCampaigns);
                    }

                    DeviceInfo deviceInfo = new DeviceInfo(null, null, null, null, null, null, null, null, null, null,
                            screenNameParam, className,
                            null, null, null, null, null, null, null, null, null, null, null);

                    String memberIdParam = null;
                    MemberInfo memberInfoParam = null;
                    if (memberId != null && !memberId.isEmpty()) {
                        memberInfoParam = memberInfo;
                        memberIdParam = memberId;
                    }

                    ApiRequest builder = new ApiRequest(realApiKey, null, platformCode, eventType, realDeviceId, sendId,
                            null, null, eventCode, memberIdParam, screenName,
                            null, null, deviceInfo, memberInfoParam, null, null,
                                null, null, null, null, null,
                            null);

                    JSONObject requestJson = new JSONObject(new Gson().toJson(builder));
                    apiClient.sendForActivity(activity, apiUrl + Endpoints.EVENT_PATH, requestJson);
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error method setScreenData() logging", e);
            }

        });
    }

    // Send dispatch event
    public void sendDispatchEvent(String bId, String sId) {
        // Builds a campaign dispatch request with sId in slot nineteen, bId in slot twenty and a
        // fixed code in slot twenty-one, then sends the Gson string as it is through sendRaw,
        // without the JSONObject round trip.
        executor.execute(() -> {
           try {
               if (authenticated) {
                   String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                   String memberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);

                   if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                   final String realZalvitraApiKey = deviceInfoProvider.getServiceKey();   // Need
                   final String realDeviceId = getOrCreateDeviceId();
                   final String platformCode = "MA";
                   final String eventType = "AS";
                   final String eventCode = "DI";
                   final String campaignCode = "CA";        // campaign event code

                   String memberIdParam = null;
                   if (memberId != null && !memberId.isEmpty()) {
                       memberIdParam = memberId;
                   }

                   final ApiRequest item = new ApiRequest(realZalvitraApiKey,
                           null,
                           platformCode,
                           eventType,
                           realDeviceId,
                           sendId,
                           null,
                           null,
                           eventCode,
                           memberIdParam,
                           null,
                           null,
                           null,
                           null,
                           null,
                           null,
                           null,
                           null,
                           sId,
                           bId,
                           campaignCode,
                           null,
                           null);

                   // Gson leaves out the null slots, so the body holds only the filled fields.
                   String requestStr = new Gson().toJson(item);
                   apiClient.sendRaw(dispatchUrl + Endpoints.DISPATCH_PATH, requestStr);
               } else {
                   LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
               }
           } catch (Exception e) {
               LoggerUtils.error(TAG, "Error method setDispatchTouchEvent() logging", e);
           }

        });
    }

    // Send campaign click Event With instance data
    public void sendDispatchEventWithData(String bId, String sId, String eventType, ClickEvent clickEvents) {
        // Same layout as sendDispatchEvent, except that slot nine holds a fixed click code, the
        // caller's eventType string fills slot twenty-two and the ClickEvent slot twenty-three;
        // the fixed value in slot four is held in the local named eventCode.
        executor.execute(() -> {
           try {
               if (authenticated) {
                   String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                   String memberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);

                   if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                   final String realZalvitraApiKey = deviceInfoProvider.getServiceKey();   // Need
                   final String realDeviceId = getOrCreateDeviceId();

                   final String platformCode = "MA";
                   final String eventCode = "AS";
                   final String campaignCode = "CL";        // campaign click event code
                   final String actionCode = "CA";
                   final String clickEventContents = eventType;

                   String memberIdParam = null;
                   if (memberId != null && !memberId.isEmpty()) {
                       memberIdParam = memberId;
                   }

                       ApiRequest item = new ApiRequest(realZalvitraApiKey,
                               null,
                               platformCode,
                               eventCode,
                               realDeviceId,
                               sendId,
                               null,
                               null,
                               campaignCode,
                               memberIdParam,
                               null,
                               null,
                               null,
                               null,
                               null,
                               null,
                               null,
                               null,
                               sId,
                               bId,
                               actionCode,
                               clickEventContents,
                               clickEvents);

                       String requestStr = new Gson().toJson(item);
                       apiClient.sendRaw(dispatchUrl + Endpoints.DISPATCH_PATH, requestStr);
               } else {
                   LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
               }
           } catch (Exception e) {
               LoggerUtils.error(TAG, "Error method setDispatchTouchEvent() logging", e);
           }

        });
    }

    // Touch Gesture Config
    public void setDispatchTouchEvent(MotionEvent ev) {
        // The detector receives a copy of the event on the executor thread, since the framework
        // recycles the original once dispatch returns. Its return value is ignored, so
        // GestureListener's return values have no effect on the caller.
        final MotionEvent event = MotionEvent.obtain(ev);
        executor.execute(() -> {
           try {
               gestureDetector.onTouchEvent(event);
           } catch (Exception e) {
               LoggerUtils.error(TAG, "Error method setDispatchTouchEvent() logging", e);
           }
           // Recycling after the try block returns the copy to the pool whether or not the
           // detector threw; the event must not be used after this line.
           event.recycle();
        });
    }

    /**
     * Sends the given list as the last DeviceInfo slot, then turns tracking off and resets the
     * stored list. If the task stops earlier, at the auth check or through an exception, tracking
     * and the list stay as they were, so a later event sends them again.
     */
    public void sendTouchEvents(List <Object> touchEvents) {
        executor.execute(() -> {
            try {
                if (authenticated) {
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    String memberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);
                    MemberInfo memberInfo = new Gson().fromJson(prefsHelper.getString(AppPreferences.KEY_MEMBER_INFO, null), MemberInfo.class);

                    if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                    final String realApiKey = deviceInfoProvider.getServiceKey();   // Need
                    final String realDeviceId = getOrCreateDeviceId();

                    DeviceInfo deviceInfo = new DeviceInfo(null,null,null,null,
                            null,null,null,null,null,
                            null,null,null, null,null,null,
                            null,null,null,null, null,
                            null,null,touchEvents);

                    final String platformCode = "MA";
                    final String eventType = "AS";
                    final String eventCode = "TO";

                    String memberIdParam = null;
                    if (memberId != null && !memberId.isEmpty()) {
                        memberIdParam = memberId;
                    }

                    ApiRequest builder = new ApiRequest(realApiKey, null, platformCode, eventType, realDeviceId, sendId,
                            null, null, eventCode, memberIdParam, null,
                            null, null, deviceInfo, null, null, null,
                                null, null, null, null, null,
                            null);

                    // Sent through send with a JSONObject, like the other events that have no
                    // activity.
                    JSONObject requestJson = new JSONObject(new Gson().toJson(builder));
                    apiClient.send(apiUrl + Endpoints.EVENT_PATH, requestJson);

                    SharedPreferences.Editor editor = preferences.edit();
                    AppPreferences.putValue(editor, AppPreferences.KEY_GESTURE_TRACKING, false);
                    // Writing "[]" instead of an empty string keeps the value parseable as an
                    // array by getStoredCampaigns and the gesture callbacks, which call
                    // getAsJsonArray on it.
                    AppPreferences.putValue(editor, AppPreferences.KEY_TOUCH_EVENTS, "[]");
                    editor.apply();
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error method sendTouchEventAction() logging", e);
            }

        });
    }

    /**
     * Reads the recorded gesture list from KEY_TOUCH_EVENTS, defaulting to "[]", so a fresh
     * install yields an empty list. Gson turns each JSON object into a Map. Stored content that is
     * not an array makes getAsJsonArray throw; the callers here run inside tasks that catch and
     * log it.
     */
    public List<Object> getStoredCampaigns() {
        String storedCampaignsJson = prefsHelper.getString(AppPreferences.KEY_TOUCH_EVENTS, "[]");
        JsonArray jsonArray = JsonParser.parseString(storedCampaignsJson).getAsJsonArray();
        Type objListType = new TypeToken<List<Object>>() {
        }.getType();
        return new Gson().fromJson(jsonArray, objListType);
    }

    // ============================ PUSH NOTIFICATION EVENT ======================================

    /**
     * Logs that a push notification was opened.
     *
     * @param notificationIntent Intent carrying the campaign extras of the notification.
     */
    public void logPushOpened(Intent notificationIntent) {
        // Removes the opened campaign from the stored list before reporting it, so a later
        // indirect-open report built from that list leaves it out.
        executor.execute(() -> {
            try {
                if (authenticated) {
                    String keyCampaignId = appContext.getString(R.string.KEY_VARIABLE_CAMPAIGN_ID);
                    String keyCampaignType = appContext.getString(R.string.KEY_VARIABLE_CAMPAIGN_TYPE);
                    String keyCampaignPmCount = appContext.getString(R.string.KEY_VARIABLE_CAMPAIGN_PUSH_MESSAGE_COUNT);

                    // Required
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    String memberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);
                    MemberInfo memberInfo = new Gson().fromJson(prefsHelper.getString(AppPreferences.KEY_MEMBER_INFO, null), MemberInfo.class);

                    if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                    // If any of the three extras is missing the task ends without logging; a
                    // campaign id that is present but blank logs at info level.
                    if (notificationIntent.hasExtra(keyCampaignId) && notificationIntent.hasExtra(keyCampaignType) && notificationIntent.hasExtra(keyCampaignPmCount)) {

                        String campaignId = notificationIntent.getStringExtra(keyCampaignId);
                        String campaignType = notificationIntent.getStringExtra(keyCampaignType);
                        String campaignPmCount = notificationIntent.getStringExtra(keyCampaignPmCount);

                        if (!StringUtils.isBlank(campaignId)) {
                            // Drops every stored entry with this key from a parsed copy; an empty
                            // result is stored as an empty string because the readers of
                            // KEY_CAMPAIGNS test for that before parsing.
                            JsonArray campaigns = removeCampaign(campaignId);
                            SharedPreferences.Editor editor = preferences.edit();
                            if (campaigns.size() > 0) {
                                AppPreferences.putValue(editor, AppPreferences.KEY_CAMPAIGNS, campaigns.toString());
                            } else {
                                AppPreferences.putValue(editor, AppPreferences.KEY_CAMPAIGNS, "");
                            }
                            editor.apply();

                            CampaignInfo campaign = new CampaignInfo(campaignId, campaignType, campaignPmCount);
                            List <CampaignInfo> campaignArray = new ArrayList();
                            campaignArray.add(campaign);

                            // The open is reported with the true flag, as logPushDisplayed also
                            // does; the indirect-open and receipt reports pass false.
                            ApiRequest requestBuilder = StringUtils.buildCampaignRequest(deviceInfoProvider.getServiceKey(), getOrCreateDeviceId(), sendId, "PO", memberId, memberInfo, true, campaignArray);
                            JSONObject requestJson = new JSONObject(new Gson().toJson(requestBuilder));
                            apiClient.send(apiUrl + Endpoints.EVENT_PATH, requestJson);
                        } else {
                            LoggerUtils.info(TAG, "Not Found campaign Id with this notification");
                        }
                    }
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error logging push notification", e);
            }
        });
    }

    /**
     * Same extras checks as logPushOpened, but it reports a display and leaves the stored campaign
     * list as it is.
     */
    public void logPushDisplayed(Intent notificationIntent) {
        executor.execute(() -> {
            try {
                if (authenticated) {
                    String keyCampaignId = appContext.getString(R.string.KEY_VARIABLE_CAMPAIGN_ID);
                    String keyCampaignType = appContext.getString(R.string.KEY_VARIABLE_CAMPAIGN_TYPE);
                    String keyCampaignPmCount = appContext.getString(R.string.KEY_VARIABLE_CAMPAIGN_PUSH_MESSAGE_COUNT);

                    // Required
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    String memberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);
                    MemberInfo memberInfo = new Gson().fromJson(prefsHelper.getString(AppPreferences.KEY_MEMBER_INFO, null), MemberInfo.class);

                    if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                    if (notificationIntent.hasExtra(keyCampaignId) && notificationIntent.hasExtra(keyCampaignType) && notificationIntent.hasExtra(keyCampaignPmCount)) {
                        String campaignId = notificationIntent.getStringExtra(keyCampaignId);
                        String campaignType = notificationIntent.getStringExtra(keyCampaignType);
                        String campaignPmCount = notificationIntent.getStringExtra(keyCampaignPmCount);

                        if (!StringUtils.isBlank(campaignId)) {
                            CampaignInfo campaign = new CampaignInfo(campaignId, campaignType, campaignPmCount);
                            List <CampaignInfo> campaignArray = new ArrayList();
                            campaignArray.add(campaign);

                            ApiRequest requestBuilder = StringUtils.buildCampaignRequest(deviceInfoProvider.getServiceKey(), getOrCreateDeviceId(), sendId, "PD", memberId, memberInfo, true, campaignArray);
                            JSONObject requestJson = new JSONObject(new Gson().toJson(requestBuilder));
                            apiClient.send(apiUrl + Endpoints.EVENT_PATH, requestJson);
                        } else {
                            LoggerUtils.info(TAG, "Not Found campaign Id with this notification");
                        }
                    }
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error logging push notification", e);
            }

        });
    }

    /**
     * Reports every campaign in the given array as opened without a direct tap.
     * logPushDeliveryEvent2 passes it its parsed copy of the stored list.
     */
    public void logPushIndirectOpened2(JsonArray campaignArray) {
        executor.execute(() -> {
           try {
               if (authenticated) {
                   // Required
                   String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                   final String memberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);
                   MemberInfo memberInfo = new Gson().fromJson(prefsHelper.getString(AppPreferences.KEY_MEMBER_INFO, null), MemberInfo.class);

                   if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                   Type objListType = new TypeToken<List<CampaignInfo>>() {}.getType();
                   // Gson maps each element to CampaignInfo by field name; a field missing from an
                   // element stays null.
                   List <CampaignInfo> campaigns = new Gson().fromJson(campaignArray, objListType);

                   SharedPreferences.Editor editor = preferences.edit();
                   // The stored list is cleared before the request is built, so it ends up empty
                   // even if an exception stops the task after this point.
                   AppPreferences.putValue(editor, AppPreferences.KEY_CAMPAIGNS, "");
                   editor.apply();

                   ApiRequest requestBuilder = StringUtils.buildCampaignRequest(deviceInfoProvider.getServiceKey(), getOrCreateDeviceId(), sendId, "PO", memberId, memberInfo, false, campaigns);
                   JSONObject requestJson = new JSONObject(new Gson().toJson(requestBuilder));
                   apiClient.send(apiUrl + Endpoints.EVENT_PATH, requestJson);
               } else {
                   LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
               }
           } catch (Exception e) {
               LoggerUtils.error(TAG, "Error method logPushIndirectOpened() logging", e);
           }
        });
    }

    /**
     * Records a received push: stops the pending countdown, stores and reports the campaign unless
     * its key is already stored, reports the stored campaigns as indirectly opened when one of the
     * app's own activities is on top, and starts a new countdown. A repeated delivery of a key
     * still in the list is not reported again.
     */
    public void logPushDeliveryEvent2(String campaignId, String type, String pmCount) {
        executor.execute(() -> {
            try {
                if (authenticated) {
                    if (this.inAppMessageTimer != null) {
                        this.inAppMessageTimer.cancel();        // 타이머가 실행중이면 타이머 중지하고 죽입니다.
                        this.inAppMessageTimer = null;
                    }


                    // Required
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    String memberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);
                    MemberInfo memberInfo = new Gson().fromJson(prefsHelper.getString(AppPreferences.KEY_MEMBER_INFO, null), MemberInfo.class);

                    if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                    String campaignsStr = prefsHelper.getString(AppPreferences.KEY_CAMPAIGNS, "");
                    JsonArray campaigns = new JsonArray();
                    // The cast expects the stored JSON to be an array, the form in which this
                    // method and logPushOpened write it.
                    if (!campaignsStr.isEmpty()) campaigns = (JsonArray) JsonParser.parseString(campaignsStr);

                    // isCampaignStored rereads the same preference string parsed just above, since
                    // nothing has written it in between.
                    if (!isCampaignStored(campaignId)) {
                        CampaignInfo campaign = new CampaignInfo(campaignId, type, pmCount);
                        campaigns.add(new Gson().toJsonTree(campaign, CampaignInfo.class));

                        SharedPreferences.Editor editor = preferences.edit();
                        AppPreferences.putValue(editor, AppPreferences.KEY_CAMPAIGNS, campaigns.toString());
                        editor.apply();

                        List <CampaignInfo> campaignArray = new ArrayList();
                        campaignArray.add(campaign);

                        ApiRequest requestBuilder = StringUtils.buildCampaignRequest(deviceInfoProvider.getServiceKey(), getOrCreateDeviceId(), sendId, "PR", memberId, memberInfo, false, campaignArray);
                        JSONObject requestJson = new JSONObject(new Gson().toJson(requestBuilder));
                        apiClient.send(apiUrl + Endpoints.EVENT_PATH, requestJson);
                    }

                    // Matches when the top activity name begins with the package name, e.g.
                    // package p.app and top activity p.app.Main. The list passed then includes the
                    // campaign just added, and logPushIndirectOpened2 clears the stored list.
                    if (PackageNameCache.getTopActivityName(appContext).matches(PackageNameCache.getPackageName(appContext) + ".*")) {
                        logPushIndirectOpened2(campaigns);
                    }

                    // Stored campaigns are cleared after 30 minutes
                    if (this.inAppMessageTimer == null) {
                        // The field is assigned before the start is posted, so it is already
                        // non-null while the post waits on the main looper. The countdown itself
                        // is started on the main thread, not on this executor thread, and only
                        // while a later delivery has not cleared or replaced this timer.
                        final Scheduler timer = new Scheduler();
                        this.inAppMessageTimer = timer;
                        (new Handler(Looper.getMainLooper())).postDelayed(() -> {
                            if (this.inAppMessageTimer != timer) return;
                            // start receives the completion callback, 1,800,000 ms (30 × 60 ×
                            // 1,000, the thirty minutes above) and 1,000 ms; the callback clears
                            // the field and empties KEY_CAMPAIGNS.
                            timer.start(() -> {
                                this.inAppMessageTimer = null;
                                SharedPreferences.Editor editor = preferences.edit();
                                AppPreferences.putValue(editor, AppPreferences.KEY_CAMPAIGNS,"");
                                editor.apply();
                            }, 1800000L, 1000L);
                        }, 0L);
                    }
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error method logPushDeliveryEvent() logging", e);
            }
        });
    }

    /**
     * Dismisses the message on the manager's current activity on the caller's thread, then on the
     * executor waits 500 ms and shows the new one, so the show begins at least half a second after
     * the dismissal was requested. A failed dismissal is logged and the show still goes ahead.
     */
    public void showInAppMessage(Activity activity, InAppMessage message, String campaignId, String messageId) {
        try {
            Activity currentActivity = getActivityLifecycleCallbacks().currentActivity;
            if (currentActivity != null) {
                getActivityLifecycleCallbacks().dismiss(currentActivity);
            }

        } catch (Exception e) {
            LoggerUtils.error(TAG, "Error logging dismiss InAppMessage", e);
        }

        executor.execute(() -> {
            try {
                // The sleep holds this executor thread, so it runs no other task for those 500 ms.
                Thread.sleep(500L);
                InAppMessageManager inAppMessageManager = getActivityLifecycleCallbacks();
                // show() stores this message's data in the manager before it builds the view.
                inAppMessageManager.currentActivity = activity;
                inAppMessageManager.show(activity, message, campaignId, messageId, null);
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error logging show InAppMessage", e);
            }
        });
    }

    /**
     * Sends the web cookie parameters once per sync window. Both parameters come from formatting
     * callbackUrl with a resource template into which the encoded service key is inserted. Nothing
     * is sent while KEY_SYNC_WEB_COOKIES is true or while either parameter is blank.
     */
    public void setWebViewLogger(String callbackUrl) {
        executor.execute(() -> {
            try {
                if (authenticated) {
                    String encodedApiKey = StringUtils.encode(deviceInfoProvider.getServiceKey());
                    String bhParam = StringUtils.format(callbackUrl, appContext.getString(R.string.KEY_VARIABLE_ZALVITRA_CK, encodedApiKey));
                    String uiParam = StringUtils.format(callbackUrl, appContext.getString(R.string.KEY_VARIABLE_ZALVITRA_UI, encodedApiKey));
                    if (!prefsHelper.preferences.getBoolean(AppPreferences.KEY_SYNC_WEB_COOKIES, false) && !StringUtils.isBlank(bhParam) && !StringUtils.isBlank(uiParam)) {

                        // Member ID
                        String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                        String memberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);

                        if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                        final String realZalvitraApiKey = deviceInfoProvider.getServiceKey();
                        String realDeviceId = getOrCreateDeviceId();

                        final String platformCode = "MA";
                        final String eventType = "AS";
                        final String eventCode = null;

                        String memberIdParam = null;
                        if (memberId != null && !memberId.isEmpty()) {
                            memberIdParam = memberId;
                        }

                        // The two web parameters go in slots seven and eight, which no other
                        // request in this class fills.
                        ApiRequest requestBuilder = new ApiRequest(realZalvitraApiKey, platformCode, null, eventType, realDeviceId, sendId,
                                bhParam, uiParam, eventCode, memberIdParam, null,
                                null, null, null, null, null, null,
                                    null, null, null, null, null,
                                null);

                        JSONObject requestJson = new JSONObject(new Gson().toJson(requestBuilder));
                        apiClient.send(baseUrl + Endpoints.WEBVIEW_PATH, requestJson);

                        // Closes the sync window until configure finds the stored date 24 hours old.
                        SharedPreferences.Editor editor = preferences.edit();
                        AppPreferences.putValue(editor, AppPreferences.KEY_SYNC_WEB_COOKIES, true);
                        // The date is written with StringUtils.formatDate, the same call configure
                        // uses for the current time, so configure's parser reads both strings the
                        // same way.
                        AppPreferences.putValue(editor, AppPreferences.KEY_COOKIE_SYNC_DATE, StringUtils.formatDate(new Date()));
                        editor.apply();
                    }
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error method setWebViewLogger() logging", e);
            }

        });
    }

    /**
     * Session start and end differ only in the code passed to buildSessionRequest; both pass false
     * along with the stored member id and info, either of which may be null.
     */
    public void logSessionStarted() {
        executor.execute(() -> {
            try {
                if (authenticated) {
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    String memberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);
                    MemberInfo memberInfo = new Gson().fromJson(prefsHelper.getString(AppPreferences.KEY_MEMBER_INFO, null), MemberInfo.class);

                    if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                    ApiRequest requestBuilder = StringUtils.buildSessionRequest(deviceInfoProvider.getServiceKey(), getOrCreateDeviceId(), sendId, memberId, memberInfo, "ASS", false);
                    JSONObject requestJson = new JSONObject(new Gson().toJson(requestBuilder));
                    apiClient.send(apiUrl + Endpoints.EVENT_PATH, requestJson);
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error logging call logSessionStarted", e);
            }

        });
    }

    /**
     * Mirror of logSessionStarted that sends the session end code.
     */
    public void logSessionEnded() {
        executor.execute(() -> {
           try {
               if (authenticated) {
                   String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                   String memberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);
                   MemberInfo memberInfo = new Gson().fromJson(prefsHelper.getString(AppPreferences.KEY_MEMBER_INFO, null), MemberInfo.class);

                   if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                   ApiRequest requestBuilder = StringUtils.buildSessionRequest(deviceInfoProvider.getServiceKey(), getOrCreateDeviceId(), sendId, memberId, memberInfo, "ASE", false);
                   JSONObject requestJson = new JSONObject(new Gson().toJson(requestBuilder));
                   apiClient.send(apiUrl + Endpoints.EVENT_PATH, requestJson);
               } else {
                   LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
               }
           } catch (Exception e) {
               LoggerUtils.error(TAG, "Error logging call logSessionEnded", e);
           }

        });
    }

    /**
     * Returns the stored random id, creating and storing it when none is stored or the stored
     * value is empty. Because apply updates the in-memory preferences at once, a call right after
     * creation reads the same id. Nearly every request calls this, some twice, so it needs
     * prefsHelper and preferences from configure.
     */
    public final String getOrCreateDeviceId() {
        String deviceId = prefsHelper.getString(AppPreferences.KEY_DEVICE_ID, null);
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();

            SharedPreferences.Editor editor = preferences.edit();
            AppPreferences.putValue(editor, AppPreferences.KEY_DEVICE_ID, deviceId);
            editor.apply();
        }
        return deviceId;
    }

    /**
     * Sends the last known location when both the fine and coarse location permissions are
     * granted. Without them, or when the lookup finds nothing, the task ends without logging. The
     * auth check comes after the lookup, so the lookup runs even while unauthenticated.
     */
    public final void setCustomerLocation() {
        executor.execute(() -> {
            try {
                final Context mContext = appContext;
                LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

                // A one-element array gives the lookup thread a slot to write its result into,
                // which this task reads after join.
                final Location[] mLocation = new Location[1];
                mLocation[0] = null;

                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // The lookup is waited for, so mLocation is read after the thread wrote it.
                    Thread lookup = new LastLocationThread(mLocation, locationManager);
                    lookup.start();
                    lookup.join();
                }

                Location location = mLocation[0];
                if (location != null) {
                    if (authenticated) {
                        String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                        String memberId = prefsHelper.getString(AppPreferences.KEY_MEMBER_ID, null);
                        MemberInfo memberInfo = new Gson().fromJson(prefsHelper.getString(AppPreferences.KEY_MEMBER_INFO, null), MemberInfo.class);

                        if (StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                        final String realZalvitraApiKey = deviceInfoProvider.getServiceKey();   // Need
                        final String realDeviceId = getOrCreateDeviceId();
                        // The coordinates are boxed and go in DeviceInfo slots twenty and
                        // twenty-one.
                        Double latitude = location.getLatitude();
                        Double longitude = location.getLongitude();

                        final String platformCode = "MA";
                        final String eventType = "AS";
                        final String eventCode = "LC";

                        List<Object> currentCampaigns = getInstance().getStoredCampaigns();
                        if (currentCampaigns.size() > 0) {
                            getInstance().sendTouchEvents(currentCampaigns);
                        }

                        DeviceInfo deviceInfo = new DeviceInfo(null, null, null, null, null, null, null, null, null, null,
                                null, null, null, null, null, null, null, null, null,
                                latitude, longitude, null, null);

                        // MemberInfo와 memberId 정보는 같이 넘겨주어야 합니다.
                        String memberIdParam = null;
                        MemberInfo memberInfoParam = null;
                        if (memberId != null && !memberId.isEmpty()) {
                            memberInfoParam = memberInfo;
                            memberIdParam = memberId;
                        }

                        ApiRequest requestBuilder = new ApiRequest(realZalvitraApiKey, null, platformCode, eventType, realDeviceId, sendId,
                                null, null, eventCode, memberIdParam, null,
                                null, null, deviceInfo, memberInfoParam, null, null,
                                    null, null, null, null, null,
                                null);

                        JSONObject requestJson = new JSONObject(new Gson().toJson(requestBuilder));
                        apiClient.send(apiUrl + Endpoints.EVENT_PATH, requestJson);
                    } else {
                        LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error logging setCustomerLocation", e);
            }
        });
    }

    /**
     * Runs the auth call on its own thread and blocks this executor task until that thread ends,
     * then copies the result into authenticated. If the wait is interrupted, the flag gets
     * whatever the thread had stored by then, false if it had not finished; an exception before
     * the thread starts leaves authenticated unchanged.
     */
    public final void sendAuthRequest(ApiRequest api) {
        executor.execute(() -> {
            try {
                String realAuthDataStr = new Gson().toJson(api);
                JSONObject requestJson = new JSONObject(realAuthDataStr);
                final String URL = baseUrl + Endpoints.AUTH_PATH;

                // The single slot the AuthThread writes its outcome into; it starts false, so an
                // auth thread that never writes leaves authentication off.
                boolean[] isSuccess = new boolean[1];
                isSuccess[0] = false;

                Thread authThread = new AuthThread(URL, requestJson, isSuccess);
                authThread.start();
                try {
                    authThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                authenticated = isSuccess[0];
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error logging setAuthServiceKey", e);
            }
        });
    }

    // 저장된 캠페인 목록에서 해당 캠페인 제거
    public final JsonArray removeCampaign(String campaignKey) {
        // Works on a parsed copy and writes nothing; the caller stores the returned array. After a
        // removal, index is set to -1, so the loop's increment restarts the scan at 0. Example
        // with keys [A, B, A] and key A: removing at 0 gives [B, A], the rescan removes at 1
        // giving [B], the last scan finds nothing, and [B] is returned.
        String campaignsStr = prefsHelper.getString(AppPreferences.KEY_CAMPAIGNS, "");
        JsonArray campaignArray = new JsonArray();
        if (!campaignsStr.isEmpty()) campaignArray = (JsonArray) JsonParser.parseString(campaignsStr);

        for (int index = 0; index < campaignArray.size(); index ++) {
            JsonObject campaign = (JsonObject)campaignArray.get(index);

            // Elements must be objects with a string campaignKey member; any other shape makes the
            // cast or get call throw to the caller.
            if (campaign.get("campaignKey").getAsString().equals(campaignKey)) {
                campaignArray.remove(index);
                index = -1;
            }
        }
        return campaignArray;
    }

    /**
     * Linear scan of the stored list that stops at the first matching campaignKey; an empty
     * preference string returns false without parsing.
     */
    public final boolean isCampaignStored(String campaignKey) {
        String campaignsStr = prefsHelper.getString(AppPreferences.KEY_CAMPAIGNS, "");
        JsonArray campaignArray = new JsonArray();
        boolean isStored = false;

        if (!campaignsStr.isEmpty()) campaignArray = (JsonArray) JsonParser.parseString(campaignsStr);

        for (int index = 0; index < campaignArray.size(); index ++) {
            JsonObject campaign = (JsonObject)campaignArray.get(index);
            if (campaign.get("campaignKey").getAsString().equals(campaignKey)) {
                isStored = true;
                break;
            }
        }
        return isStored;
    }

    /**
     * Runs AdvertisingIdTask on a new thread and blocks this executor task until it ends. Nothing
     * here reads a result, so any use of the id happens inside that task.
     */
    public final void getAdvertisingId2() {
        executor.execute(() -> {
            try{
                if (authenticated) {
                    AdvertisingIdClient advertisingIdClient = new AdvertisingIdClient(appContext);
                    Thread getTask = new Thread(new AdvertisingIdTask(advertisingIdClient));
                    getTask.start();
                    try {
                        getTask.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error method getAdvertisingId() logging", e);
            }
        });
    }

    /**
     * Collects the app label, version name, OS build values, model, ANDROID_ID and API level, and
     * sends them to DEVICE_INFO_PATH under baseUrl.
     */
    public final void setDeviceInfo() {

        executor.execute(() -> {
            try {
                if (authenticated) {
                    String sendId = prefsHelper.getString(AppPreferences.KEY_USER_ID, null);
                    if(StringUtils.isEmpty(sendId)) sendId = getOrCreateDeviceId();

                    final String realZalvitraApiKey = deviceInfoProvider.getServiceKey();   // Need
                    final String realDeviceId = getOrCreateDeviceId();
                    final String platformCode = "MA";
                    final String eventType = "AS";
                    String versionName = "";
                    String title = "";
                    Context mContext = appContext;
                    ApplicationInfo appInfo = mContext.getApplicationInfo();
                    int labelRes = appInfo.labelRes;
                    // The non-localized label is taken first and a label resource, when present,
                    // replaces it; with neither, the title stays an empty string.
                    if (!TextUtils.isEmpty(appInfo.nonLocalizedLabel)) {
                        title = appInfo.nonLocalizedLabel.toString();
                    }
                    if (labelRes > 0) {
                        title = mContext.getString(labelRes);
                    }
                    try {
                        // A missing package entry falls back to an empty version name, so the rest
                        // of the request is still sent.
                        versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        versionName = "";
                    }

                    String incrementalBuild = Build.VERSION.INCREMENTAL;
                    String release = Build.VERSION.RELEASE;
                    String model = Build.MODEL;
                    String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                    Integer osVersion = Build.VERSION.SDK_INT;

                    // Device values fill DeviceInfo slots five to ten, with the API level in slot
                    // fourteen.
                    DeviceInfo deviceInfo = new DeviceInfo(null, null, null, null, title, versionName, incrementalBuild, release, model, androidId,
                            null, null, null, osVersion,
                            null, null, null, null, null, null, null, null, null);

                    ApiRequest apiBuilder = new ApiRequest(realZalvitraApiKey, platformCode, null, eventType, realDeviceId, sendId,
                            null, null, null, null, null,
                            null, null, deviceInfo, null, null, null,
                                null, null, null, null, null,
                            null);

                    JSONObject requestJson = new JSONObject(new Gson().toJson(apiBuilder));
                    apiClient.send(baseUrl + Endpoints.DEVICE_INFO_PATH, requestJson);
                } else {
                    LoggerUtils.warn(TAG, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                }
            } catch (Exception e) {
                LoggerUtils.error(TAG, "Error method setETC() logging", e);
            }
        });
    }

    /**
     * Records gestures into KEY_TOUCH_EVENTS while KEY_GESTURE_TRACKING is true. Each callback
     * reads the whole JSON array, appends one event with a formatted timestamp and writes the
     * array back. The list therefore grows until sendTouchEvents resets it. Scrolls are not
     * recorded. The detector calls onShowPress and onLongPress on the main thread and the others
     * on the executor, so the callbacks are synchronized and none writes back a stale list.
     */
    public class GestureListener implements GestureDetector.OnGestureListener {
        /**
         * Taken once from preferences when the listener is built and reused for every write; each
         * callback puts its value on this editor and applies it.
         */
        public SharedPreferences.Editor editor;
        /**
         * List string read by the most recent recording callback; it is used only within that
         * callback.
         */
        public String lastEventsJson;
        /**
         * Flag value read at the start of the most recent callback; each callback rereads the
         * preference instead of using this copy.
         */
        public boolean gestureTrackingEnabled;

        /**
         * Built in configure after preferences is set; built any earlier, getPreferences would
         * return null and edit() would throw.
         */
        public GestureListener() {
            editor = Zalvitra.getPreferences(Zalvitra.this).edit();
        }

        @Override
        public synchronized boolean onDown(MotionEvent e) {
            // Example: with tracking on and "[]" stored, the list becomes one onDown entry with
            // its formatted time; a second tap appends after it instead of replacing it.
            gestureTrackingEnabled = prefsHelper.preferences.getBoolean(AppPreferences.KEY_GESTURE_TRACKING, false);
            if (gestureTrackingEnabled) {
                lastEventsJson = prefsHelper.getString(AppPreferences.KEY_TOUCH_EVENTS, "[]");
                JsonArray jsonArray = JsonParser.parseString(lastEventsJson).getAsJsonArray();
                GestureEvent gestureEvent = new GestureEvent("onDown", StringUtils.formatDate(new Date()));
                jsonArray.add(new Gson().toJsonTree(gestureEvent));
                AppPreferences.putValue(editor, AppPreferences.KEY_TOUCH_EVENTS, jsonArray.toString());
                editor.apply();
            }
            return false;
        }

        @Override
        public synchronized void onShowPress(MotionEvent e) {
            gestureTrackingEnabled = prefsHelper.preferences.getBoolean(AppPreferences.KEY_GESTURE_TRACKING, false);
            if (gestureTrackingEnabled) {
                lastEventsJson = prefsHelper.getString(AppPreferences.KEY_TOUCH_EVENTS, "[]");
                JsonArray jsonArray = JsonParser.parseString(lastEventsJson).getAsJsonArray();
                GestureEvent gestureEvent = new GestureEvent("onShowPress", StringUtils.formatDate(new Date()));
                jsonArray.add(new Gson().toJsonTree(gestureEvent));
                AppPreferences.putValue(editor, AppPreferences.KEY_TOUCH_EVENTS, jsonArray.toString());
                editor.apply();
            }
        }

        @Override
        public synchronized boolean onSingleTapUp(MotionEvent e) {
            gestureTrackingEnabled = prefsHelper.preferences.getBoolean(AppPreferences.KEY_GESTURE_TRACKING, false);
            if (gestureTrackingEnabled) {
                lastEventsJson = prefsHelper.getString(AppPreferences.KEY_TOUCH_EVENTS, "[]");
                JsonArray jsonArray = JsonParser.parseString(lastEventsJson).getAsJsonArray();
                GestureEvent gestureEvent = new GestureEvent("onSingleTapUp", StringUtils.formatDate(new Date()));
                jsonArray.add(new Gson().toJsonTree(gestureEvent));
                AppPreferences.putValue(editor, AppPreferences.KEY_TOUCH_EVENTS, jsonArray.toString());
                editor.apply();
            }
            return false;
        }

        /**
         * Not synchronized and records nothing, so scrolls leave no entry in the list.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return false;
        }

        @Override
        public synchronized void onLongPress(MotionEvent e) {
            gestureTrackingEnabled = prefsHelper.preferences.getBoolean(AppPreferences.KEY_GESTURE_TRACKING, false);
            if (gestureTrackingEnabled) {
                lastEventsJson = prefsHelper.getString(AppPreferences.KEY_TOUCH_EVENTS, "[]");
                JsonArray jsonArray = JsonParser.parseString(lastEventsJson).getAsJsonArray();
                GestureEvent gestureEvent = new GestureEvent("onLongPress", StringUtils.formatDate(new Date()));
                jsonArray.add(new Gson().toJsonTree(gestureEvent));
                AppPreferences.putValue(editor, AppPreferences.KEY_TOUCH_EVENTS, jsonArray.toString());
                editor.apply();
            }
        }

        @Override
        public synchronized boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            gestureTrackingEnabled = prefsHelper.preferences.getBoolean(AppPreferences.KEY_GESTURE_TRACKING, false);
            if (gestureTrackingEnabled) {
                lastEventsJson = prefsHelper.getString(AppPreferences.KEY_TOUCH_EVENTS, "[]");
                JsonArray jsonArray = JsonParser.parseString(lastEventsJson).getAsJsonArray();
                // The fling is stored as a FlingEvent built from its name and time only; the
                // velocities passed in are not recorded.
                FlingEvent gestureEvent = new FlingEvent("onFling", StringUtils.formatDate(new Date()));
                jsonArray.add(new Gson().toJsonTree(gestureEvent));
                AppPreferences.putValue(editor, AppPreferences.KEY_TOUCH_EVENTS, jsonArray.toString());
                editor.apply();
            }
            return false;
        }
    }
}
