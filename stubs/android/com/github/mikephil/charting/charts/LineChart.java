// Stand-in for MPAndroidChart: com.github.mikephil.charting.charts.LineChart, a line chart view.
// It keeps its data and axes and draws them plainly in onDraw: the no-data text while no data is set,
// else the enabled axes (line, grid, labels), the line through the entries, their circles and values.
// The x window starts at the axis minimum and is at most setVisibleXRangeMaximum wide. There are no
// touch gestures (zoom, scale, drag).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LineData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float extraLeftOffset; // dp
    private float extraRightOffset; // dp

    public LineChart(Context context) { super(context); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public Description getDescription() { return description; }

    /**
     * setData here only stores the data. MPAndroidChart's setData also gives data sets a default
     * value formatter where they need one and calls notifyDataSetChanged.
     */
    public void setData(LineData data) { this.data = data; }

    public LineData getData() { return data; }

    public void setVisibleXRangeMaximum(float range) { visibleXRangeMaximum = range; }

    public void setExtraLeftOffset(float dp) { extraLeftOffset = dp; }

    public void setExtraRightOffset(float dp) { extraRightOffset = dp; }

    public void setNoDataText(String text) { noDataText = text; }

    public void setNoDataTextColor(int color) { noDataTextColor = color; }

    // Without zooming the window never gets narrower than the data, and there are no gestures:
    // these three settings have nothing to act on in the stand-in.
    public void setVisibleXRangeMinimum(float range) { }

    public void setDoubleTapToZoomEnabled(boolean enabled) { }

    public void setScaleEnabled(boolean enabled) { }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = Utils.convertDpToPixel(10f);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        LineData shown = data;
        if (shown == null) {
            if (noDataText != null && !noDataText.isEmpty()) {
                paint.setColor(noDataTextColor);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }

        // ranges: fixed by the axis (maximum/minimum) or taken from the data
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : shown.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) { xMin = 0f; xMax = 1f; yMin = 0f; yMax = 1f; }
        if (Float.isInfinite(xMax - xMin) || Float.isInfinite(yMax - yMin)) return;
        float xLo = pick(xAxis.minimum, xMin), xHi = pick(xAxis.maximum, xMax);
        if (xHi - xLo > visibleXRangeMaximum) xHi = xLo + visibleXRangeMaximum;
        if (xHi <= xLo) xHi = xLo + 1f;
        // The y range comes straight from the data or from fixed axis limits. MPAndroidChart adds
        // space above and below, ten percent of the range each by default.
        float yLo = pick(axisLeft.minimum, yMin), yHi = pick(axisLeft.maximum, yMax);
        if (yHi <= yLo) yHi = yLo + 1f;

        // content area
        float pad = Utils.convertDpToPixel(10f), labelWidth = Utils.convertDpToPixel(30f), radius = 0f;
        for (LineDataSet set : shown.getDataSets()) radius = Math.max(radius, set.circleRadius);
        boolean xBottom = xAxis.position == XAxis.XAxisPosition.BOTTOM;
        boolean xLabels = xAxis.enabled && xAxis.drawLabels;
        float left = Utils.convertDpToPixel(extraLeftOffset) + pad + (axisLeft.enabled && axisLeft.drawLabels ? labelWidth : 0f);
        float right = getWidth() - Utils.convertDpToPixel(extraRightOffset) - pad - (axisRight.enabled && axisRight.drawLabels ? labelWidth : 0f);
        float top = pad + textSize + radius + (xLabels && !xBottom ? textSize + pad : 0f);
        float bottom = getHeight() - pad - (xLabels && xBottom ? textSize + pad : 0f);
        if (right <= left || bottom <= top) return;
        float xScale = (right - left) / (xHi - xLo), yScale = (bottom - top) / (yHi - yLo);

        // x axis
        if (xAxis.enabled) {
            float step = xAxis.granularity > 0f ? xAxis.granularity : 1f;
            while ((xHi - xLo) / step > 16f) step *= 2f;
            float start = (float) Math.ceil(xLo / step) * step;
            float axisY = xBottom ? bottom : top;
            paint.setTextAlign(Paint.Align.CENTER);
            for (int k = 0; start + k * step <= xHi + step * 1e-3f; k++) {
                float value = start + k * step, px = left + (value - xLo) * xScale;
                if (xAxis.drawGridLines) drawLine(canvas, px, top, px, bottom, Color.LTGRAY, 1f);
                if (xAxis.drawLabels) {
                    String text = label(xAxis, value, step);
                    float half = paint.measureText(text) / 2f;
                    float tx = xAxis.avoidFirstLastClipping ? Math.max(half, Math.min(getWidth() - half, px)) : px;
                    paint.setColor(Color.BLACK);
                    canvas.drawText(text, tx, xBottom ? axisY + pad + textSize * 0.8f : axisY - pad, paint);
                }
            }
            if (xAxis.drawAxisLine) drawLine(canvas, left, axisY, right, axisY, xAxis.axisLineColor, Utils.convertDpToPixel(xAxis.lineWidth));
        }

        // y axes
        drawYAxis(canvas, axisLeft, left, true, left, right, top, bottom, yLo, yHi, pad);
        drawYAxis(canvas, axisRight, right, false, left, right, top, bottom, yLo, yHi, pad);

        // lines, circles and values
        canvas.save();
        canvas.clipRect(left - radius - 1f, 0f, right + radius + 1f, getHeight());
        for (LineDataSet set : shown.getDataSets()) {
            List<Integer> colors = set.colors;
            int lineColor = colors == null || colors.isEmpty() ? LineDataSet.DEFAULT_COLOR : colors.get(0);
            Path path = new Path();
            List<Entry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float px = left + (e.getX() - xLo) * xScale, py = bottom - (e.getY() - yLo) * yScale;
                if (i == 0) path.moveTo(px, py);
                else path.lineTo(px, py);
            }
            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Utils.convertDpToPixel(1.5f));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            ValueFormatter formatter = set.getValueFormatter();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float px = left + (e.getX() - xLo) * xScale, py = bottom - (e.getY() - yLo) * yScale;
                paint.setColor(colors == null || colors.isEmpty() ? lineColor : colors.get(i % colors.size()));
                // Circles are always drawn here, solid. MPAndroidChart draws them only when the
                // set enables circles, and by default with a hole in each.
                canvas.drawCircle(px, py, set.circleRadius, paint);
                // Values are drawn whenever the set enables them. MPAndroidChart also stops
                // drawing values once the entry count reaches its maximum visible count, 100 by
                // default.
                if (set.drawValues) {
                    paint.setColor(Color.DKGRAY);
                    String text = formatter != null ? formatter.getFormattedValue(e.getY()) : String.valueOf(e.getY());
                    canvas.drawText(text, px, py - set.circleRadius - Utils.convertDpToPixel(3f), paint);
                }
            }
        }
        canvas.restore();
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float axisX, boolean isLeft, float left, float right,
                           float top, float bottom, float yLo, float yHi, float pad) {
        if (!axis.enabled) return;
        // a round step (1, 2 or 5 times a power of ten) giving about five labels, at least the granularity
        double raw = (yHi - yLo) / 5.0, power = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / power, round = (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * power;
        float step = (float) Math.max(axis.granularity, round);
        float start = (float) Math.ceil(yLo / step) * step;
        float yScale = (bottom - top) / (yHi - yLo);
        paint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int k = 0; start + k * step <= yHi + step * 1e-3f; k++) {
            float value = start + k * step, py = bottom - (value - yLo) * yScale;
            if (axis.drawGridLines) drawLine(canvas, left, py, right, py, Color.LTGRAY, 1f);
            if (axis.drawLabels) {
                paint.setColor(Color.BLACK);
                canvas.drawText(label(axis, value, step), isLeft ? axisX - pad / 2f : axisX + pad / 2f,
                        py + paint.getTextSize() / 3f, paint);
            }
        }
        if (axis.drawAxisLine) drawLine(canvas, axisX, top, axisX, bottom, axis.axisLineColor, Utils.convertDpToPixel(axis.lineWidth));
    }

    private void drawLine(Canvas canvas, float x1, float y1, float x2, float y2, int color, float width) {
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    private static float pick(float fixed, float fromData) {
        return Float.isNaN(fixed) ? fromData : fixed;
    }

    private static String label(AxisBase axis, float value, float step) {
        if (axis.valueFormatter != null) return axis.valueFormatter.getFormattedValue(value);
        int digits = step >= 1f ? 0 : (int) Math.ceil(-Math.log10(step) - 1e-6);
        return new DefaultValueFormatter(digits).getFormattedValue(value);
    }
}
