package com.example.velsaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.crackdetection.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Measuring from the menu, the result screen, the older measuring screen. */
public class MeasureTest extends AppTest {

    // ---- CrackMenuActivity ----

    @Test
    public void menuAlbumNewPlateBindsThenShowsResult() throws Exception {
        // A fresh user with one project P1 and ten paid times, so the new plate can be bound and
        // measured.
        int id = signIn("wang", "pw1", "13800000001");
        post("api/project/add", "userId", String.valueOf(id), "projectName", "P1");
        buyTimes("10");
        CrackMenuActivity menu = open(R.id.b_crack_menu);
        File picture = qrPicture(PLATE_QR, "plate1.jpg");
        // Holding the project list keeps the bind sheet open without data, so
        // confirmBeforeTheProjectsArrive can press confirm too early.
        hold("/api/project/getProjects");
        // A Downloads document URI is used instead of a file URI, so the path must be taken from
        // its "raw:" document id.
        pickFromAlbum(menu, menu.cardAlbum, downloads(picture));
        confirmBeforeTheProjectsArrive();

        Dialog sheet = bindSheet(() -> menu.projectAdapter);
        Spinner spinner = sheet.findViewById(R.id.s_project);
        // The user's only project is the spinner's only entry.
        assertEquals(1, spinner.getCount());
        assertEquals("P1", spinner.getItemAtPosition(0));
        bind(sheet, spinner);
        waitForToast("绑定成功");
        assertFalse(sheet.isShowing());

        Intent shown = waitForStarted(menu);
        assertEquals(CrackResultShowActivity.class.getName(), shown.getComponent().getClassName());
        // The loading dialog carried the measuring label and is closed once the result screen
        // starts.
        assertEquals("测量中…", ((TextView) menu.loadingDialog.dialog.findViewById(R.id.t_label)).getText().toString());
        assertFalse(menu.loadingDialog.dialog.isShowing());
        // Project and measure point joined as "P1 / point", the point being the text that bind()
        // typed.
        assertEquals("P1 / point", shown.getStringExtra("plateInfo"));
        // Elapsed time with two decimals and a trailing s, for example 1.23s.
        assertTrue(shown.getStringExtra("time").matches("\\d+\\.\\d{2}s"));
        assertEquals(picture.getPath(), shown.getStringExtra("path"));
        // way is 2 for a picture from the album and 1 for a camera photo, as asserted in the next
        // test.
        assertEquals(2, shown.getIntExtra("way", 0));
        assertTrue(new JSONObject(shown.getStringExtra("data")).has("centerDistance"));
        // The stored plate id is PLATE, the scanned text CP00000001AB12CD less its last six
        // characters.
        assertEquals(PLATE, app.getSharedPreferences("CrackResultInfo", 0).getString("plateId", ""));
        credentialsStayOutOfUrls();
    }

    @Test
    public void menuCameraNeedsTimesThenAlbumOffersPhones() throws Exception {
        int id = signIn("zhao", "pw2", "13800000002");
        // The plate is bound beforehand, so no bind sheet should appear.
        bindPlate(id, PLATE, "P1", "point");
        CrackMenuActivity menu = open(R.id.b_crack_menu);

        // The camera photo is refused with a toast because the user has bought no times yet.
        takePhoto(menu, qrPicture(PLATE_QR, "cam.jpg"));
        waitForToast("暂无剩余次数，请充值后使用");

        buyTimes("10");
        takePhoto(menu, qrPicture(PLATE_QR, "cam.jpg"));
        Intent shown = waitForStarted(menu);
        assertEquals(1, shown.getIntExtra("way", 0));
        assertEquals("P1 / point", shown.getStringExtra("plateInfo"));
        // After a camera measurement the server lists the device's model as one of the user's
        // phones.
        assertEquals("[\"" + Build.MODEL + "\"]", phonesOf(id));

        pickFromAlbum(menu, menu.cardAlbum, qrPicture(PLATE_QR, "album.jpg"));
        // The album path offers a phone sheet: a fixed first row for this device, then each
        // recorded model.
        RecyclerView rows = phoneSheet(() -> menu.phoneAdapter);
        assertEquals("本机", rowText(rows, 0));
        assertEquals(Build.MODEL, rowText(rows, 1));
        // Choosing the recorded model measures with way 2 and keeps that model on the menu.
        rows.getChildAt(1).findViewById(R.id.t_measure_point).performClick();
        assertEquals(2, waitForStarted(menu).getIntExtra("way", 0));
        assertEquals(Build.MODEL, menu.phoneModel);
    }

    @Test
    public void menuRejectsPicturesItCannotMeasure() throws Exception {
        int id = signIn("sun", "pw3", "13800000003");
        int other = server.addUser("li", "pw4", "13800000004");
        // The plate belongs to another user, which must produce a different toast than an unknown
        // plate.
        bindPlate(other, "CP00000002", "Q", "m1");
        buyTimes("10");
        CrackMenuActivity menu = open(R.id.b_crack_menu);

        // The first album use goes through the permission request, after which the plain picks
        // below run granted.
        albumOnceGranted(menu, menu.cardAlbum);
        pickFromAlbum(menu, menu.cardAlbum, qrPicture("CP99999999ZZ99ZZ", "unknown.jpg"));
        waitForToast("无该测量板信息");
        pickFromAlbum(menu, menu.cardAlbum, qrPicture("CP00000002EF34GH", "other.jpg"));
        waitForToast("该账号无此测量版");
        pickFromAlbum(menu, menu.cardAlbum, qrPicture(null, "plain.jpg"));
        waitForToast("未检测到二维码");
        // Text shorter than a full plate code is rejected as an unauthenticated code.
        pickFromAlbum(menu, menu.cardAlbum, qrPicture("SHORT123", "short.jpg"));
        waitForToast("未认证的二维码");
        pickFromAlbum(menu, menu.cardAlbum, document("com.example.cloud.documents", "picture:7"));
        assertEquals("another provider's picture: no path, not the last picture again", "请选择上传图片", ShadowToast.getTextOfLatestToast());
        // A content URI that nothing can open is treated like a picture without a path.
        pickFromAlbum(menu, menu.cardAlbum, Uri.parse("content://nowhere/picture/1"));
        assertEquals("请选择上传图片", ShadowToast.getTextOfLatestToast());

        // a new plate while the user has no project: the sheet offers none and binding asks for one
        pickFromAlbum(menu, menu.cardAlbum, qrPicture(PLATE_QR, "new.jpg"));
        Dialog sheet = bindSheet(() -> menu.projectAdapter);
        Spinner spinner = sheet.findViewById(R.id.s_project);
        // With no project the spinner holds only a placeholder entry.
        assertEquals("暂无工程", spinner.getItemAtPosition(0));
        bind(sheet, spinner);
        // Binding against the placeholder asks for a new project and leaves the sheet open.
        waitForToast("请新建工程");
        assertTrue(sheet.isShowing());
        // No measurement ran, so the ten bought times are all left.
        assertEquals("10", post("api/user/getTimes", "userId", String.valueOf(id)).getString("data"));

        // The record card opens the list of past results.
        menu.cardRecord.performClick();
        assertEquals(CrackResultActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- CrackResultShowActivity ----

    @Test
    public void resultScreenCorrectsAndContinues() throws Exception {
        int id = signIn("zhou", "pw5", "13800000005");
        bindPlate(id, PLATE, "P1", "point");
        buyTimes("10");
        CrackMenuActivity menu = open(R.id.b_crack_menu);
        pickFromAlbum(menu, menu.cardAlbum, qrPicture(PLATE_QR, "first.jpg"));
        // Row 0 is this device, so the measurement runs without choosing a recorded model.
        phoneSheet(() -> menu.phoneAdapter).getChildAt(0).findViewById(R.id.t_measure_point).performClick();
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        // next() builds and sets up the screen from the intent the menu started.
        CrackResultShowActivity show = next(menu);

        JSONObject data = new JSONObject(show.getIntent().getStringExtra("data"));
        String center = String.format("%.2f", data.getDouble("centerDistance"));
        assertEquals(center + " mm", text(show, R.id.centerDistanceTv));
        // The first result has a zero centre difference and total difference; the row and column
        // values are shown as the data gave them.
        assertEquals("0.00 mm", text(show, R.id.centerDistanceDiffTv));
        assertEquals(String.format("%.2f mm", data.getDouble("row")), text(show, R.id.rowDistanceDiffTv));
        assertEquals(String.format("%.2f mm", data.getDouble("col")), text(show, R.id.colDistanceDiffTv));
        assertEquals("0.00 mm", text(show, R.id.totalDiff));
        assertEquals("P1 / point", text(show, R.id.t_prj_mea));
        assertTrue(text(show, R.id.measureTimeTv).endsWith("s"));
        // The shown picture keeps the 400 pixel width of the fixture.
        assertEquals(400, show.imageView.getDrawable().getIntrinsicWidth());

        show.modifyButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.correctEt);
        // The dialog opens with the centre distance exactly as the data's string held it.
        assertEquals(data.getString("centerDistance"), input.getText().toString());
        input.setText("12.34");
        // Each step button moves the value by 0.01: 12.34 up to 12.35, then twice down to 12.33.
        dialog.findViewById(R.id.btnIncrease).performClick();
        assertEquals("12.35", input.getText().toString());
        dialog.findViewById(R.id.btnDecrease).performClick();
        dialog.findViewById(R.id.btnDecrease).performClick();
        assertEquals("12.33", input.getText().toString());
        // A third decimal is refused, so the value stays at two decimals.
        input.append("1");
        assertEquals("12.33", input.getText().toString());
        input.setText("");
        dialog.findViewById(R.id.b_confirm).performClick(); // nothing to submit: the dialog stays
        assertTrue(dialog.isShowing());
        // A valid value submitted updates the screen's text, closes the dialog and sets the
        // screen's centreDistance field.
        input.setText("12.35");
        dialog.findViewById(R.id.b_confirm).performClick();
        waitFor(() -> text(show, R.id.centerDistanceTv).equals("12.35 mm"));
        waitFor(() -> !dialog.isShowing());
        assertEquals("12.35", show.centerDistance);

        // Continuing needs the album as well, so its permission flow is checked on this button
        // first.
        albumOnceGranted(show, show.continueButton);
        pickFromAlbum(show, show.continueButton, qrPicture(PLATE_QR, "second.jpg"));
        phoneSheet(() -> show.phoneAdapter).getChildAt(0).findViewById(R.id.t_measure_point).performClick();
        // Continuing starts a new result screen with way 2 and finishes the current one.
        Intent again = waitForStarted(show);
        waitFor(show::isFinishing);
        assertEquals(CrackResultShowActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(2, again.getIntExtra("way", 0));
        assertTrue(new JSONObject(again.getStringExtra("data")).has("centerDistance"));

        // continue with a new plate, its picture in Downloads: bind it, then its result
        CrackResultShowActivity next = Robolectric.buildActivity(CrackResultShowActivity.class, again).setup().get();
        hold("/api/project/getProjects");
        // CP00000002 is not yet bound, so the bind sheet appears on this screen too.
        pickFromAlbum(next, next.continueButton, downloads(qrPicture("CP00000002EF34GH", "third.jpg")));
        confirmBeforeTheProjectsArrive();
        Dialog sheet = bindSheet(() -> next.projectAdapter);
        bind(sheet, sheet.findViewById(R.id.s_project));
        waitForToast("绑定成功");
        Intent third = waitForStarted(next);
        // The single project P1 and the point typed by bind() give the same label again.
        assertEquals("P1 / point", third.getStringExtra("plateInfo"));
        assertTrue(new JSONObject(third.getStringExtra("data")).has("centerDistance"));
        credentialsStayOutOfUrls();
    }

    // ---- CrackActivity ----

    @Test
    public void crackScreenPopupNoTimesAndRecords() throws Exception {
        signIn("wu", "pw6", "13800000006");
        CrackActivity crack = open(R.id.b_crack);
        // Tapping the picture opens the popup and dims the window to 0.4; cancelling closes it and
        // restores 1.0.
        crack.imageView.performClick();
        assertTrue(crack.popupWindow.isShowing());
        assertEquals(0.4f, crack.getWindow().getAttributes().alpha, 0.001f);
        crack.popupWindow.cancelButton.performClick();
        assertFalse(crack.popupWindow.isShowing());
        assertEquals(1.0f, crack.getWindow().getAttributes().alpha, 0.001f);

        crack.imageView.performClick();
        // The popup's photo button goes through the permission request once.
        albumOnceGranted(crack, crack.popupWindow.photoButton);

        pickInCrack(crack, qrPicture(PLATE_QR, "p.jpg"));
        // With no times the picture is refused and the progress bar is hidden again.
        waitForToast("无检测次数，请充值");
        assertEquals(View.GONE, crack.progressBar.getVisibility());

        crack.crackRecordView.performClick();
        assertEquals(CrackResultActivity.class.getName(),
                shadowOf(crack).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void crackScreenBindsNewPlateThenMeasuresBoundOne() throws Exception {
        int id = signIn("zheng", "pw7", "13800000007");
        post("api/project/add", "userId", String.valueOf(id), "projectName", "P1");
        buyTimes("10");
        CrackActivity crack = open(R.id.b_crack);
        // The result area stays hidden until a first measurement succeeds.
        assertEquals(View.GONE, crack.contentLayout.getVisibility());

        hold("/api/project/getProjects");
        // A 3200x2400 picture checks that a large photo can still be decoded and measured.
        pickInCrack(crack, qrPicture(PLATE_QR, "one.jpg", 3200, 2400)); // a phone-size photo
        // The progress bar shows while the project list is held.
        waitFor(() -> crack.progressBar.getVisibility() == View.VISIBLE);
        confirmBeforeTheProjectsArrive();
        Dialog sheet = bindSheet(() -> crack.arrayAdapter);
        bind(sheet, sheet.findViewById(R.id.s_project));
        waitForToast("绑定成功");
        waitFor(() -> crack.contentLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, crack.progressBar.getVisibility());
        assertEquals("P1 / point", crack.projectMeasureView.getText().toString());
        // The first measurement of a plate has no earlier one to differ from, so the total
        // difference is 0.0.
        assertEquals("0.0", crack.totalDiffView.getText().toString());

        String first = crack.centerDistanceView.getText().toString();
        // The upload is held: the result area hides while the measurement is pending.
        hold("/ReceiveCrackImageHandler.ashx");
        pickInCrack(crack, downloads(qrPicture(PLATE_QR, "two.jpg")));
        waitFor(() -> crack.contentLayout.getVisibility() == View.GONE);
        // release() waits for the worker thread to end without running the main looper, so the
        // screen must still show the old value.
        release();
        assertEquals("the measuring thread leaves the screen to the UI thread", first, crack.centerDistanceView.getText().toString());
        // Once the looper runs, the posted result shows a new centre distance.
        waitFor(() -> crack.contentLayout.getVisibility() == View.VISIBLE);
        assertNotEquals(first, crack.centerDistanceView.getText().toString());
        // A plate already bound opens no second bind sheet.
        assertTrue(sheet == ShadowDialog.getLatestDialog());
        // Two measurements used two of the ten times, leaving 8.
        assertEquals("8", post("api/user/getTimes", "userId", String.valueOf(id)).getString("data"));
        credentialsStayOutOfUrls();
    }

    // ---- helpers ----

    /** The bind sheet is up while its project list is held: confirm does nothing yet; then the list is let go. */
    public static void confirmBeforeTheProjectsArrive() throws InterruptedException {
        // The sheet is open but its list is held, so this confirm click must not bind anything.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.b_confirm).performClick();
        release();
    }

    /** The uploads carry the account in their form body, never in the URL. */
    public static void credentialsStayOutOfUrls() {
        List<String> uploads = new ArrayList<>();
        // Only the image upload URLs are checked, and at least one must have been sent.
        for (String url : sent) if (url.contains("ReceiveCrackImageHandler")) uploads.add(url);
        assertFalse(uploads.isEmpty());
        for (String url : uploads) assertFalse(url, url.contains("username=") || url.contains("password="));
    }

    /** A document of a documents provider (registered here) as the system picker hands it back. */
    public Uri document(String authority, String documentId) {
        // The authority is registered as a documents provider, so the framework takes the URI for
        // a document URI.
        ResolveInfo info = new ResolveInfo();
        info.providerInfo = new ProviderInfo();
        info.providerInfo.authority = authority;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
        return DocumentsContract.buildDocumentUri(authority, documentId);
    }

    /** A picture picked from Downloads: its document id is "raw:" and the file's path. */
    public Uri downloads(File picture) {
        // For example a file /x/a.jpg gives the document id raw:/x/a.jpg.
        return document("com.android.providers.downloads.documents", "raw:" + picture.getPath());
    }

    /** Signs-in home tab -> the button's screen. */
    public <T extends Activity> T open(int buttonId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home fragment's buttons exist only once MainActivity has set up its navigation.
        waitFor(() -> main.navView != null);
        main.homeFragment.getView().findViewById(buttonId).performClick();
        return next(main);
    }

    public void bindPlate(int userId, String plate, String project, String point) throws Exception {
        // The project and the plate's binding are created directly on the server, not through a
        // screen.
        post("api/project/add", "userId", String.valueOf(userId), "projectName", project);
        post("api/crackMeasure/add", "plateId", plate, "userId", String.valueOf(userId), "projectName", project,
                "measurePoint", point, "address", "here");
    }

    public String phonesOf(int userId) throws Exception {
        // The user's recorded phone models as JSON array text.
        return post("api/crackResult/getPhone", "userId", String.valueOf(userId)).getJSONArray("data").toString();
    }

    /** The album chosen without the storage permission opens once it is granted. */
    public void albumOnceGranted(Activity activity, View button) {
        // Denied storage first: the click must ask for the permission, with request code 1, before
        // any picker opens.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button.performClick();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("not yet the album", "android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant result is delivered by hand, as the system would after the dialog, and only
        // then does the album open.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("granted: the album opens", Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    public void pickFromAlbum(Activity activity, View button, File picture) {
        pickFromAlbum(activity, button, Uri.fromFile(picture));
    }

    public void pickFromAlbum(Activity activity, View button, Uri picture) {
        // Granted in advance, so the click opens the document picker straight away.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button.performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, sent.getAction());
        // The picked URI comes back as the picker's result, in the data of an OK intent.
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    public void pickInCrack(CrackActivity crack, File picture) {
        pickInCrack(crack, Uri.fromFile(picture));
    }

    public void pickInCrack(CrackActivity crack, Uri picture) {
        // The photo button lives in the popup, so the popup must be opened first.
        crack.imageView.performClick();
        pickFromAlbum(crack, crack.popupWindow.photoButton, picture);
    }

    public void takePhoto(CrackMenuActivity menu, File picture) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        menu.cardPhoto.performClick();
        Intent sent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, sent.getAction());
        // The camera is asked to write into the screen's own photoUri.
        assertEquals(menu.photoUri, sent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The photo is copied to photoPath, as the camera would write it, and the result carries
        // no data since the picture is already at its output.
        Files.copy(picture.toPath(), new File(menu.photoPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(menu).receiveResult(sent, Activity.RESULT_OK, null);
    }

    /** The bind sheet once its project list arrived. */
    public Dialog bindSheet(java.util.function.Supplier<Object> adapter) {
        // The adapter exists only once the project list has arrived.
        waitFor(() -> adapter.get() != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    public void bind(Dialog sheet, Spinner spinner) {
        spinner.setSelection(0);
        // Running the looper lets the spinner's selection reach its listener before confirm is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) sheet.findViewById(R.id.e_measure_point)).setText("point");
        ((EditText) sheet.findViewById(R.id.e_address)).setText("site A");
        sheet.findViewById(R.id.b_confirm).performClick();
    }

    /** The phone sheet's list once the models arrived, laid out. */
    public RecyclerView phoneSheet(java.util.function.Supplier<Object> adapter) {
        waitFor(() -> adapter.get() != null);
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.rv_phone);
        // Measuring and laying the list out at 480 pixels wide and up to 800 high makes the
        // RecyclerView create its rows, so getChildAt finds them.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        return rows;
    }

    public static String rowText(RecyclerView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.t_measure_point)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static Intent waitForStarted(Activity activity) {
        // Background threads start the screen through the main looper, so the wait runs it until a
        // start shows up.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        shadowOf(Looper.getMainLooper()).idle(); // what the thread posted before starting the screen
        return shadowOf(activity).getNextStartedActivity();
    }
}
