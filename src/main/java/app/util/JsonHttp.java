/*
 * Provides one shared OkHttp client that keeps cookies per host in memory. A helper runs a request
 * synchronously and parses the response body as a JSON object. Any failure yields null and shows a
 * short toast on the main thread.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class JsonHttp {
    /**
     * Keyed by host name; saveFromResponse replaces a host's whole cookie list rather than merging
     * into it.
     */
    public static final Map<String, List<Cookie>> cookieStore = new ConcurrentHashMap<>();
    public static OkHttpClient client;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        CookieJar cookieJar = new CookieJar() {
            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = cookieStore.get(url.host());
                // An empty list tells OkHttp to send no cookies to a host it has not seen yet.
                return cookies == null ? new ArrayList<Cookie>() : cookies;
            }

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                cookieStore.put(url.host(), cookies);
            }
        };
        builder.cookieJar(cookieJar);
        // Connecting fails after 5 seconds; reads and writes each get 20 seconds.
        builder.connectTimeout(5, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        client = builder.build();
    }

    public static JSONObject fetchJson(Context context, Request request) {
        JSONObject json = null;
        try {
            // This is a blocking call, so callers must run it off the main thread.
            Response response = client.newCall(request).execute();
            if (response != null)
                json = new JSONObject(response.body().string());
        } catch (Exception e) {
            if (Looper.myLooper() == Looper.getMainLooper())
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            else {
                // 子线程没有looper：提示交给主线程显示
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        // Null covers network errors, timeouts, and a body that is not a JSON object.
        return json;
    }
}
