// Stand-in for MPAndroidChart: com.github.mikephil.charting.components.AxisBase, what X and Y axes share:
// enabled, the label formatter (null: plain numbers), the axis line's colour and width in dp, whether
// grid lines, the axis line and labels are drawn, a fixed axis range (else the data's range is used)
// and the least step between labels.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase {
    public boolean enabled = true;
    public ValueFormatter valueFormatter;
    public int axisLineColor = Color.GRAY;
    public boolean drawGridLines = true;
    public boolean drawAxisLine = true;
    public boolean drawLabels = true;

    public float lineWidth = 1f;
    public float maximum = Float.NaN;
    public float minimum = Float.NaN;
    public float granularity = 1f;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }

    public ValueFormatter getValueFormatter() { return valueFormatter; }

    public void setAxisLineColor(int color) { axisLineColor = color; }

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }

    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }

    public void setAxisLineWidth(float width) { lineWidth = width; }

    public void setAxisMaximum(float max) { maximum = max; }

    public void setAxisMinimum(float min) { minimum = min; }

    public void setGranularity(float step) { granularity = step; }
}
