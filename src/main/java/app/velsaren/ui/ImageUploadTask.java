/*
 * Decodes a QR code from the image at path in the background. For a 16-character code it sets
 * plateId and asks the server about the plate's state for the current user. onPostExecute acts on
 * that reply: a toast for data 3 or 2, the bind dialog for 1, and measureUploadTask on a new
 * thread for any other value. Each path ending here in a toast or a quiet return first posts
 * hideProgressRunnable; the dialog and upload paths do not hide it.
 */
package app.velsaren.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import app.util.Session;

import com.example.velsaren.CrackActivity;
import com.example.velsaren.R;
import com.example.velsaren.entity.QRCodeDecoder;

import org.json.JSONObject;

public class ImageUploadTask extends AsyncTask<String, String, String> {
    public final CrackActivity activity;
    public final String path;
    /** 测量板状态（api/crackMeasure/isFirst 的应答），在后台线程中查询 */
    public JSONObject plateState;

    public ImageUploadTask(CrackActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public String doInBackground(String... params) {
        String qrCode = QRCodeDecoder.syncDecodeQRCode(path);
        if (qrCode != null && qrCode.length() == 16) {
            // plateId is set before the request, whose arguments carry only the URL and the user
            // id.
            activity.plateId = qrCode.substring(0, 10);
            plateState = activity.postPlateUser(activity.getString(R.string.javaBsUrl) + "api/crackMeasure/isFirst", String.valueOf(Session.userId));
        }
        return qrCode;
    }

    @Override
    public void onPostExecute(String qrCode) {
        super.onPostExecute(qrCode);
        if (qrCode == null) {
            // Posting through runOnUiThread from the UI thread runs the runnable at once.
            activity.runOnUiThread(activity.hideProgressRunnable);
            Toast.makeText(activity, "未检测到二维码", Toast.LENGTH_LONG).show();
        } else {
            try {
                Toast toast;
                if (qrCode.length() != 16) {
                    toast = Toast.makeText(activity, "未认证的二维码", Toast.LENGTH_LONG);
                } else {
                    activity.randomCode = qrCode;
                    // plateId is assigned again on the UI thread with the same ten characters.
                    activity.plateId = qrCode.substring(0, 10);
                    JSONObject dataJson = plateState;
                    // A failed status request leaves plateState null; the progress is hidden and
                    // nothing else is shown.
                    if (dataJson == null) {
                        activity.runOnUiThread(activity.hideProgressRunnable);
                        return;
                    }
                    Integer data = dataJson.getInt("data");
                    if (data == 3) {
                        toast = Toast.makeText(activity, "无该测量板信息", Toast.LENGTH_SHORT);
                    } else if (data == 1) {
                        activity.showBindDialog();
                        return;
                    } else if (data == 2) {
                        toast = Toast.makeText(activity, "该账号无此测量版", Toast.LENGTH_SHORT);
                    } else {
                        // Any data value other than 1, 2 or 3 starts the measurement upload off
                        // the UI thread.
                        new Thread(activity.measureUploadTask).start();
                        return;
                    }
                }
                activity.runOnUiThread(activity.hideProgressRunnable);
                toast.show();
            } catch (Exception e) {
                // Any exception, such as a missing integer data field, hides the progress and
                // reports a failed detection.
                activity.runOnUiThread(activity.hideProgressRunnable);
                Toast.makeText(activity, "检测失败，请重新上传图片", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }
}
