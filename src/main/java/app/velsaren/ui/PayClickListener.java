/*
 * Starts payment for the top-up chosen in the activity. On click it checks the Alipay box first,
 * then WeChat, and starts a worker thread that asks the backend to create an order from the
 * selected amount, user id, user name and selected times. The Alipay path hands the returned order
 * string to the Alipay SDK and posts the result map to the activity's handler. The WeChat path
 * builds a pay request from the returned fields and hands it to the WeChat app. If neither box is
 * checked no thread starts, and the sheet is cancelled in every case.
 */
package app.velsaren.ui;

import android.os.Message;
import android.util.Log;
import android.view.View;

import app.util.Session;

import com.alipay.sdk.app.PayTask;
import com.example.velsaren.R;
import com.example.velsaren.TopUpActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class PayClickListener implements View.OnClickListener {
    public final TopUpActivity activity;
    public final BottomSheetDialog dialog;

    public PayClickListener(TopUpActivity activity, BottomSheetDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Thread thread;
        if (activity.aliCheckBox.isChecked()) {
            thread = new Thread(new Runnable() {
                @SneakyThrows
                public void run() {
                    JSONObject result = activity.createPayment(activity.getString(R.string.javaBsUrl) + "api/pay/aliCreateOrder", activity.selectedMoney, String.valueOf(Session.userId), Session.userName, activity.selectedTimes.toString());
                    if (result == null) return; // 请求失败时 fetchJson 已提示
                    String aliString = result.getString("data");
                    // payV2 blocks until the user leaves the Alipay screen, which is why this runs
                    // on a worker thread; passing true asks the SDK to show its loading indicator.
                    Map<String, String> cn = new PayTask(activity).payV2(aliString, true);
                    Log.i("msp", cn.toString());
                    // The result map goes through resultHandler with what = 1, so it is handled on
                    // the handler's thread rather than here.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = cn;
                    activity.resultHandler.sendMessage(msg);
                }
            });
            thread.start();
        } else if (activity.wechatCheckBox.isChecked()) {
            thread = new Thread(new Runnable() {
                @SneakyThrows
                public void run() {
                    JSONObject result = activity.createPaymentOrder(activity.getString(R.string.javaBsUrl) + "api/pay/vxCreateOrder", activity.selectedMoney, String.valueOf(Session.userId), Session.userName, activity.selectedTimes.toString());
                    if (result == null) return; // 请求失败时 fetchJson 已提示
                    // The data field holds a JSON object as a string, so it is parsed a second
                    // time to read prepayId, nonceStr, timeStamp and paySign.
                    JSONObject data = new JSONObject(result.getString("data"));
                    // orderSubject serves as the WeChat app id, both for registering the API and
                    // inside the request.
                    IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, activity.orderSubject);
                    iwxapi.registerApp(activity.orderSubject);
                    PayReq request = new PayReq();
                    request.appId = activity.orderSubject;
                    request.partnerId = "YOUR_PARTNER_ID";
                    request.prepayId = data.getString("prepayId");
                    // Sign=WXPay is the fixed package value the WeChat pay request expects.
                    request.packageValue = "Sign=WXPay";
                    request.nonceStr = data.getString("nonceStr");
                    request.timeStamp = data.getString("timeStamp");
                    request.sign = data.getString("paySign");
                    iwxapi.sendReq(request);
                    // The activity closes as soon as the request is handed to WeChat, without
                    // waiting for the payment outcome.
                    activity.finish();
                }
            });
            thread.start();
        }
        // Runs right after the thread starts, so the sheet closes before the order request
        // returns.
        dialog.cancel();
    }
}
