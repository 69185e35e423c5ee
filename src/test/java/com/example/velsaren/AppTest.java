package com.example.velsaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.ActivityStack;
import app.util.JsonHttp;
import app.util.Session;
import stubs.server.StubServer;

/** Shared set-up of the app's tests: a fresh stand-in server, helpers to drive screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String PLATE = "CP00000001";
    public static final String PLATE_QR = "CP00000001AB12CD";
    public StubServer server;
    public Application app;
    /** What Android would take for a crash or a frozen screen: uncaught exceptions of any thread, requests sent on the UI thread. */
    public static final List<String> faults = Collections.synchronizedList(new ArrayList<>());
    /** Every request the app sent, as its URL, and the thread that sent the last one to each path. */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, Thread> senders = new ConcurrentHashMap<>();
    /** The tests' own requests go straight to the stand-in servers; the app's go through the watch above. */
    public static OkHttpClient direct;
    static volatile String heldPath;
    static volatile CountDownLatch gate;
    static volatile Thread held;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (!Boolean.getBoolean("stub.external")) server = StubServer.start(8088, 8899);
        ActivityStack.activities.clear();
        faults.clear();
        sent.clear();
        senders.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> faults.add(thread.getName() + ": " + e));
        if (direct == null) {
            direct = JsonHttp.client;
            JsonHttp.client = direct.newBuilder().addInterceptor(chain -> {
                String path = chain.request().url().encodedPath();
                sent.add(chain.request().url().toString());
                senders.put(path, Thread.currentThread());
                if (Looper.myLooper() == Looper.getMainLooper()) faults.add("request on the UI thread: " + path);
                CountDownLatch wait = gate;
                if (wait != null && path.endsWith(heldPath)) {
                    held = Thread.currentThread();
                    try {
                        wait.await();
                    } catch (InterruptedException e) {
                        throw new java.io.InterruptedIOException();
                    }
                }
                return chain.proceed(chain.request());
            }).build();
        }
    }

    @After
    public void stopServer() {
        if (gate != null) gate.countDown(); // a test that failed while holding a request lets it go
        gate = null;
        if (server != null) server.stop();
        assertEquals(List.of(), new ArrayList<>(faults));
    }

    /** Holds the app's next request to the path until release(). */
    public static void hold(String path) {
        heldPath = path;
        held = null;
        gate = new CountDownLatch(1);
    }

    /** Once the held request is sent, lets it go and waits, without running the main looper, for its thread to end. */
    public static void release() throws InterruptedException {
        waitFor(() -> held != null);
        gate.countDown();
        gate = null;
        ended(held);
    }

    /** Waits for the thread that sent the app's last request to the path to end: a worker must not hang. */
    public static void ended(String path) throws InterruptedException {
        ended(senders.get(path));
    }

    static void ended(Thread worker) throws InterruptedException {
        worker.join(15000);
        assertFalse("the worker thread " + worker.getName() + " still runs", worker.isAlive());
    }

    /** Runs the main looper until the condition holds (background threads post their results there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs a user in as LoginActivity does: userInfo saved and the session fields set. */
    public int signIn(String name, String password, String phone) {
        int id = server.addUser(name, password, phone);
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("username", name).putString("password", password).putInt("userId", id).commit();
        Session.userName = name;
        Session.password = password;
        Session.userId = id;
        return id;
    }

    /** Gives the signed-in user measurement times: an order, marked paid by the test's own call. */
    public void buyTimes(String times) throws Exception {
        post("api/pay/aliCreateOrder", "userId", String.valueOf(Session.userId), "totalAmount", "10.00",
                "initiator", Session.userName, "times", times);
        server.markPaid(server.lastOrderId());
    }

    public JSONObject post(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(app.getString(R.string.javaBsUrl) + path).post(form.build()).build();
        try (Response response = direct.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** A 400x400 picture file holding a QR code with the text (or a plain picture when text is null). */
    public static File qrPicture(String text, String name) throws Exception {
        return qrPicture(text, name, 400, 400);
    }

    /** A picture file of the size, a QR code with the text in its middle (or a plain picture when text is null). */
    public static File qrPicture(String text, String name, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        BitMatrix matrix = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                image.setRGB(x, y, matrix != null && matrix.get(x, y) ? 0x000000 : (text == null ? 0x8090A0 + x : 0xFFFFFF));
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Starts the screen that the activity started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
