/*
 * Sets up data through the app's HTTP endpoints, then drives the records list, the chart screen
 * and the project tree, checking what each screen shows against the measurement replies. measured
 * creates a user with two projects and one plate bound to a measure point, uploads a series of
 * pictures, and can save that plate as the current selection. The tests open screens through the
 * home fragment and next, wait for asynchronous loads with waitFor, and compare rows and chart
 * points with the replies. row, text, ys, values and fmt turn views and replies into comparable
 * strings and float lists. userId is shared state: measured sets it and later posts in the same
 * test reuse it.
 */
package com.example.velsaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.crackdetection.MainActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Records (CrackResultActivity), charts (ChartActivity), my projects (MyProjectActivity). */
public class RecordsTest extends AppTest {
    /**
     * Set by measured from signIn; later posts read it, so measured must run first in each test.
     */
    int userId;

    /** li owns 工程A (PLATE bound as 测点1) and 工程B, and has n measurements of PLATE; replies oldest first. */
    List<JSONObject> measured(int n, boolean saved) throws Exception {
        userId = signIn("li", "pw1", "13800000001");
        buyTimes("50");
        post("api/project/add", "userId", "" + userId, "projectName", "工程A");
        post("api/project/add", "userId", "" + userId, "projectName", "工程B");
        post("api/crackMeasure/add", "plateId", PLATE, "userId", "" + userId, "projectName", "工程A",
                "measurePoint", "测点1", "address", "桥");
        List<JSONObject> replies = new ArrayList<>();
        // The bytes differ with k, so each upload is a different picture. Replies are kept in
        // upload order: index 0 is the oldest and the last index the newest.
        for (int k = 0; k < n; k++) replies.add(upload(PLATE, "AB12CD", ("picture " + k).getBytes()));
        // With saved true, the records and chart screens open on PLATE as 工程A/测点1. Without it they
        // open with nothing chosen, as selectSheetChoosesProjectThenPointAndReloads checks with
        // zero rows.
        if (saved) app.getSharedPreferences("CrackResultInfo", 0).edit().putString("plateId", PLATE)
                .putString("projectName", "工程A").putString("measurePointName", "测点1").commit();
        return replies;
    }

    /** Sends a picture of the plate to the image server as CrackMenuActivity does; the measured record. */
    JSONObject upload(String plate, String code, byte[] picture) throws Exception {
        String url = app.getString(R.string.imageBsUrl) + "ReceiveCrackImageHandler.ashx?fname=p.jpg&username=li&plateId="
                + plate + "&randomCode=" + code + "&phoneModel=Pixel&password=pw1";
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "p.jpg", RequestBody.create(picture, MediaType.parse("image/*"))).build();
        // try-with-resources closes the response once its body has been read.
        try (Response r = direct.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            // The reply's list field holds JSON as a string, so it is parsed a second time to get
            // the record.
            return new JSONObject(new JSONObject(r.body().string()).getString("list"));
        }
    }

    MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // open clicks inside the fragment's view, so home waits until both the fragment and its
        // view exist.
        waitFor(() -> main.homeFragment != null && main.homeFragment.getView() != null);
        return main;
    }

    <T extends Activity> T open(MainActivity main, int button) {
        main.homeFragment.getView().findViewById(button).performClick();
        return next(main);
    }

    CrackResultActivity records() {
        // Records are reached the way a user reaches them: first the crack menu, then its record
        // card.
        CrackMenuActivity menu = open(home(), com.example.crackdetection.R.id.b_crack_menu);
        menu.findViewById(R.id.cv_record).performClick();
        return next(menu);
    }

    static View row(RecyclerView list, int position) {
        // Measuring and laying out the list at 480 by 20000 pixels gives every row used here a
        // view holder. A row outside the laid-out area would have none, so
        // findViewHolderForAdapterPosition would return null.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int count(RecyclerView list) {
        // A list with no adapter yet counts as -1, so a wait for 0 rows cannot pass before the
        // screen has set its adapter.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static List<Float> ys(LineChart chart) {
        List<Float> ys = new ArrayList<>();
        // Only the first data set's y values are read, in entry order.
        for (Entry e : chart.getData().getDataSets().get(0).getEntries()) ys.add(e.getY());
        return ys;
    }

    static List<Float> values(List<JSONObject> replies, String key, int last) throws Exception {
        List<Float> values = new ArrayList<>();
        // Keeps the last `last` replies in order, and Math.max clamps the start. With 12 replies,
        // last 10 gives indices 2 to 11 and last 20 gives all 12.
        for (JSONObject r : replies.subList(Math.max(0, replies.size() - last), replies.size()))
            values.add((float) r.getDouble(key));
        return values;
    }

    static String fmt(JSONObject reply, String key) throws Exception {
        // Uses two decimals with Locale.ROOT, so the separator is a dot whatever the default
        // locale; for example, 3.146 becomes "3.15".
        return String.format(Locale.ROOT, "%.2f", reply.getDouble(key));
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Searches depth first in child order. The first match wins, and null means no view of
        // that type is at or below root.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void recordsListPagesAndChartOfTheSavedPlate() throws Exception {
        List<JSONObject> replies = measured(12, true);
        hold("/api/crackResult/getData");
        CrackResultActivity records = records();
        release();
        // Straight after release the chart must still have no data; it is filled later, which the
        // waitFor below lets happen.
        assertNull("the chart is set on the UI thread", records.distanceChart.getData());
        // The first page holds ten rows, while the chart gets all twelve points.
        waitFor(() -> count(records.crackResultList) == 10 && records.distanceChart.getData() != null);
        assertEquals("工程A/测点1", records.selectText.getText().toString());
        // Row 0 is the newest record, so it is compared with replies.get(11) and shows measure
        // count 12.
        View newest = row(records.crackResultList, 0);
        JSONObject last = replies.get(11);
        assertTrue(text(newest, R.id.t_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("12", text(newest, R.id.t_measure_count));
        assertEquals(fmt(last, "centerDistance"), text(newest, R.id.t_center_dis_num));
        assertEquals(fmt(last, "totalDist"), text(newest, R.id.t_total_dis_num));
        assertEquals(fmt(last, "centerDistanceDiff"), text(newest, R.id.t_center_dis_d_num));
        assertEquals(fmt(last, "row"), text(newest, R.id.t_row_d_num));
        assertEquals(fmt(last, "col"), text(newest, R.id.t_col_d_num));
        assertEquals("Pixel", text(newest, R.id.t_phone_model));
        assertEquals("li", text(newest, R.id.t_user));
        // The chart runs oldest to newest, the reverse of the list.
        assertEquals(values(replies, "centerDistance", 12), ys(records.distanceChart));

        // load more: page 2 (size 10) appends the two oldest
        assertTrue(records.refreshLayout.autoLoadMore());
        // Advancing the main looper clock by a second lets main-thread work posted within that
        // time run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> count(records.crackResultList) == 12);
        // Appended rows continue newest first, so row 11 is the oldest record, with count 1.
        assertEquals("1", text(row(records.crackResultList, 11), R.id.t_measure_count));
        assertEquals(fmt(replies.get(0), "centerDistance"), text(row(records.crackResultList, 11), R.id.t_center_dis_num));
    }

    @Test
    public void selectSheetChoosesProjectThenPointAndReloads() throws Exception {
        // No selection is saved, so the screen opens with no rows and a chart whose data has no
        // points.
        List<JSONObject> first = measured(12, false);
        // Two more plates join 工程A as 测点2 and 测点3, giving it three measure points with 12, 3 and 1
        // records.
        post("api/crackMeasure/add", "plateId", "CP00000002", "userId", "" + userId, "projectName", "工程A",
                "measurePoint", "测点2", "address", "桥");
        post("api/crackMeasure/add", "plateId", "CP00000003", "userId", "" + userId, "projectName", "工程A",
                "measurePoint", "测点3", "address", "桥");
        List<JSONObject> second = new ArrayList<>();
        for (int k = 0; k < 3; k++) second.add(upload("CP00000002", "EF34GH", ("second " + k).getBytes()));
        JSONObject third = upload("CP00000003", "JK56LM", "third".getBytes());
        CrackResultActivity records = records();
        waitFor(() -> records.distanceChart.getData() != null);
        assertEquals(0, count(records.crackResultList));
        assertTrue(ys(records.distanceChart).isEmpty());

        records.selectText.performClick();
        // Both of li's projects are listed in the order they were added, so 工程B is second.
        waitFor(() -> count(records.projectList) == 2);
        assertEquals("工程B", text(row(records.projectList, 1), R.id.t_project_name));
        row(records.projectList, 0).findViewById(R.id.t_project_name).performClick();
        waitFor(() -> count(records.measurePointList) == 3);
        // Picking a project swaps the project list for its measure points, and the back button
        // swaps them back.
        assertEquals(View.GONE, records.projectList.getVisibility());
        assertEquals(View.VISIBLE, records.measurePointList.getVisibility());
        records.backButton.performClick();
        assertEquals(View.VISIBLE, records.projectList.getVisibility());
        assertEquals(View.GONE, records.measurePointList.getVisibility());

        choose(records, "测点2");
        // Selecting 测点2 reloads both the list and the chart with its three records, the list
        // newest first.
        waitFor(() -> count(records.crackResultList) == 3 && ys(records.distanceChart).size() == 3);
        assertEquals(fmt(second.get(2), "centerDistance"), text(row(records.crackResultList, 0), R.id.t_center_dis_num));
        assertEquals(values(second, "centerDistance", 3), ys(records.distanceChart));

        choose(records, "测点1");
        // Back on 测点1, the list is paged to ten again while the chart keeps all twelve points, and
        // load more still appends the two oldest.
        waitFor(() -> count(records.crackResultList) == 10 && ys(records.distanceChart).size() == 12);
        assertEquals(fmt(first.get(11), "centerDistance"), text(row(records.crackResultList, 0), R.id.t_center_dis_num));
        assertTrue(records.refreshLayout.autoLoadMore());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> count(records.crackResultList) == 12);
        assertEquals(fmt(first.get(0), "centerDistance"), text(row(records.crackResultList, 11), R.id.t_center_dis_num));

        choose(records, "测点3");
        waitFor(() -> count(records.crackResultList) == 1 && ys(records.distanceChart).size() == 1);
        assertEquals("工程A/测点3", records.selectText.getText().toString());
        assertEquals(fmt(third, "centerDistance"), text(row(records.crackResultList, 0), R.id.t_center_dis_num));
        // After all the reloads above the list still has one item decoration, so a reload must not
        // add another divider.
        assertEquals(1, records.crackResultList.getItemDecorationCount());
    }

    /** Select sheet -> 工程A -> the named measure point, as a user taps them. */
    static void choose(CrackResultActivity records, String point) {
        records.selectText.performClick();
        // The sheet is taken as the latest dialog right after the click, so it can be checked as
        // closed at the end.
        Dialog sheet = ShadowDialog.getLatestDialog();
        waitFor(() -> count(records.projectList) == 2);
        row(records.projectList, 0).findViewById(R.id.t_project_name).performClick();
        waitFor(() -> count(records.measurePointList) == 3);
        // Only the row whose text equals point is clicked, and choosing it must close the sheet.
        for (int i = 0; i < 3; i++) {
            View row = row(records.measurePointList, i);
            if (text(row, R.id.t_measure_point).equals(point)) row.findViewById(R.id.t_measure_point).performClick();
        }
        assertFalse(sheet.isShowing());
    }

    @Test
    public void chartsHoldTheSeriesAndEachRangeShowsItsChartAlone() throws Exception {
        List<JSONObject> replies = measured(12, true);
        hold("/api/crackResult/getData");
        ChartActivity charts = open(home(), com.example.crackdetection.R.id.b_chart);
        release();
        assertNull("the charts are set on the UI thread", charts.distanceChart.getData());
        waitFor(() -> charts.leastTwentyTotalDistChart.getData() != null);
        // Rows are the series (centre distance, its difference, total distance); columns are the
        // ranges (all, last ten, last twenty).
        LineChart[][] grid = {
                {charts.distanceChart, charts.leastTenDistanceChart, charts.leastTwentyDistanceChart},
                {charts.singleChart, charts.leastTenSingleChart, charts.leastTwentySingleChart},
                {charts.totalDistChart, charts.leastTenTotalDistChart, charts.leastTwentyTotalDistChart}};
        String[] keys = {"centerDistance", "centerDistanceDiff", "totalDist"};
        // With 12 replies, last 20 clamps to all 12, so columns 0 and 2 expect the same points.
        int[] lasts = {12, 10, 20};
        JSONArray times = post("api/crackResult/getData", "userId", "" + userId, "plateId", PLATE)
                .getJSONObject("data").getJSONArray("time");
        for (int s = 0; s < 3; s++)
            for (int r = 0; r < 3; r++) {
                assertEquals(keys[s] + r, values(replies, keys[s], lasts[r]), ys(grid[s][r]));
                // The label at x 0 is the first time the chart covers. For the last-ten column
                // that is index 2, since the last ten of 12 start there; for the others it is
                // index 0.
                assertEquals(times.getString(r == 1 ? 2 : 0), grid[s][r].getXAxis().getValueFormatter().getFormattedValue(0));
            }
        // The two single charts must be separate views, with the twenty-record one bound to its
        // own id.
        assertNotSame(charts.leastTenSingleChart, charts.leastTwentySingleChart);
        assertEquals(R.id.chart_leastTwentySingle, charts.leastTwentySingleChart.getId());

        int[] buttons = {R.id.b_total, R.id.b_single, R.id.b_totalDist};
        int[] ranges = {R.id.totalBtn, R.id.leastTenTimeBtn, R.id.leastTwentyTimeBtn};
        // Button s opens a range dialog, and picking range s closes it. Only grid[s][s] stays
        // VISIBLE and every other chart is INVISIBLE, so each pass checks one diagonal cell.
        for (int s = 0; s < 3; s++) {
            charts.findViewById(buttons[s]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(ranges[s]).performClick();
            assertFalse(dialog.isShowing());
            for (LineChart[] series : grid)
                for (LineChart chart : series)
                    assertEquals(chart == grid[s][s] ? View.VISIBLE : View.INVISIBLE, chart.getVisibility());
        }
    }

    @Test
    public void chartsScaleToTheLargestValueAndAPlateWithoutRecordsOpens() throws Exception {
        List<JSONObject> replies = measured(2, true);
        // This second plate has no records; it is used at the end to open the charts with an empty
        // series.
        post("api/crackMeasure/add", "plateId", "CP00000002", "userId", "" + userId, "projectName", "工程B",
                "measurePoint", "测点9", "address", "桥");
        // the second measurement corrected to more than twice the first, as the result screen's modify dialog does
        String corrected = new JSONObject(new String(direct.newCall(new Request.Builder()
                .url(app.getString(R.string.imageBsUrl) + "ReceiveCrackResultHandler.ashx?")
                .post(new FormBody.Builder().add("actualValue", "45.00").add("id", replies.get(1).getString("id")).build())
                .build()).execute().body().bytes())).getString("state");
        // The server must accept the correction. The distance charts' left axes must then reach at
        // least 45, so the corrected point is not cut off.
        assertEquals("success", corrected);

        ChartActivity charts = open(home(), com.example.crackdetection.R.id.b_chart);
        waitFor(() -> charts.leastTwentyDistanceChart.getData() != null);
        for (LineChart chart : new LineChart[]{charts.distanceChart, charts.leastTenDistanceChart, charts.leastTwentyDistanceChart})
            assertTrue(chart.getAxisLeft().maximum >= 45f);
        CrackResultActivity records = records();
        waitFor(() -> records.distanceChart.getData() != null);
        assertTrue(records.distanceChart.getAxisLeft().maximum >= 45f);

        // Only plateId is switched. The chart screen for a plate without records must still set
        // data, with an empty series.
        app.getSharedPreferences("CrackResultInfo", 0).edit().putString("plateId", "CP00000002").commit();
        ChartActivity empty = open(home(), com.example.crackdetection.R.id.b_chart);
        waitFor(() -> empty.leastTwentyTotalDistChart.getData() != null);
        assertTrue(ys(empty.distanceChart).isEmpty());
    }

    @Test
    public void myProjectsTreeExpandsAndAddProject() throws Exception {
        // With zero uploads, only the two projects and the 测点1 binding exist.
        measured(0, false);
        MyProjectActivity projects = open(home(), com.example.crackdetection.R.id.b_my_project);
        waitFor(() -> count(projects.recyclerView) == 2);
        // The first group is 工程A. Its type list stays GONE until the title is tapped, and the
        // arrow's drawable follows the expanded state.
        View group = row(projects.recyclerView, 0);
        assertEquals("工程A", text(group, R.id.title));
        RecyclerView types = group.findViewById(R.id.child_recyclerView);
        assertEquals(View.GONE, types.getVisibility());
        group.findViewById(R.id.title).performClick();
        assertEquals(View.VISIBLE, types.getVisibility());
        assertEquals(R.drawable.icon_shouqi, arrow(group));
        View type = row(types, 0);
        assertEquals("裂缝", text(type, R.id.child_title));
        RecyclerView points = type.findViewById(R.id.child_child_recyclerView);
        type.findViewById(R.id.child_title).performClick();
        assertEquals(View.VISIBLE, points.getVisibility());
        assertEquals(R.drawable.icon_shouqi, arrow(type));
        assertEquals("测点1", text(row(points, 0), R.id.child_child_title));
        // Rebinding the type rows must leave one divider on each nested point list, not add one
        // per bind.
        types.getAdapter().notifyDataSetChanged(); // rows bound again keep one divider
        assertEquals(1, ((RecyclerView) row(types, 0).findViewById(R.id.child_child_recyclerView)).getItemDecorationCount());
        type.findViewById(R.id.child_title).performClick();
        assertEquals(View.GONE, points.getVisibility());
        assertEquals(R.drawable.icon_xiala1, arrow(type));
        group.findViewById(R.id.title).performClick();
        assertEquals(View.GONE, types.getVisibility());
        assertEquals(R.drawable.icon_xiala1, arrow(group));
        // row forces the layout that rebinds the outer list, after which the type list must still
        // carry a single decoration.
        projects.recyclerView.getAdapter().notifyDataSetChanged();
        row(projects.recyclerView, 0);
        assertEquals(1, types.getItemDecorationCount());

        addProject(projects, "工程C");
        waitForToast("创建成功");
        // A successful add finishes this screen and opens a fresh one, found with next, that lists
        // 工程C last.
        waitFor(projects::isFinishing);
        MyProjectActivity reopened = next(projects);
        waitFor(() -> count(reopened.recyclerView) == 3);
        assertEquals("工程C", text(row(reopened.recyclerView, 2), R.id.title));
        // Adding the same name again is refused with a failure toast, and the screen stays open.
        addProject(reopened, "工程C");
        waitForToast("创建失败");
        assertFalse(reopened.isFinishing());
    }

    static int arrow(View item) {
        // Robolectric's shadow reports which drawable resource the arrow's background was created
        // from.
        return shadowOf(item.findViewById(R.id.i_xiala).getBackground()).getCreatedFromResId();
    }

    static void addProject(MyProjectActivity projects, String name) {
        // The menu item goes straight to onOptionsItemSelected, so no menu has to be inflated. The
        // name is typed into the first EditText found in the dialog's view tree.
        projects.onOptionsItemSelected(new RoboMenuItem(R.id.add_project));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
