/*
 * Empties the activity's measurePoints list when the bottom sheet closes, so no points from the
 * last project remain in it on the next opening.
 */
package app.velsaren.ui;

import android.content.DialogInterface;

import com.example.velsaren.CrackResultActivity;

public class BottomSheetDismissListener implements DialogInterface.OnDismissListener {
    public final CrackResultActivity activity;

    public BottomSheetDismissListener(CrackResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 下次打开时从工程列表开始
        activity.measurePoints.clear();
    }
}
