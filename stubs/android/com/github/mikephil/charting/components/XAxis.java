// Stand-in for MPAndroidChart: com.github.mikephil.charting.components.XAxis.
// The position says where the axis is drawn; avoiding first/last clipping keeps the first and last
// labels inside the chart instead of centring them on their points.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM }

    public XAxisPosition position = XAxisPosition.TOP;
    public boolean avoidFirstLastClipping = false;

    public void setPosition(XAxisPosition position) { this.position = position; }

    public void setAvoidFirstLastClipping(boolean enabled) { avoidFirstLastClipping = enabled; }
}
