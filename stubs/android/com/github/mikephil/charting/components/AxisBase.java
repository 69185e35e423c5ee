// Stand-in for MPAndroidChart: com.github.mikephil.charting.components.AxisBase, what X and Y axes share,
// under the member names the app uses:
// a enabled, g label formatter (null: plain numbers), j axis line colour, t draw grid lines,
// u draw the axis line, v draw labels; a(w) axis line width in dp, b(max) / c(min) fix the axis
// range (else the data's range is used), d(step) the least step between labels.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase {
    public boolean a = true;
    public ValueFormatter g;
    public int j = Color.GRAY;
    public boolean t = true;
    public boolean u = true;
    public boolean v = true;

    public float lineWidth = 1f;
    public float maximum = Float.NaN;
    public float minimum = Float.NaN;
    public float granularity = 1f;

    public void a(float width) { lineWidth = width; }

    public void b(float max) { maximum = max; }

    public void c(float min) { minimum = min; }

    public void d(float step) { granularity = step; }
}
