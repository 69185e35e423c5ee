package app.velsaren.ui;

import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.example.velsaren.CrackResultShowActivity;
import com.example.velsaren.R;

import app.util.JsonHttp;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitResultClickListener implements View.OnClickListener {
    public final CrackResultShowActivity activity;
    public final EditText input;
    public final AlertDialog dialog;

    public SubmitResultClickListener(CrackResultShowActivity activity, EditText input, AlertDialog dialog) {
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // 提交最终的实际值
        new Thread() {
            public void run() {
                try {
                    activity.centerDistance = String.format("%.2f", Double.parseDouble(input.getText().toString()));
                } catch (NumberFormatException e) {
                    return; // 输入为空或不是数值：不提交，对话框保持打开
                }
                String upString = activity.recordId;
                String urString = activity.centerDistance;
                StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(tp);
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("actualValue", urString);
                builder.add("id", upString);
                FormBody paramRequestBody = builder.build();
                Request.Builder builder1 = new Request.Builder();
                builder1.url(activity.getString(R.string.imageBsUrl) + "ReceiveCrackResultHandler.ashx?");
                builder1.post(paramRequestBody);
                JSONObject tempJson = JsonHttp.fetchJson(activity, builder1.build());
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
