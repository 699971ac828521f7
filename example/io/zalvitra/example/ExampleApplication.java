package io.zalvitra.example;

import android.app.Application;

import io.zalvitra.message.Zalvitra;
import io.zalvitra.message.ZalvitraConfig;

/**
 * A host app's Application: it sets the service key, configures the SDK and registers the SDK's
 * activity lifecycle callbacks, which track sessions and show in-app messages.
 */
public class ExampleApplication extends Application {
    public static final String SERVICE_KEY = "example-service-key";

    @Override
    public void onCreate() {
        super.onCreate();
        ZalvitraConfig.Builder.apiKey = SERVICE_KEY;
        ZalvitraConfig.Options.inAppMessageMarginTop = 16;
        Zalvitra.configure(this, new ZalvitraConfig());
        registerActivityLifecycleCallbacks(Zalvitra.getInstance().getActivityLifecycleCallbacks());
    }
}
