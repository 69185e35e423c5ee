/*
 * Switches the result screen from the measure point list back to the project list by hiding one
 * view and showing the other.
 */
package app.velsaren.ui;

import android.view.View;

import com.example.velsaren.CrackResultActivity;

public class BackClickListener implements View.OnClickListener {
    public final CrackResultActivity activity;

    public BackClickListener(CrackResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 返回工程列表
        activity.measurePointList.setVisibility(View.GONE);
        activity.projectList.setVisibility(View.VISIBLE);
    }
}
