// Stand-in for MPAndroidChart: com.github.mikephil.charting.data.LineDataSet, one line's points and look.
// a: point colours (the first also colours the line; empty -> DEFAULT_COLOR), p: circle radius in
// pixels, E: draw each point's value through the value formatter.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

    public static final int DEFAULT_COLOR = Color.rgb(64, 128, 255);

    public List<Integer> a = new ArrayList<>();
    public float p = 8f;
    public boolean E = true;

    private final List<Entry> entries;
    private final String label;
    private ValueFormatter valueFormatter;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
        a.add(DEFAULT_COLOR);
    }

    public List<Entry> getEntries() { return entries; }

    public void setValueFormatter(ValueFormatter formatter) { this.valueFormatter = formatter; }

    public ValueFormatter getValueFormatter() { return valueFormatter; }
}
