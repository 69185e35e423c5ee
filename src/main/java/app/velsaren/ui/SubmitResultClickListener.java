package app.velsaren.ui;

import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;

import com.example.velsaren.CrackResultShowActivity;

import app.util.JsonHttp;

import g.e0;
import g.u;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitResultClickListener implements View.OnClickListener {
    public final CrackResultShowActivity activity;
    public final EditText input;
    public final b.a.k.e_2 dialog;

    public SubmitResultClickListener(CrackResultShowActivity activity, EditText input, b.a.k.e_2 dialog) {
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 提交最终的实际值
        new Thread() {
            public void run() {
                activity.centerDistance = String.format("%.2f", Double.parseDouble(input.getText().toString()));
                String upString = activity.recordId;
                String urString = activity.centerDistance;
                StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(tp);
                u.a_2 builder = new u.a_2();
                builder.a("actualValue", urString);
                builder.a("id", upString);
                u paramRequestBody = builder.a();
                e0.a_2 builder1 = new e0.a_2();
                builder1.b("http://203.0.113.10:8899/ReceiveCrackResultHandler.ashx?");
                builder1.a(paramRequestBody);
                JSONObject tempJson = JsonHttp.fetchJson(activity, builder1.a());
                if (tempJson != null) {
                    try {
                        if (tempJson.getString("state").equals("success")) {
                            String data = tempJson.getString("list");
                            CrackResultShowActivity.ResultUpdateTask task =
                                    (CrackResultShowActivity.ResultUpdateTask) activity.updateResultTask;
                            task.result = data;
                            activity.runOnUiThread(task);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        }.start();
    }
}
