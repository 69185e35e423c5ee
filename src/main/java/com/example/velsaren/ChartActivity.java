/*
 * Loads crack measurement series for one plate from a backend and shows them as line charts, only
 * one of which is visible at a time. onCreate wires three category buttons, starts a worker thread
 * that posts a form through fetchPlateData, and parses four parallel arrays (time, total, single,
 * totalDis) into fields. It also derives last-ten and last-twenty slices, then fills nine charts
 * on the UI thread. The chart setup helpers (configureLineChart, setupChartLayout,
 * setupXAxisAndOffsets via configureAxes) style the axes, and buildLineData turns index-aligned
 * label/value lists into a dataset. Clicking a category opens a dialog whose three range buttons
 * call showOnlyChart against chartViews.
 */
package com.example.velsaren;

import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.crack.support.LabelAxisFormatter;
import app.util.JsonHttp;
import app.util.Session;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.FormBody;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartActivity extends AppCompatActivity {

    public Button totalButton;
    public Button singleButton;
    public Button totalDistButton;
    public Button leastTenTimeButton;
    public Button leastTwentyTimeButton;
    public Button totalTimeButton;

    /**
     * Null until the worker thread parses the response; the value lists below start empty so they
     * are non-null before loading.
     */
    public List<String> timeLabels;

    public List<Float> totalValues = new ArrayList<>();

    public List<Float> singleValues = new ArrayList<>();

    public List<Float> totalDisValues = new ArrayList<>();


    /**
     * Backed by timeLabels through subList, so it is a view of the tail rather than a separate
     * list; the same holds for every leastTen and leastTwenty list.
     */
    public List<String> leastTenTimeLabels;

    public List<Float> leastTenTotalValues = new ArrayList<>();

    public List<Float> leastTenSingleValues = new ArrayList<>();

    public List<Float> leastTenTotalDisValues = new ArrayList<>();


    public List<String> leastTwentyTimeLabels;

    public List<Float> leastTwentyTotalValues = new ArrayList<>();

    public List<Float> leastTwentySingleValues = new ArrayList<>();

    public List<Float> leastTwentyTotalDisValues = new ArrayList<>();

    /**
     * Direct LineChart children of the root layout, gathered at the end of onCreate; showOnlyChart
     * toggles visibility only across this list.
     */
    public List<View> chartViews = new ArrayList<>();


    public LineChart distanceChart;
    public LineChart singleChart;
    public LineChart leastTenDistanceChart;
    public LineChart leastTenSingleChart;
    public LineChart leastTwentyDistanceChart;
    public LineChart leastTwentySingleChart;
    public LineChart totalDistChart;
    public LineChart leastTenTotalDistChart;
    public LineChart leastTwentyTotalDistChart;
    /**
     * Taken from the launching Intent's "plateId" extra and sent as a form field in
     * fetchPlateData.
     */
    public String plateId;

    //设置样式：
    public void configureLineChart(LineChart lineChart, List<String> labels, List<Float> values) {
        // Styles one chart: x axis at the bottom, labels mapped through LabelAxisFormatter, left y
        // axis from 0, right axis off, and extra side padding; unlike configureAxes it also sets a
        // y maximum from the data.
        XAxis xAxis = lineChart.getXAxis();
        YAxis leftAxis = lineChart.getAxisLeft();
        AxisBase rightAxis = lineChart.getAxisRight();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // 设置x轴显示在底部
        xAxis.setAxisLineWidth(1f);

        xAxis.setAxisLineColor(Color.BLACK); // 设置x轴颜色为黑色

        // Granularity 1 keeps x steps at whole numbers, matching the integer x positions that
        // buildLineData assigns to each label.
        xAxis.setGranularity(1f);

        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setEnabled(true); // 启用 X 轴绘制

        xAxis.setValueFormatter(new LabelAxisFormatter(this, labels)); // labels 是日期标签列表

        // The upper bound is twice the largest value, e.g. values {1.2, 3.5, 2.0} give a 0 to 7
        // axis; with an empty list no maximum is set and the chart picks its own range.
        leftAxis.setAxisMinimum(0f);

        leftAxis.setDrawGridLines(false);


        leftAxis.setAxisLineColor(Color.BLACK); // 设置左侧y轴颜色为黑色
        // 设置左侧Y轴范围。
        if (!values.isEmpty()) leftAxis.setAxisMaximum(Collections.max(values) * 2);

        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisLineWidth(1f);
        leftAxis.setEnabled(true); // 启用 Y 轴绘制
        leftAxis.setDrawLabels(true);

        rightAxis.setEnabled(false); // 禁用右轴显示

        // These offsets and the disabled description are also applied in setupChartLayout and
        // setupXAxisAndOffsets, so changing padding means editing all three methods.
        lineChart.setExtraLeftOffset(30f); // 向右偏移30dp(X轴-->值)
        lineChart.setExtraRightOffset(50f);

        lineChart.getDescription().setEnabled(false); // 关闭图表描述
    }

    /**
     * Same body as setupXAxisAndOffsets: shared axis styling from configureAxes plus padding,
     * without a y maximum; used for the cumulative-displacement charts.
     */
    public void setupChartLayout(LineChart lineChart, List<String> labels) {
        configureAxes(lineChart.getXAxis(), lineChart.getAxisLeft(), lineChart.getAxisRight(), labels);
        lineChart.setExtraLeftOffset(30f); // 向右偏移30dp(X轴-->值)
        lineChart.setExtraRightOffset(50f);
        lineChart.getDescription().setEnabled(false);
    }
    // 配置轴线
    public void configureAxes(XAxis xAxis, YAxis leftAxis, YAxis rightAxis, final List<String> labels) {
        // Axis styling used by the two layout helpers; compared with configureLineChart it uses an
        // inline label formatter and a fine y granularity, and leaves the y maximum unset.
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineWidth(1f);
        xAxis.setAxisLineColor(Color.BLACK);

        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setEnabled(true);

        xAxis.setGranularity(1f);

        xAxis.setValueFormatter(new ValueFormatter() {

            @Override
            public String getFormattedValue(float value) {
                // The float x value is truncated to an index into labels, so x positions must stay
                // within 0 to labels.size() - 1 or get throws IndexOutOfBoundsException.
                return labels.get((int) value);
            }
        });


        leftAxis.setAxisMinimum(0f);
        // Lets the y axis step by 0.01, so small displacement values still get distinct tick
        // labels.
        leftAxis.setGranularity(0.01f);
        leftAxis.setDrawGridLines(false);


        leftAxis.setAxisLineColor(Color.BLACK); // 设置左侧y轴颜色为黑色

        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisLineWidth(1f);
        leftAxis.setEnabled(true);
        leftAxis.setDrawLabels(true);

        rightAxis.setEnabled(false);
    }
    /**
     * Builds one dataset whose x is the list index and y the matching value, e.g. labels [a, b, c]
     * with values [0.5, 1.0, 1.5] give entries (0,0.5), (1,1.0), (2,1.5); values must have at
     * least labels.size() elements.
     */
    public LineData buildLineData(List<String> labels, List<Float> values, String label) {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            entries.add(new Entry(i, values.get(i)));
        }

        LineDataSet lineDataSet = new LineDataSet(entries, label);

        // 设置点的颜色
        lineDataSet.setColors(ColorTemplate.createColors(new int[]{}));
        // Large point markers, and value labels on each point drawn with two decimal places, e.g.
        // 1.2345 shows as 1.23.
        lineDataSet.setCircleRadius(12f);
        lineDataSet.setDrawValues(true);
        DefaultValueFormatter formatter = new DefaultValueFormatter(2);
        lineDataSet.setValueFormatter(formatter);

        // 返回 LineData 对象
        return new LineData(lineDataSet);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated manually so the root ConstraintLayout is kept; its direct children are scanned
        // later to fill chartViews.
        ConstraintLayout cl = (ConstraintLayout) layoutInflater.inflate(R.layout.activity_chart, null);
        setContentView(cl);
        getSupportActionBar().hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Child count is read before the worker thread starts; the loop at the end of onCreate
        // uses it to visit every direct child once.
        int size = cl.getChildCount();
        plateId = getIntent().getStringExtra("plateId");

        singleChart = findViewById(R.id.chart_single);
        distanceChart = findViewById(R.id.chart_distance);
        totalDistChart = findViewById(R.id.chart_totalDist);

        leastTenDistanceChart = findViewById(R.id.chart_leastTenDistance);
        leastTenSingleChart = findViewById(R.id.chart_leastTenSingle);
        leastTenTotalDistChart = findViewById(R.id.chart_leastTenTotalDist);

        leastTwentyDistanceChart = findViewById(R.id.chart_leastTwentyDistance);
        leastTwentySingleChart = findViewById(R.id.chart_leastTwentySingle);
        leastTwentyTotalDistChart = findViewById(R.id.chart_leastTwentyTotalDist);

        totalButton = findViewById(R.id.b_total);
        // Each category button passes its full-range, last-ten and last-twenty charts to the
        // dialog, which then shows one of the three.
        totalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectTimeDialog(distanceChart, leastTenDistanceChart, leastTwentyDistanceChart);

            }
        });

        singleButton = findViewById(R.id.b_single);
        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectTimeDialog(singleChart, leastTenSingleChart, leastTwentySingleChart);
                
            }
        });

        totalDistButton = findViewById(R.id.b_totalDist);
        totalDistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectTimeDialog(totalDistChart, leastTenTotalDistChart, leastTwentyTotalDistChart);
            }
        });


        // The request and parsing run off the main thread; only the chart updates are posted back
        // through runOnUiThread, because views must be touched on the UI thread.
        new Thread() {
            @Override
            public void run() {
                JSONObject res = fetchPlateData(getString(R.string.javaBsUrl) + "api/crackResult/getData", plateId);

                // A null response leaves every chart empty and all value lists at their initial
                // empty state.
                if (res != null) {
                    try {
                        // Each field is read from the "data" object as text and parsed by Gson
                        // into a list; the four lists are expected to be index-aligned with time.
                        timeLabels = new Gson().fromJson(res.getJSONObject("data").getString("time"), new TypeToken<List<String>>(){}.getType());
                        totalValues = new Gson().fromJson(res.getJSONObject("data").getString("total"), new TypeToken<List<Float>>(){}.getType());
                        singleValues = new Gson().fromJson(res.getJSONObject("data").getString("single"), new TypeToken<List<Float>>(){}.getType());
                        totalDisValues = new Gson().fromJson(res.getJSONObject("data").getString("totalDis"), new TypeToken<List<Float>>(){}.getType());


                        // Tail slices keep at most the last N items: with 25 labels the last ten
                        // are indices 15 to 24, with 7 labels max(0, -3) gives 0 and all 7 are
                        // kept.
                        leastTenTimeLabels = timeLabels.subList(Math.max(0, timeLabels.size() - 10), timeLabels.size());
                        leastTenTotalValues = totalValues.subList(Math.max(0, totalValues.size() - 10), totalValues.size());
                        leastTenSingleValues = singleValues.subList(Math.max(0, singleValues.size() - 10), singleValues.size());
                        leastTenTotalDisValues = totalDisValues.subList(Math.max(0, totalDisValues.size() - 10), totalDisValues.size());

                        leastTwentyTimeLabels = timeLabels.subList(Math.max(0, timeLabels.size() - 20), timeLabels.size());
                        leastTwentyTotalValues = totalValues.subList(Math.max(0, totalValues.size() - 20), totalValues.size());
                        leastTwentySingleValues = singleValues.subList(Math.max(0, singleValues.size() - 20), singleValues.size());
                        leastTwentyTotalDisValues = totalDisValues.subList(Math.max(0, totalDisValues.size() - 20), totalDisValues.size());

                        // 图表在主线程中设置
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // total distance
                                configureLineChart(distanceChart, timeLabels, totalValues);
                                // Empty dataset label, so the full-range charts show no legend
                                // text for their series.
                                LineData dataDis = buildLineData(timeLabels, totalValues, ""); // 生成 LineData 对象
                                distanceChart.setData(dataDis);
                                distanceChart.invalidate();
                                // Called after setData so the limit applies to the loaded x range;
                                // at most 15 points show at once and the rest are reached by
                                // scrolling.
                                distanceChart.setVisibleXRangeMaximum(15);

                                // single distance
                                setupXAxisAndOffsets(singleChart, timeLabels);
                                LineData dataSingle = buildLineData(timeLabels, singleValues, ""); // 生成 LineData 对象
                                singleChart.setData(dataSingle);
                                singleChart.invalidate();
                                singleChart.setVisibleXRangeMaximum(15);

                                // currently crack total distance
                                setupChartLayout(totalDistChart, timeLabels);
                                LineData dataCurrentDist = buildLineData(timeLabels, totalDisValues, ""); // 生成 LineData 对象
                                totalDistChart.setData(dataCurrentDist);
                                totalDistChart.invalidate();
                                totalDistChart.setVisibleXRangeMaximum(15);




                                // The last-ten charts set no visible range limit, since ten points
                                // fit without scrolling.
                                configureLineChart(leastTenDistanceChart, leastTenTimeLabels, leastTenTotalValues);
                                LineData dataLeastTenDis = buildLineData(leastTenTimeLabels, leastTenTotalValues, ""); // 生成 LineData 对象
                                leastTenDistanceChart.setData(dataLeastTenDis);
                                leastTenDistanceChart.invalidate();

                                // single distance
                                setupXAxisAndOffsets(leastTenSingleChart, leastTenTimeLabels);
                                LineData dataLeastTenSingle = buildLineData(leastTenTimeLabels, leastTenSingleValues, "单次位移-近十次"); // 生成 LineData 对象
                                leastTenSingleChart.setData(dataLeastTenSingle);
                                leastTenSingleChart.invalidate();

                                // currently crack total distance
                                setupChartLayout(leastTenTotalDistChart, leastTenTimeLabels);
                                LineData dataLeastTenCurrentDist = buildLineData(leastTenTimeLabels, leastTenTotalDisValues, "累计位移-近十次"); // 生成 LineData 对象
                                leastTenTotalDistChart.setData(dataLeastTenCurrentDist);
                                leastTenTotalDistChart.invalidate();




                                configureLineChart(leastTwentyDistanceChart, leastTwentyTimeLabels, leastTwentyTotalValues);
                                LineData dataLeastTwentyDis = buildLineData(leastTwentyTimeLabels, leastTwentyTotalValues, "距离-近二十次"); // 生成 LineData 对象
                                leastTwentyDistanceChart.setData(dataLeastTwentyDis);
                                leastTwentyDistanceChart.invalidate();
                                // The last-twenty distance chart caps its window at 16 points,
                                // while its single and cumulative companions below set no cap.
                                leastTwentyDistanceChart.setVisibleXRangeMaximum(16);


                                // single distance
                                setupXAxisAndOffsets(leastTwentySingleChart, leastTwentyTimeLabels);
                                LineData dataLeastTwentySingle = buildLineData(leastTwentyTimeLabels, leastTwentySingleValues, "单次位移-近二十次"); // 生成 LineData 对象
                                leastTwentySingleChart.setData(dataLeastTwentySingle);
                                leastTwentySingleChart.invalidate();

                                // currently crack total distance
                                setupChartLayout(leastTwentyTotalDistChart, leastTwentyTimeLabels);
                                LineData dataLeastTwentyCurrentDist = buildLineData(leastTwentyTimeLabels, leastTwentyTotalDisValues, "累计位移-近二十次"); // 生成 LineData 对象
                                leastTwentyTotalDistChart.setData(dataLeastTwentyCurrentDist);
                                leastTwentyTotalDistChart.invalidate();
                            }
                        });


                    } catch (JSONException e) {
                        // A malformed response surfaces as an unchecked exception on this worker
                        // thread, so no chart is filled.
                        throw new RuntimeException(e);
                    }

                }
            }
        }.start();

        // Only direct children are checked, so a LineChart nested inside another container would
        // not be part of chartViews and would not be toggled.
        List<View> views = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            View childAt = cl.getChildAt(i);
            if (childAt instanceof LineChart) views.add(childAt);
        }
        chartViews = views;


    }

    public JSONObject fetchPlateData(String url, String plateId) {
        // Relaxes StrictMode for the calling thread before the request is built.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The body carries the session's user id alongside the plate id, sent as an HTTP POST
        // form.
        formBuilder.add("userId", String.valueOf(Session.userId));
        formBuilder.add("plateId", plateId);
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(formBody);
        Request request = requestBuilder.build();

        // JsonHttp.fetchJson returns the parsed object; the caller treats null as "no data" and
        // skips all chart setup.
        return JsonHttp.fetchJson(this, request);
    }

    public void showSelectTimeDialog(LineChart totalChart, LineChart leastTenChart, LineChart leastTwentyChart) {
        // Builds a top-anchored dialog for picking the time range; the three buttons are
        // reassigned to fields each time the dialog opens.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.chart_selecttime,null);
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.show();

        leastTenTimeButton = dialogView.findViewById(R.id.leastTenTimeBtn);
        leastTwentyTimeButton = dialogView.findViewById(R.id.leastTwentyTimeBtn);

        totalTimeButton = dialogView.findViewById(R.id.totalBtn);
        totalTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each range button shows only its matching chart by id and then dismisses the
                // dialog, so a choice closes it in one step.
                showOnlyChart(ChartActivity.this, chartViews, totalChart.getId());
                dialog.dismiss();
            }
        });
        leastTenTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOnlyChart(ChartActivity.this, chartViews, leastTenChart.getId());
                dialog.dismiss();
            }
        });
        leastTwentyTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOnlyChart(ChartActivity.this,chartViews, leastTwentyChart.getId());
                dialog.dismiss();
            }
        });

        dialog.show();
        // The inflated view is set as the window content after show(), and the alternate
        // input-method focus flag is cleared from that window.
        dialog.getWindow().setContentView(dialogView);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);




    }

    /**
     * Makes the chart whose id matches chartId visible and hides every other entry; INVISIBLE
     * keeps the hidden charts' layout space, so positions do not shift.
     */
    public static void showOnlyChart(ChartActivity chartActivity, List<View> chartViews, int chartId) {
        for (int i = 0; i < chartViews.size(); i++) {
            View element = chartViews.get(i);
            if (element.getId() == chartId) element.setVisibility(View.VISIBLE);
            else element.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Same axis styling and padding as setupChartLayout; used here for the single-displacement
     * charts.
     */
    public void setupXAxisAndOffsets(LineChart lineChart, List<String> labels) {
        configureAxes(lineChart.getXAxis(), lineChart.getAxisLeft(), lineChart.getAxisRight(), labels);
        lineChart.setExtraLeftOffset(30f); // 向右偏移30dp(X轴-->值)
        lineChart.setExtraRightOffset(50f);
        lineChart.getDescription().setEnabled(false);
    }
}
