/*
 * Runs one authentication POST on its own thread and stores in the caller's result[0] whether the
 * status was exactly 200; any other status, including -1 for an unreachable server, stores false.
 */
package sdk.core.internal.common;

import io.zalvitra.message.utils.LoggerUtils;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Posts the authentication request and writes into result[0] whether the server accepted it.
 */
public class AuthThread extends Thread {
    public static final String TAG = LoggerUtils.getTag(AuthThread.class);

    public final String url;
    public final JSONObject request;
    /**
     * Read result[0] only after join(); until then it holds whatever value the caller put there.
     */
    public final boolean[] result;

    public AuthThread(String url, JSONObject request, boolean[] result) {
        this.url = url;
        this.request = request;
        this.result = result;
    }

    @Override
    public void run() {
        result[0] = ApiClient.post(TAG, url, request.toString()) == HttpURLConnection.HTTP_OK;
    }
}
