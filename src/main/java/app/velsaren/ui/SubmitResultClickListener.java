/*
 * Submits the corrected actual value for the current crack record. On click, a worker thread
 * parses the input, stores it with two decimals in the activity's centerDistance, and posts it
 * together with recordId as a form to the result handler URL. On state "success", the returned
 * list string is handed to the activity's ResultUpdateTask, which runs on the UI thread. The
 * dialog is then dismissed whether or not the submit succeeded, but it stays open on input that
 * cannot be parsed.
 */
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
                    // For example, "7.5" is stored as "7.50", and that same string is sent as
                    // actualValue.
                    activity.centerDistance = String.format("%.2f", Double.parseDouble(input.getText().toString()));
                } catch (NumberFormatException e) {
                    return; // 输入为空或不是数值：不提交，对话框保持打开
                }
                String recordId = activity.recordId;
                String actualValue = activity.centerDistance;
                // StrictMode thread policies apply per thread, so this relaxes checks only for
                // this worker thread.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("actualValue", actualValue);
                builder.add("id", recordId);
                FormBody formBody = builder.build();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(activity.getString(R.string.imageBsUrl) + "ReceiveCrackResultHandler.ashx?");
                requestBuilder.post(formBody);
                JSONObject responseJson = JsonHttp.fetchJson(activity, requestBuilder.build());
                if (responseJson != null) {
                    try {
                        if (responseJson.getString("state").equals("success")) {
                            String data = responseJson.getString("list");
                            // Cast to ResultUpdateTask so its result field can be set before the
                            // task is posted to the UI thread.
                            CrackResultShowActivity.ResultUpdateTask task =
                                    (CrackResultShowActivity.ResultUpdateTask) activity.updateResultTask;
                            task.result = data;
                            activity.runOnUiThread(task);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Dialog.dismiss may be called from this worker thread, since it posts the
                // dismissal to the dialog's own thread.
                dialog.dismiss();
            }
        }.start();
    }
}
