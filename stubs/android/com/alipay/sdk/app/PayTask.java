// Stand-in for the Alipay SDK: com.alipay.sdk.app.PayTask (payV2, getVersion).
// No payment is taken here. payV2 answers "6001" (not paid) with a memo saying so, unless a test's
// own call PayTask.setPaidForTest(true) said paid: then "9000" with the order string as its result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static final String VERSION = "15.8.00-stub";

    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
    }

    /** Tests only: make the next payV2 calls answer paid (true) or not paid (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (paidForTest) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo == null ? "" : orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "Alipay stand-in: no payment was taken");
        }
        return result;
    }

    public String getVersion() {
        return VERSION;
    }
}
