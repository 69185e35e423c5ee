package app.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import f.j.b.d_2;

import g.c0;
import g.e0;
import g.i0;
import g.n;
import g.p;
import g.y;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class JsonHttp {
    public static final HashMap<String, List<n>> cookieStore = new HashMap<>();
    public static c0 client;

    static {
        c0.a_2 builder = new c0.a_2();
        p cookieJar = new p() {
            @Override
            public List<n> a(y url) {
                List<n> cookies = cookieStore.get(url.e);
                return cookies == null ? new ArrayList<n>() : cookies;
            }

            @Override
            public void a(y url, List<n> cookies) {
                cookieStore.put(url.e, cookies);
            }
        };
        d_2.b(cookieJar, "cookieJar");
        builder.j = cookieJar;
        TimeUnit unit = TimeUnit.SECONDS;
        d_2.b(unit, "unit");
        builder.r = g.n0.c_2.a("timeout", 5, unit);
        unit = TimeUnit.SECONDS;
        d_2.b(unit, "unit");
        builder.s_2= g.n0.c_2.a("timeout", 20, unit);
        unit = TimeUnit.SECONDS;
        d_2.b(unit, "unit");
        builder.t_2 = g.n0.c_2.a("timeout", 20, unit);
        client = new c0(builder);
    }

    public static JSONObject fetchJson(Context context, e0 request) {
        JSONObject json = null;
        try {
            i0 executed = client.a(request).k();
            if (executed != null)
                json = new JSONObject(executed.h.i());
        } catch (Exception e) {
            if (Looper.myLooper() == Looper.getMainLooper())
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            else {
                Looper.prepare(); // 创建looper对象，创建MessageQueue对象
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }
        return json;
    }
}
