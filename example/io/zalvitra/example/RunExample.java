package io.zalvitra.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.zalvitra.message.Zalvitra;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Runs the example app under Robolectric against the server stand-in, which prints every request
 * it receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class RunExample {

    /** Started before Robolectric creates the app, so the SDK is pointed at the stand-in. */
    @ClassRule
    public static final ExternalResource STAND_IN = new ExternalResource() {
        StandInServer server;

        @Override
        protected void before() throws Throwable {
            server = new StandInServer(0, Collections.singletonMap(ExampleApplication.SERVICE_KEY, "io.zalvitra.message"));
            System.setProperty("zalvitra.server", "http://localhost:" + server.port());
            System.out.println("Stand-in server on port " + server.port() + "; what it receives:");
        }

        @Override
        protected void after() {
            server.stop();
        }
    };

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // the SDK's work runs on its executor; the in-app message is added on the main looper
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            Zalvitra.getInstance().executor.execute(done::countDown);
            done.await(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
