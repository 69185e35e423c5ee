/*
 * Screen that lists crack measurement results for a saved plate selection and charts their totals
 * over time. onCreate reads plateId, projectName and measurePointName from the "CrackResultInfo"
 * preferences and starts worker threads: one fetches the first page of results, and another
 * fetches the chart series through loadChartData. Worker threads call the form-POST helpers, write
 * into the shared list fields and the page counter, then post Runnables to the UI thread that
 * build adapters or notify them. Tapping the selection label opens a bottom sheet whose project
 * and measure-point lists are filled by the updater Runnables, and whose item handlers reach this
 * activity through their outer.activity chain.
 */
package com.example.velsaren;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.velsaren.ui.BackClickListener;
import app.velsaren.ui.BottomSheetDismissListener;
import app.velsaren.ui.ProjectLoadThread;
import app.velsaren.ui.TimeListToken;
import app.velsaren.ui.TotalListToken;
import app.ui.CrackResultAdapter;
import app.ui.MeasurePointAdapter;
import app.ui.ProjectAdapter;
import app.util.ActivityStack;
import app.util.JsonHttp;
import app.util.Session;

import com.example.velsaren.entity.CrackResult;
import com.example.velsaren.entity.MeasurePoint;
import com.example.velsaren.entity.Project;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import okhttp3.FormBody;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CrackResultActivity extends AppCompatActivity {

    public RecyclerView crackResultList;
    public CrackResultAdapter crackResultAdapter;
    public RefreshLayout refreshLayout;
    public RecyclerView projectList;
    public ProjectAdapter projectAdapter;
    public RecyclerView measurePointList;
    public MeasurePointAdapter measurePointAdapter;
    public ImageView backButton;
    public TextView selectText;
    public BottomSheetDialog bottomSheetDialog;
    public LineChart distanceChart;

    /**
     * Next page number to request. It starts at 1 and the initial load and each load-more advance
     * it only after a response whose code is "200", so a failed request asks for the same page
     * again.
     */
    public Integer page = 1;
    /**
     * Page length, sent as the "size" form field.
     */
    public Integer pageSize = 10;
    /**
     * Loaded from preferences in onCreate and sent by both the result requests and loadChartData.
     */
    public String plateId = "";
    /**
     * Together with measurePointName, shown in selectText as "project/point" once results arrive.
     */
    public String projectName;
    public String measurePointName;
    /**
     * times and totals are parallel chart series: the entry at index i of times is paired with the
     * entry at index i of totals. loadChartData replaces both lists wholesale.
     */
    public List<String> times = new ArrayList<>();
    public List<Float> totals = new ArrayList<>();
    /**
     * Backs crackResultAdapter. The initial load replaces this reference, so a new adapter must be
     * built afterwards, while load-more appends to the same list object.
     */
    public List<CrackResult> crackResults = new ArrayList<>();
    public List<Project> projects = new ArrayList<>();
    public List<MeasurePoint> measurePoints = new ArrayList<>();

    /**
     * Posts username, password, plateId, page and size as a form, with page and size passed as
     * decimal strings. It returns whatever JsonHttp.fetchJson yields, and callers treat null as a
     * failed request. It is called from worker threads.
     */
    public JSONObject requestCrackResults(String url, String username, String password,
                        String plateId, String page, String size) {

        //设置http传输StrictMode
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        //传递参数
        FormBody formBody = new FormBody.Builder()
                .add("username",username)
                .add("password",password)
                .add("plateId",plateId)
                .add("page",page)
                .add("size",size)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        return JsonHttp.fetchJson(this, request);
    }

    /**
     * Same form-POST pattern as requestCrackResults, but the body carries only projectId.
     */
    public JSONObject requestByProjectId(String url, String projectId) {

        //设置http传输StrictMode
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        //传递参数
        FormBody formBody = new FormBody.Builder()
                .add("projectId",projectId)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        return JsonHttp.fetchJson(this, request);
    }

    /**
     * Same form-POST pattern, but the body carries only userId.
     */
    public JSONObject requestByUserId(String url, String userId) {

        //设置http传输StrictMode
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        //传递参数
        FormBody formBody = new FormBody.Builder()
                .add("userId",userId)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        return JsonHttp.fetchJson(this, request);
    }

    /**
     * Typed as MeasurePointsCallback so that run() can create a MeasurePointClickHandler as an
     * inner instance of this Runnable. Each run builds a new layout manager and adapter over the
     * current measurePoints list.
     */
    public Runnable measurePointsUpdater = new MeasurePointsCallback() {
        @Override
        public void run() {
            LinearLayoutManager layoutManager = new LinearLayoutManager(CrackResultActivity.this);
            measurePointList.setLayoutManager(layoutManager);
            //加横线
            DividerItemDecoration divider = new DividerItemDecoration(CrackResultActivity.this, DividerItemDecoration.VERTICAL);
            measurePointList.addItemDecoration(divider);
            measurePointAdapter = new MeasurePointAdapter(measurePoints);
            measurePointList.setAdapter(measurePointAdapter);
            // The handler's outer field points back to this Runnable, whose activity field is the
            // enclosing screen, so clicks can reach its state.
            measurePointAdapter.listener = new MeasurePointClickHandler();
        }
    };

    /**
     * Posted by the initial load after crackResults has been replaced. A new adapter is needed
     * because the old one, if any, still holds the previous list.
     */
    public Runnable crackResultsUpdater = new Runnable() {
        @Override
        public void run() {
            LinearLayoutManager layoutManager = new LinearLayoutManager(CrackResultActivity.this);
            crackResultList.setLayoutManager(layoutManager);
            //加横线
            DividerItemDecoration divider = new DividerItemDecoration(CrackResultActivity.this, DividerItemDecoration.VERTICAL);
            crackResultList.addItemDecoration(divider);
            crackResultAdapter = new CrackResultAdapter(crackResults);
            crackResultList.setAdapter(crackResultAdapter);
            selectText.setText(projectName + "/" + measurePointName);
        }
    };

    /**
     * Reads the count before clearing, because notifyItemRangeRemoved needs the number of rows
     * removed: 10 results give the range (0, 10). When the list is already empty, the adapter is
     * not touched at all.
     */
    public Runnable clearCrackResults = new Runnable() {
        @Override
        public void run() {
            Integer size = crackResults.size();
            if(size > 0) {
                crackResults.clear();
                crackResultAdapter.notifyItemRangeRemoved(0, size);
            }
        }
    };

    /**
     * Does its network call on the calling thread (onCreate starts it on a worker). It parses
     * data.time and data.total into times and totals, then posts the chart rebuild to the UI
     * thread. A null response does nothing. A JSONException is printed and leaves the chart
     * unchanged.
     */
    public static void loadChartData(CrackResultActivity activity) {
        String url = activity.getString(R.string.javaBsUrl) + "api/crackResult/getData";
        String plateId = activity.plateId;

        //设置http传输StrictMode
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        //传递参数
        FormBody formBody = new FormBody.Builder()
                .add("username",Session.userName)
                .add("plateId",plateId)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        JSONObject jsonObject = JsonHttp.fetchJson(activity, request);
        if(jsonObject != null) {
            try {
                // The keys are read one after the other. If "total" is missing, times has already
                // been replaced when the exception skips the UI update.
                String dataJson = jsonObject.getJSONObject("data").getString("time");
                Gson gson = new Gson();
                activity.times = gson.fromJson(dataJson, new TimeListToken(activity).getType());
                dataJson = jsonObject.getJSONObject("data").getString("total");
                activity.totals = gson.fromJson(dataJson,new TotalListToken(activity).getType());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With data, the visible x range is fixed at exactly 5 units. For example,
                        // 12 points show 5 at a time and the rest are reached by scrolling.
                        if(activity.times != null && activity.times.size() > 0) {
                            activity.setupChart(activity.distanceChart, activity.times, activity.totals);
                            LineData distanceData = activity.createLineData(activity.times, activity.totals, "");
                            activity.distanceChart.setData(distanceData);
                            activity.distanceChart.setVisibleXRangeMinimum(5);
                            activity.distanceChart.setVisibleXRangeMaximum(5);
                        } else {
                            XAxis xAxis = activity.distanceChart.getXAxis();
                            xAxis.setDrawAxisLine(true);
                            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                            xAxis.setAxisLineWidth(1f);
                            xAxis.setAxisLineColor(Color.BLACK);
                            xAxis.setGranularity(1f);
                            xAxis.setDrawAxisLine(true);
                            xAxis.setDrawGridLines(true);
                            xAxis.setEnabled(true);
                            xAxis.setAxisMinimum(1f);
                            xAxis.setAxisMaximum(5f);
                            YAxis axisLeft = activity.distanceChart.getAxisLeft();
                            axisLeft.setDrawGridLines(false);
                            axisLeft.setAxisLineColor(Color.BLACK);
                            axisLeft.setAxisMinimum(0f);
                            axisLeft.setAxisMaximum(5f);
                            axisLeft.setDrawAxisLine(true);
                            axisLeft.setAxisLineWidth(1f);
                            axisLeft.setEnabled(true);
                            axisLeft.setDrawLabels(true);
                            activity.times = new ArrayList<>();
                            activity.totals = new ArrayList<>();
                            LineData distanceData = activity.createLineData(activity.times, activity.totals, "");
                            activity.distanceChart.setData(distanceData);
                        }
                        // Required so the chart redraws with the new data or axis settings.
                        activity.distanceChart.invalidate();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes every row after the crack result list has changed in place. It must run on the UI
     * thread, with crackResultAdapter already built.
     */
    public Runnable notifyCrackResultsChanged = new Runnable() {
        @Override
        public void run() {
            crackResultAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Same as notifyCrackResultsChanged, for the measure-point list and its adapter.
     */
    public Runnable notifyMeasurePointsChanged = new Runnable() {
        @Override
        public void run() {
            measurePointAdapter.notifyDataSetChanged();
        }
    };

     /**
      * Same pattern as measurePointsUpdater. The ProjectClickHandler is created inside run(), so
      * its outer field is this Runnable.
      */
     public Runnable projectsUpdater = new ProjectsCallback(){
         @Override
         public void run() {
             LinearLayoutManager layoutManager = new LinearLayoutManager(CrackResultActivity.this);
             projectList.setLayoutManager(layoutManager);
             //加横线
             DividerItemDecoration divider = new DividerItemDecoration(CrackResultActivity.this, DividerItemDecoration.VERTICAL);
             projectList.addItemDecoration(divider);
             projectAdapter = new ProjectAdapter(projects);
             projectList.setAdapter(projectAdapter);
             projectAdapter.listener = new ProjectClickHandler();
         }
     };



    /**
     * Sets the axes shared by every populated chart. The left y axis runs from 0 to twice the
     * largest total: totals [0.4, 1.3, 0.9] give a maximum of 2.6, which puts the highest point at
     * half height. An empty totals list leaves the previous maximum in place.
     */
    public void setupChart(LineChart chart, List<String> time, List<Float> menuValues) {

        XAxis xAxis = chart.getXAxis();
        YAxis yLAxis = chart.getAxisLeft();
        YAxis yRAxis = chart.getAxisRight();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineWidth(1f);
        xAxis.setAxisLineColor(Color.BLACK);
        xAxis.setGranularity(1f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setEnabled(true);
        xAxis.setAvoidFirstLastClipping(false);


        yLAxis.setAxisMinimum(0f);

        yLAxis.setDrawGridLines(false);

        yLAxis.setAxisLineColor(Color.BLACK);

        // Collections.max would throw on an empty list, hence the isEmpty guard.
        if (!menuValues.isEmpty()) yLAxis.setAxisMaximum(Collections.max(menuValues) * 2);
        yLAxis.setDrawAxisLine(true);
        yLAxis.setAxisLineWidth(1f);
        yLAxis.setEnabled(true);
        yLAxis.setDrawLabels(true);

        //隐藏右边Y轴
        yRAxis.setEnabled(false);

        // Extra side padding, in chart offset units, so edge labels have room.
        chart.setExtraLeftOffset(30);
        chart.setExtraRightOffset(50);

        //无右下角描述
        chart.getDescription().setEnabled(false);
    }

    /**
     * Each entry's x value is its position index: three times give x = 0, 1, 2, with y taken from
     * values at the same index. values must be at least as long as time, or get throws
     * IndexOutOfBoundsException. The time strings are not read here.
     */
    public LineData createLineData(final List<String> time, List<Float> values, String menuName) {

        List<Entry> timeValues = new ArrayList<>();
        for (int i = 0; i < time.size(); i++) {
            timeValues.add(new Entry(i, values.get(i)));
        }

        LineDataSet dataSet = new LineDataSet(timeValues, menuName);
        dataSet.setColors(ColorTemplate.createColors(new int[]{}));
        dataSet.setCircleRadius(12.0f);
        dataSet.setDrawValues(true);
        // Point values are printed with two decimal places.
        dataSet.setValueFormatter(new DefaultValueFormatter(2));

        return new LineData(dataSet);
    }

    /**
     * Order matters here: the views must be looked up before the listeners and worker threads that
     * use them are created. The chart thread starts last and runs alongside the first page load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this screen in the shared activity list. onDestroy removes it again.
        ActivityStack.activities.add(this);

        setContentView(R.layout.activity_crack_result);

        // Assumes the theme supplies an action bar; getSupportActionBar returns null otherwise.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0f);

        distanceChart = findViewById(R.id.chart_distance);
        distanceChart.setNoDataText("");
        distanceChart.setNoDataTextColor(Color.BLUE);

        distanceChart.setDoubleTapToZoomEnabled(true);
        distanceChart.setScaleEnabled(true);

        crackResultList = findViewById(R.id.rv_crack_result);
        selectText = findViewById(R.id.t_select);
        // Each tap builds a new dialog and inflates a fresh sheet. projectList, measurePointList
        // and backButton are reassigned to that sheet's views, so the updaters fill the most
        // recently opened sheet.
        selectText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                bottomSheetDialog = new BottomSheetDialog(CrackResultActivity.this);
                View bottomSheetView = LayoutInflater.from(CrackResultActivity.this).inflate(R.layout.bottomsheet_select_mp, null);
                projectList = bottomSheetView.findViewById(R.id.rv_project);
                measurePointList = bottomSheetView.findViewById(R.id.rv_measure_point);

                bottomSheetDialog.setOnDismissListener(new BottomSheetDismissListener(CrackResultActivity.this));

                backButton = bottomSheetView.findViewById(R.id.i_back);
                backButton.setOnClickListener(new BackClickListener(CrackResultActivity.this));

                // Starts loading projects before the dialog is shown. The project list view
                // already exists at this point because it was found in the inflated sheet.
                new ProjectLoadThread(CrackResultActivity.this).start();

                bottomSheetDialog.setContentView(bottomSheetView);
                bottomSheetDialog.setCanceledOnTouchOutside(true);
                bottomSheetDialog.show();
            }
        });

        // All three values default to empty when no selection has been saved.
        SharedPreferences crackResultInfo = getSharedPreferences("CrackResultInfo", MODE_PRIVATE);
        plateId = crackResultInfo.getString("plateId", "");
        projectName = crackResultInfo.getString("projectName", "");
        measurePointName = crackResultInfo.getString("measurePointName", "");

        // Fetches only when all three saved values are non-empty. Otherwise it installs an adapter
        // over the empty list, so that load-more has an adapter to notify.
        if(!plateId.equals("") && !projectName.equals("") && !measurePointName.equals("")) {
            new Thread() {
                @Override
                public void run() {
                    // The first request uses page 1 and size 10.
                    JSONObject jsonObject = requestCrackResults(getString(R.string.javaBsUrl) + "api/crackResult/get", Session.userName, Session.password, plateId, page.toString(), pageSize.toString());

                    if (jsonObject != null) {
                        try {
                            String code = jsonObject.getString("code");
                            if (code.equals("200")) {
                                page += 1;
                                String dataJson = jsonObject.getString("data");
                                Log.d("CrackResultActivity",dataJson);
                                Gson gson = new Gson();
                                // This replaces the list reference, so crackResultsUpdater must
                                // build the adapter over the new list.
                                crackResults = gson.fromJson(dataJson,new TypeToken<List<CrackResult>>(){}.getType());
                                runOnUiThread(crackResultsUpdater);
                            } else {
                                // Toasts need the main looper
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CrackResultActivity.this, "", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Rethrowing on this worker thread leaves the exception uncaught
                            // there.
                            throw new RuntimeException(e);
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CrackResultActivity.this, "", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }.start();
        } else {
            // The same list setup as crackResultsUpdater, but the label is not changed.
            LinearLayoutManager layoutManager = new LinearLayoutManager(CrackResultActivity.this, RecyclerView.VERTICAL,false);
            crackResultList.setLayoutManager(layoutManager);
            //加横线
            DividerItemDecoration divider = new DividerItemDecoration(CrackResultActivity.this, DividerItemDecoration.VERTICAL);
            crackResultList.addItemDecoration(divider);
            crackResultAdapter = new CrackResultAdapter(crackResults);
            crackResultList.setAdapter(crackResultAdapter);
        }

        refreshLayout = findViewById(R.id.rf_crack_result);
        refreshLayout.setPrimaryColorsId(new int[]{R.color.lanse});
        // Pull-to-refresh is turned off, so only the load-more gesture fetches data. The header is
        // configured all the same.
        refreshLayout.setEnableRefresh(false);
        MaterialHeader header = new MaterialHeader(CrackResultActivity.this);
        header.setShowBezierWave(true);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Ends the load-more animation after 2000 ms, whatever the request's outcome.
                refreshlayout.finishLoadMore(2000);
                new Thread() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = requestCrackResults(getString(R.string.javaBsUrl) + "api/crackResult/get", Session.userName, Session.password, plateId, page.toString(), pageSize.toString());

                        Log.d("CrackResultActivity","jsonObject:" + jsonObject);
                        // Defaults to an empty list, so on any failure the UI step below appends
                        // nothing.
                        List<CrackResult> moreCrackResults = new ArrayList<>();
                        if(jsonObject != null) {
                            try {
                                String code = jsonObject.getString("code");
                                if (code.equals("200")) {
                                    page += 1;
                                    String dataJson = jsonObject.getString("data");
                                    Gson gson = new Gson();
                                    moreCrackResults = gson.fromJson(dataJson,new TypeToken<List<CrackResult>>(){}.getType());
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(CrackResultActivity.this, "", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CrackResultActivity.this, "", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        // An effectively final copy is needed for capture by the anonymous
                        // Runnable.
                        final List<CrackResult> more = moreCrackResults;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Appending to the same list keeps the adapter in step with it.
                                // After a successful first load page is 2, so the next 10 results
                                // are added after the first 10.
                                crackResults.addAll(more);

                                crackResultAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }.start();
            }
        });

        // The chart loads on its own thread so its network call stays off the UI thread.
        new Thread() {
            @Override
            public void run() {
                loadChartData(CrackResultActivity.this);
            }
        }.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.activities.remove(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish closes the screen before the default up-navigation handling runs.
        finish();
        return super.onSupportNavigateUp();
    }

    //测量点列表更新任务，其子项点击处理经 outer.activity 回到本页面
    public abstract class MeasurePointsCallback implements Runnable {
        /**
         * Captures the enclosing activity so that nested click handlers can reach it through
         * outer.activity.
         */
        public final CrackResultActivity activity = CrackResultActivity.this;

        /**
         * An inner class of the callback: every instance needs an enclosing MeasurePointsCallback,
         * which is why measurePointsUpdater creates it inside run().
         */
        public class MeasurePointClickHandler implements MeasurePointAdapter.MeasurePointListener {
            public final MeasurePointsCallback outer = MeasurePointsCallback.this;
        }
    }

    //工程列表更新任务，其子项点击处理经 outer.activity 回到本页面
    public abstract class ProjectsCallback implements Runnable {
        /**
         * Captures the enclosing activity for ProjectClickHandler, which reaches it through
         * outer.activity.
         */
        public final CrackResultActivity activity = CrackResultActivity.this;

        /**
         * Like MeasurePointClickHandler, this can only be created from within a ProjectsCallback
         * instance such as projectsUpdater.
         */
        public class ProjectClickHandler implements ProjectAdapter.ProjectListener {
            public final ProjectsCallback outer = ProjectsCallback.this;
        }
    }

}
