/*
 * Turns chart axis values into text by using each value, cut to an int, as an index into labels.
 */
package app.crack.support;

import android.content.Context;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class LabelAxisFormatter extends ValueFormatter {
    public final Context context;
    public final List<String> labels;

    public LabelAxisFormatter(Context context, List<String> labels) {
        this.context = context;
        this.labels = labels;
    }

    // x轴的值是标签下标，越界时不显示
    @Override
    public String getFormattedValue(float value) {
        // The cast truncates toward zero, so 2.7 shows labels.get(2) and -0.5 becomes index 0.
        int index = (int) value;
        if (index < 0 || index >= labels.size()) return "";
        return labels.get(index);
    }
}
