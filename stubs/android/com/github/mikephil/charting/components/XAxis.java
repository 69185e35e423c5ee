// Stand-in for MPAndroidChart: com.github.mikephil.charting.components.XAxis.
// P: where the axis is drawn; F: keep the first and last labels inside the chart instead of centring
// them on their points.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM }

    public XAxisPosition P = XAxisPosition.TOP;
    public boolean F = false;
}
