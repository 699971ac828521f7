/*
 * Sends JSON by HTTP POST; the three instance methods differ only in the log tag and in whether
 * the body is already a string, and each one ends in the static post. post writes the body as
 * UTF-8, reads the answer from the input or the error stream depending on the status, logs it and
 * returns the status, while the caller's thread blocks for up to the two ten-second timeouts.
 */
package sdk.core.internal.common;

import android.app.Activity;
import android.content.Context;

import io.zalvitra.message.utils.LoggerUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Posts JSON to the server. Each call blocks the thread it runs on until the answer is read, and
 * logs that answer.
 */
public class ApiClient {
    public static final String TAG = LoggerUtils.getTag(ApiClient.class);

    public final Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    public void send(String url, JSONObject json) {
        post(TAG, url, json.toString());
    }

    public void sendRaw(String url, String json) {
        post(TAG, url, json);
    }

    /**
     * The tag gains the activity's local class name after an "@", so each log line shows which
     * screen sent the request.
     */
    public void sendForActivity(Activity activity, String url, JSONObject json) {
        post(TAG + "@" + activity.getLocalClassName(), url, json.toString());
    }

    /**
     * Returns the HTTP status of the answer, or -1 when the server could not be reached.
     */
    public static int post(String tag, String url, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Answers with a status of 400 or more carry their body on the error stream;
            // getInputStream would throw IOException for them and turn a real server answer into
            // -1.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String answer = "";
            // getErrorStream can return null, for example when an error answer has no body, and
            // then the logged answer stays empty.
            if (in != null) {
                try (InputStream body = in) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = body.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                    answer = bytes.toString("UTF-8");
                }
            }
            LoggerUtils.info(tag, url + " answered " + status + ": " + answer);
            return status;
        } catch (IOException e) {
            LoggerUtils.error(tag, "Request to " + url + " failed", e);
            return -1;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
