/*
 * Fetches the measure points of one project on a background thread and replaces the activity's
 * measurePoints list with them on the UI thread. The request sends projectId as a string. A 200
 * reply is parsed with Gson, other codes show a toast, and a null reply or JSON error ends the
 * thread without feedback.
 */
package app;

import android.widget.Toast;

import com.example.velsaren.CrackResultActivity;
import com.example.velsaren.R;
import com.example.velsaren.entity.MeasurePoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasurePointsLoader extends Thread {
    public final CrackResultActivity.ProjectsCallback.ProjectClickHandler handler;
    public final Integer projectId;

    public MeasurePointsLoader(CrackResultActivity.ProjectsCallback.ProjectClickHandler handler, Integer projectId) {
        this.handler = handler;
        this.projectId = projectId;
    }

    @Override
    public void run() {
        final CrackResultActivity activity = handler.outer.activity;
        JSONObject json = activity.requestByProjectId(activity.getString(R.string.javaBsUrl) + "api/crackMeasure/getMeasurePoints",
                String.valueOf(projectId));
        // On a null reply the previous points stay in the list unchanged.
        if (json == null) return;
        try {
            if (json.getString("code").equals("200")) {
                final List<MeasurePoint> points = new Gson().fromJson(json.getString("data"),
                        new TypeToken<List<MeasurePoint>>() {
                        }.getType());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 适配器持有 measurePoints 列表，只替换其内容
                        activity.measurePoints.clear();
                        // A null data array leaves the list empty rather than keeping the previous
                        // project's points.
                        if (points != null) activity.measurePoints.addAll(points);
                        // The adapter is only told after clear and addAll, so it sees the finished
                        // list.
                        activity.notifyMeasurePointsChanged.run();
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "数据获取失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
