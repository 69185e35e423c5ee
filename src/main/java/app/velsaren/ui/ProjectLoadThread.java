/*
 * Fetches the user's projects on a worker thread. A response with code "200" has its data array
 * parsed into the activity's projects list, and then the project and measure-point updaters are
 * queued on the UI thread in that order. A null response or any other code shows a fetch-failed
 * toast on the UI thread. A JSONException, such as one from a missing key, is only logged.
 */
package app.velsaren.ui;

import android.widget.Toast;

import app.util.Session;

import com.example.velsaren.CrackResultActivity;
import com.example.velsaren.R;
import com.example.velsaren.entity.Project;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectLoadThread extends Thread {

    public final CrackResultActivity activity;

    public ProjectLoadThread(CrackResultActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            JSONObject json = activity.requestByUserId(activity.getString(R.string.javaBsUrl) + "api/project/get",
                    String.valueOf(Session.userId));
            if (json != null) {
                if (json.getString("code").equals("200")) {
                    String projectsJson = json.getString("data");
                    activity.projects = new Gson().fromJson(projectsJson,
                            new TypeToken<List<Project>>() {
                            }.getType());
                    // Both updaters run on the main thread in posting order, so measure points
                    // refresh after projects, and both read the list set above.
                    activity.runOnUiThread(activity.projectsUpdater);
                    activity.runOnUiThread(activity.measurePointsUpdater);
                    return;
                } else {
                    // Toasts are made on the UI thread, hence the post instead of calling makeText
                    // from this worker thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "数据获取失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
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
