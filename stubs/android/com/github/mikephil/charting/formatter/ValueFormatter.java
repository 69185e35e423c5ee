// Stand-in for MPAndroidChart: com.github.mikephil.charting.formatter.ValueFormatter.
// Turns an axis position or a point's value into the text drawn for it.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public abstract String getFormattedValue(float value);
}
