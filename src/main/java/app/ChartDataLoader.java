/*
 * Runs CrackResultActivity.loadChartData on its own thread for the activity reached through the
 * given click handler.
 */
package app;

import com.example.velsaren.CrackResultActivity;

public class ChartDataLoader extends Thread {
    public final CrackResultActivity.MeasurePointsCallback.MeasurePointClickHandler handler;

    public ChartDataLoader(CrackResultActivity.MeasurePointsCallback.MeasurePointClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        CrackResultActivity.loadChartData(handler.outer.activity);
    }
}
