/*
 * Robolectric tests of the signed-in screens reached from the home and my-info tabs, run against
 * AppTest's test server. They cover top up and its pay sheet, both pay paths, paged pay records,
 * the version screen with its update dialog, and logout. Each test signs in through signedInMain,
 * navigates by clicking real views, and asserts on texts, backgrounds, dialogs, toasts and started
 * intents. hold and release, until and loadMore let a test order the screen's requests against its
 * own taps or leave the main looper paused.
 */
package com.example.crackdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.example.velsaren.AppTest;
import com.example.velsaren.ChartActivity;
import com.example.velsaren.CrackActivity;
import com.example.velsaren.CrackMenuActivity;
import com.example.velsaren.MyProjectActivity;
import com.example.velsaren.PayRecordActivity;
import com.example.velsaren.PrivacyActivity;
import com.example.velsaren.TopUpActivity;
import com.example.velsaren.VersionActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.download.DownloadHelper;
import app.resource.ViewIds;
import app.util.Session;

/** Top up, pay records, version and update, the home and my-info tabs with logout. */
public class TabsPayTest extends AppTest {

    @Test
    public void topUpShowsPackagesMarksChoiceAndOpensPaySheet() throws Exception {
        // The package request is held so that the taps below land before the screen has its data;
        // after release, they must have chosen nothing.
        hold("/api/orderInfo/getPackage");
        MainActivity main = signedInMain();
        buyTimes("7");
        myInfo(main).findViewById(R.id.b_top_up).performClick();
        TopUpActivity top = next(main);
        top.findViewById(R.id.t_package1).performClick(); // before the packages arrived
        top.findViewById(R.id.b_pay).performClick();
        release();
        waitFor(() -> !text(top, R.id.t_package3).isEmpty() && !text(top, R.id.t_remainingTimes).isEmpty());
        assertEquals("7", text(top, R.id.t_remainingTimes));
        assertEquals("1010.00", text(top, R.id.t_package1)); // times and money, as the app joins them
        assertEquals("5045.00", text(top, R.id.t_package2));
        assertEquals("10080.00", text(top, R.id.t_package3));
        top.findViewById(R.id.b_pay).performClick();
        assertNull("nothing chosen: no sheet", ShadowDialog.getLatestDialog());

        top.findViewById(R.id.t_package2).performClick();
        // Choosing a package marks only that one with edit_select while the other two keep
        // edit_drawable, and the pay button shows that package's price.
        assertEquals(R.drawable.edit_drawable, background(top, R.id.t_package1));
        assertEquals(R.drawable.edit_select, background(top, R.id.t_package2));
        assertEquals(R.drawable.edit_drawable, background(top, R.id.t_package3));
        assertEquals("45.00", text(top, R.id.b_pay));

        Dialog sheet = paySheet(top);
        assertTrue(sheet instanceof BottomSheetDialog);
        assertEquals("45.00", ((TextView) sheet.findViewById(R.id.text2)).getText().toString());
        CheckBox ali = sheet.findViewById(R.id.c_ali), vx = sheet.findViewById(R.id.c_vx);
        // The sheet repeats the price and opens with the vx box checked, and the two boxes exclude
        // each other.
        assertTrue(vx.isChecked() && !ali.isChecked());
        ali.performClick();
        assertTrue(ali.isChecked() && !vx.isChecked());
        vx.performClick();
        assertTrue(vx.isChecked() && !ali.isChecked());

        top.findViewById(R.id.t_sdk_version).performClick();
        assertEquals("支付宝 SDK 版本: " + PayTask.VERSION, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void alipayUnpaidAlertsThenPaidShowsNewTimes() throws Exception {
        TopUpActivity top = topUp(signedInMain(), null);
        top.findViewById(R.id.t_package1).performClick();
        payWith(top, R.id.c_ali);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("支付失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // An unpaid result shows the failure alert and still leaves an order on the server, while
        // the remaining times stay at 0.
        String unpaid = server.lastOrderId();
        assertTrue(unpaid != null);
        assertEquals("0", text(top, R.id.t_remainingTimes));

        // The paid flag is static PayTask state, so it is cleared in finally even when an
        // assertion fails, and later tests see the unpaid default.
        PayTask.setPaidForTest(true);
        try {
            top.findViewById(R.id.t_package3).performClick();
            payWith(top, R.id.c_ali);
            // the main looper stays paused, so the app reads the times only after the order is paid
            until(() -> !unpaid.equals(server.lastOrderId()));
            // The new order is marked paid directly on the server, after which the success toast
            // and a count of 100 follow.
            server.markPaid(server.lastOrderId());
            waitForToast("支付成功");
            waitFor(() -> "100".equals(text(top, R.id.t_remainingTimes)));
        } finally {
            PayTask.setPaidForTest(false);
        }
    }

    @Test
    public void wechatPayHandsTheOrderToWechatAndCloses() throws Exception {
        TopUpActivity top = topUp(signedInMain(), null);
        top.findViewById(R.id.t_package1).performClick();
        payWith(top, R.id.c_vx);
        waitFor(top::isFinishing);
        PayReq request = (PayReq) WXAPIFactory.lastRequest;
        // The request handed on carries a prepayId built from "wx" plus the server's order id, and
        // a fixed package value.
        assertEquals("wx" + server.lastOrderId(), request.prepayId);
        assertEquals("Sign=WXPay", request.packageValue);

        // server down: each pay worker ends after fetchJson's toast, and nothing is handed on
        TopUpActivity offline = topUp(signedInMain(), null);
        offline.findViewById(R.id.t_package1).performClick();
        server.stop();
        // Clearing senders first means the wait below sees only the two pay requests made after
        // the server stopped.
        senders.clear();
        payWith(offline, R.id.c_ali);
        payWith(offline, R.id.c_vx);
        waitFor(() -> senders.containsKey("/api/pay/aliCreateOrder") && senders.containsKey("/api/pay/vxCreateOrder"));
        ended("/api/pay/aliCreateOrder");
        ended("/api/pay/vxCreateOrder");
        shadowOf(Looper.getMainLooper()).idle(); // the posted toasts run
        assertFalse(offline.isFinishing());
        // The last request is still the earlier object, so nothing new was handed on, and no alert
        // appeared.
        assertTrue(WXAPIFactory.lastRequest == request);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void payRecordsPageLoadMoreAndFailure() throws Exception {
        MainActivity main = signedInMain();
        // Twelve purchases are made with counts 1 to 12. The first page holds 10 rows, newest
        // first, so row 0 shows 12, and after loading more, row 11 shows 1.
        for (int i = 1; i <= 12; i++) buyTimes(String.valueOf(i));
        TopUpActivity top = topUp(main, null);
        top.findViewById(R.id.t_pay_record).performClick();
        PayRecordActivity records = next(top);
        waitFor(() -> records.adapter != null);
        assertEquals(10, records.adapter.getItemCount());
        View first = row(records.recyclerView, 0);
        assertEquals("wang", text(first, R.id.t_name));
        assertEquals("10.00", text(first, R.id.t_money));
        assertTrue(text(first, R.id.t_time).matches("\\d{4}-\\d\\d-\\d\\d.*"));
        assertEquals("12", text(first, R.id.t_num));

        loadMore(records);
        waitFor(() -> records.adapter.getItemCount() == 12);
        assertEquals("1", text(row(records.recyclerView, 11), R.id.t_num));

        Session.userId = 9999; // a user the backend does not know: code != 200
        loadMore(records);
        waitForToast("数据获取失败");
        assertEquals(12, records.adapter.getItemCount());
        // Clearing toasts stops the earlier failure text from satisfying the next wait.
        ShadowToast.reset();
        PayRecordActivity failed = Robolectric.buildActivity(PayRecordActivity.class).setup().get();
        waitForToast("数据获取失败"); // the first page failing: toasted, the list still built, the worker ended
        waitFor(() -> failed.adapter != null);
        ended("/api/orderInfo/get");

        // Loading more before the first page arrives must not stop the list from being built once
        // the held request is released.
        hold("/api/orderInfo/get");
        PayRecordActivity early = Robolectric.buildActivity(PayRecordActivity.class).setup().get();
        loadMore(early); // pulled up before the first page arrived
        release();
        waitFor(() -> early.adapter != null);

        ShadowToast.reset();
        server.stop(); // no reply at all
        PayRecordActivity offline = Robolectric.buildActivity(PayRecordActivity.class).setup().get();
        waitForToast("数据获取失败");
        waitFor(() -> offline.adapter != null);
        ended("/api/orderInfo/get");
    }

    @Test
    public void versionShowsNameAndForcedUpdateDownloadsOrCloses() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        VersionActivity version = versionScreen();
        assertEquals("1.0.0", text(version, R.id.t_version));

        // The dialog names the server's latest version. Its confirm button queues one
        // DownloadManager request for the server's apk, saved as demo.apk, and leaves the screen
        // open.
        Dialog dialog = updateDialog(version);
        assertEquals("发现新版本 1.1.0", ((TextView) dialog.findViewById(ViewIds.dialog_confirm_title)).getText().toString());
        dialog.findViewById(ViewIds.dialog_confirm_sure).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(DownloadHelper.downloadId);
        assertEquals("http://127.0.0.1:8088/download/app.apk", shadowOf(request).getUri().toString());
        assertEquals("demo.apk", shadowOf(request).getDestination().getLastPathSegment());
        assertFalse(version.isFinishing());

        // A fresh dialog is opened; because the update is forced, cancelling finishes the version
        // screen.
        updateDialog(version).findViewById(ViewIds.dialog_confirm_cancle).performClick();
        assertTrue("forced update: cancel closes the screen", version.isFinishing());
    }

    @Test
    public void versionUpToDateAndPolicyLinks() {
        // With the server's latest version equal to the installed 1.0.0, checking only toasts and
        // opens no dialog. The two policy links start PrivacyActivity with type "0" and "1".
        server.setLatestVersion(1, "1.0.0");
        VersionActivity version = versionScreen();
        version.findViewById(R.id.t_update).performClick();
        waitForToast("当前已是最新版本");
        assertNull(ShadowDialog.getLatestDialog());
        version.findViewById(R.id.yinsi).performClick();
        assertEquals("0", started(version, PrivacyActivity.class).getStringExtra("type"));
        version.findViewById(R.id.yhxy).performClick();
        assertEquals("1", started(version, PrivacyActivity.class).getStringExtra("type"));
    }

    @Test
    public void homeTabOpensEachScreen() {
        MainActivity main = signedInMain();
        View home = main.homeFragment.getView();
        home.findViewById(R.id.b_chart).performClick();
        // Without a stored plateId, the chart button only toasts and starts nothing; once
        // CrackResultInfo holds one, the button passes it on in the intent.
        assertEquals("暂无测量记录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        app.getSharedPreferences("CrackResultInfo", Context.MODE_PRIVATE).edit().putString("plateId", PLATE).commit();
        home.findViewById(R.id.b_crack_menu).performClick();
        started(main, CrackMenuActivity.class);
        home.findViewById(R.id.b_crack).performClick();
        started(main, CrackActivity.class);
        home.findViewById(R.id.b_my_project).performClick();
        started(main, MyProjectActivity.class);
        home.findViewById(R.id.b_chart).performClick();
        assertEquals(PLATE, started(main, ChartActivity.class).getStringExtra("plateId"));
    }

    @Test
    public void myInfoShowsUserAndLogoutGoesToLogin() throws Exception {
        MainActivity main = signedInMain();
        View info = myInfo(main);
        assertEquals("wang", text(info, R.id.t_username));
        TopUpActivity top = topUp(main, null);
        // Logout empties userInfo, finishes both the main screen and the open top-up screen, and
        // starts login; a later start then goes straight to login.
        info.findViewById(R.id.b_logout).performClick();
        assertTrue(app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(main.isFinishing() && top.isFinishing());
        started(main, LoginActivity.class);

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(again::isFinishing);
        started(again, LoginActivity.class);
    }

    // ---- helpers ----

    MainActivity signedInMain() {
        // Signs in as wang before main starts, so main opens the home tabs; the pay-record rows
        // later show that name.
        signIn("wang", "pw1", "13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.navView != null);
        return main;
    }

    static View myInfo(MainActivity main) {
        // Switching tabs and idling gives the my-info fragment its view before it is returned.
        main.navView.setSelectedItemId(R.id.navigation_myInfo);
        shadowOf(Looper.getMainLooper()).idle();
        return main.myInfoFragment.getView();
    }

    /** Opens top up from my info (after buying the given times, if any) and waits for what it loads. */
    TopUpActivity topUp(MainActivity main, String times) throws Exception {
        if (times != null) buyTimes(times);
        myInfo(main).findViewById(R.id.b_top_up).performClick();
        TopUpActivity top = next(main);
        // Returns only when the third package and the remaining times are filled in, so both
        // requests have been answered.
        waitFor(() -> !text(top, R.id.t_package3).isEmpty() && !text(top, R.id.t_remainingTimes).isEmpty());
        return top;
    }

    static Dialog paySheet(TopUpActivity top) {
        top.findViewById(R.id.b_pay).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    static void payWith(TopUpActivity top, int box) {
        Dialog sheet = paySheet(top);
        sheet.findViewById(box).performClick();
        sheet.findViewById(R.id.b_pay).performClick();
        // Paying closes the sheet at once, before any request result arrives.
        assertFalse(sheet.isShowing());
    }

    VersionActivity versionScreen() {
        MainActivity main = signedInMain();
        myInfo(main).findViewById(R.id.b_version).performClick();
        return next(main);
    }

    static Dialog updateDialog(VersionActivity version) {
        // The previous latest dialog is remembered so that a second opening can be told apart from
        // the first.
        Dialog before = ShadowDialog.getLatestDialog();
        version.findViewById(R.id.t_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Calls the list's load-more listener as SmartRefreshLayout does on a pull-up. */
    static void loadMore(PayRecordActivity records) throws Exception {
        // No pull-up gesture is made, so the listener is read by reflection from
        // SmartRefreshLayout's private mLoadMoreListener field; idling then runs what the listener
        // posts.
        Field field = SmartRefreshLayout.class.getDeclaredField("mLoadMoreListener");
        field.setAccessible(true);
        ((OnLoadMoreListener) field.get(records.refreshLayout)).onLoadMore((RefreshLayout) records.refreshLayout);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(RecyclerView list, int position) {
        // The list is laid out 480 wide and 20000 tall so that every row up to the requested
        // position gets a view holder; findViewHolderForAdapterPosition returns null for rows not
        // laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static Intent started(android.app.Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // screen started, in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static int background(android.app.Activity activity, int id) {
        // Compares the drawable by the resource id Robolectric recorded for it.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for a background thread without running the main looper (its messages stay queued). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms and fails by assertion once 15 seconds have passed.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
