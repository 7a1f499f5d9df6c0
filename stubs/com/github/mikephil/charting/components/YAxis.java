/* Stand-in for MPAndroidChart's y axis: see AxisBase; keeps whether it starts at zero. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private boolean startAtZero = true;

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }
}
