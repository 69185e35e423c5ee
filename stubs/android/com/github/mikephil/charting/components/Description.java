// Stand-in for MPAndroidChart: com.github.mikephil.charting.components.Description.
// The stand-in chart has no description text, so nothing is drawn for it whether enabled or not.
package com.github.mikephil.charting.components;

public class Description {
    public boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
