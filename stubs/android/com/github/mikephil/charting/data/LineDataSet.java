// Stand-in for MPAndroidChart: com.github.mikephil.charting.data.LineDataSet, one line's points and look.
// The point colours (the first also colours the line; empty -> DEFAULT_COLOR), the circle radius
// (given in dp, kept in pixels) and whether each point's value is drawn through the value formatter.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

    public static final int DEFAULT_COLOR = Color.rgb(64, 128, 255);

    public List<Integer> colors = new ArrayList<>();
    public float circleRadius = 8f;
    public boolean drawValues = true;

    private final List<Entry> entries;
    private final String label;
    private ValueFormatter valueFormatter;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
        colors.add(DEFAULT_COLOR);
    }

    public List<Entry> getEntries() { return entries; }

    public void setColors(List<Integer> colors) { this.colors = colors; }

    public void setCircleRadius(float radius) { circleRadius = Utils.convertDpToPixel(radius); }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }

    public void setValueFormatter(ValueFormatter formatter) { this.valueFormatter = formatter; }

    public ValueFormatter getValueFormatter() { return valueFormatter; }
}
