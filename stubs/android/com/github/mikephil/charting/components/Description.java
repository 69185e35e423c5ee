// Stand-in for MPAndroidChart: com.github.mikephil.charting.components.Description.
// a: enabled. The stand-in chart has no description text, so nothing is drawn for it either way.
package com.github.mikephil.charting.components;

public class Description {
    public boolean a = true;
}
