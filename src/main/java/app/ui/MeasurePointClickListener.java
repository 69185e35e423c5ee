/*
 * Handles a tap on a measure point. It records the chosen point on the activity, updates the
 * selection label, closes the bottom sheet, and starts loading that point's crack results and
 * chart data.
 */
package app.ui;

import android.view.View;

import app.ChartDataLoader;
import app.CrackResultsLoader;

import com.example.velsaren.CrackResultActivity;

public class MeasurePointClickListener implements View.OnClickListener {
    public final MeasurePointAdapter owner;
    public final int position;

    public MeasurePointClickListener(MeasurePointAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            int pos = this.position;
            CrackResultActivity.MeasurePointsCallback.MeasurePointClickHandler handler =
                    (CrackResultActivity.MeasurePointsCallback.MeasurePointClickHandler) owner.listener;
            // The point is read from the activity's list at the captured position, not from the
            // adapter.
            handler.outer.activity.plateId = handler.outer.activity.measurePoints.get(pos).getPlateId();
            handler.outer.activity.measurePointName = handler.outer.activity.measurePoints.get(pos).getMeasurePoint();
            handler.outer.activity.selectText.setText(handler.outer.activity.projectName + "/" + handler.outer.activity.measurePointName);
            handler.outer.activity.bottomSheetDialog.cancel();

            // Both loaders receive the handler only after the selection fields have been set.
            new CrackResultsLoader(handler).start();
            new ChartDataLoader(handler).start();
        }
    }
}
