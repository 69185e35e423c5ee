/*
 * Checks a photographed QR code and routes the user by the plate state the backend reports.
 * doInBackground decodes the image at path and, for a 16-character code, queries the plate state
 * using its first 10 characters and the user id, keeping the reply in plateState. onPostExecute
 * runs on the UI thread and stores the code and plate id on the activity. It then shows a toast,
 * opens the project sheet, opens the phone sheet or starts upload and measurement.
 */
package app.velsaren.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import app.util.Session;

import com.example.velsaren.CrackResultShowActivity;
import com.example.velsaren.R;

import org.json.JSONObject;

public class QrCodeCheckTask extends AsyncTask<String, String, String> {
    public final CrackResultShowActivity activity;
    public final String path;
    /** 测量板状态（api/crackMeasure/isFirst 的应答），在后台线程中查询 */
    public JSONObject plateState;

    public QrCodeCheckTask(CrackResultShowActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public String doInBackground(String... params) {
        String qrCode = CrackResultShowActivity.decodeQrCode(activity, path);
        // The request is made only for 16-character codes; for example, the code
        // "ABCDEFGHIJ123456" sends the plate id "ABCDEFGHIJ".
        if (qrCode != null && qrCode.length() == 16)
            plateState = activity.postPlateUserForm(activity.getString(R.string.javaBsUrl) + "api/crackMeasure/isFirst", qrCode.substring(0, 10), String.valueOf(Session.userId));
        return qrCode;
    }

    @Override
    public void onPostExecute(String qrCode) {
        super.onPostExecute(qrCode);
        if (qrCode == null) {
            Toast.makeText(activity, "未检测到二维码", Toast.LENGTH_LONG).show();
        } else {
            try {
                Toast toast;
                if (qrCode.length() != 16) {
                    toast = Toast.makeText(activity, "未认证的二维码", Toast.LENGTH_LONG);
                } else {
                    activity.randomCode = qrCode;
                    activity.plateId = qrCode.substring(0, 10);
                    JSONObject dataJson = plateState;
                    // A null plateState ends here with no toast.
                    if (dataJson == null) return;
                    Integer data = dataJson.getInt("data");
                    // State 1 opens the project sheet, states 2 and 3 show toasts, and any other
                    // value continues according to inputWay.
                    if (data == 3) {
                        toast = Toast.makeText(activity, "无该测量板信息", Toast.LENGTH_SHORT);
                    } else if (data == 1) {
                        activity.showProjectSheet();
                        return;
                    } else if (data == 2) {
                        toast = Toast.makeText(activity, "该账号无此测量版", Toast.LENGTH_SHORT);
                    } else {
                        // Input way 1 runs uploadAndMeasure on a new thread; any other value shows
                        // the phone sheet instead.
                        if (activity.inputWay == 1) {
                            new ShowActivityThread(this).start();
                            return;
                        } else {
                            CrackResultShowActivity.showPhoneSheet(activity);
                            return;
                        }
                    }
                }
                // Reached only by the branches that set toast; every other branch returns before
                // this line.
                toast.show();
            } catch (Exception e) {
                // Any failure while reading the state, such as a missing data field, ends in this
                // toast.
                Toast.makeText(activity, "检测失败，请重新上传图片1", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }
}
