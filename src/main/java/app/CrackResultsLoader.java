/*
 * Reloads the first page of crack results for the activity's current plate on a background thread.
 * It resets page to 1 and clears the shown results on the UI thread before the request. On a 200
 * reply it advances page, parses the data array with Gson and appends the items on the UI thread.
 * Other codes show a toast, and a null reply or a JSON error ends the thread without feedback.
 */
package app;

import android.widget.Toast;

import app.util.Session;

import com.example.velsaren.CrackResultActivity;
import com.example.velsaren.R;
import com.example.velsaren.entity.CrackResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CrackResultsLoader extends Thread {
    public final CrackResultActivity.MeasurePointsCallback.MeasurePointClickHandler handler;

    public CrackResultsLoader(CrackResultActivity.MeasurePointsCallback.MeasurePointClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        final CrackResultActivity activity = handler.outer.activity;
        // Starting at page 1 and clearing first makes this a full refresh; after a successful load
        // page is 2.
        activity.page = 1;
        activity.runOnUiThread(activity.clearCrackResults);
        JSONObject json = activity.requestCrackResults(activity.getString(R.string.javaBsUrl) + "api/crackResult/get",
                Session.userName, Session.password, activity.plateId, activity.page.toString(), activity.pageSize.toString());
        // A null reply ends the thread after the list was already cleared, so it stays empty.
        if (json == null) return;
        try {
            if (json.getString("code").equals("200")) {
                // page is only advanced on a 200 reply, so a failed request leaves it at 1.
                activity.page += 1;
                final List<CrackResult> results = new Gson().fromJson(json.getString("data"),
                        new TypeToken<List<CrackResult>>() {
                        }.getType());
                // clearCrackResults was posted earlier to the same UI queue, so it runs before
                // this append.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 适配器持有 crackResults 列表，只替换其内容；首次加载失败时适配器尚未创建
                        if (results != null) activity.crackResults.addAll(results);
                        (activity.crackResultAdapter == null
                                ? activity.crackResultsUpdater : activity.notifyCrackResultsChanged).run();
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
