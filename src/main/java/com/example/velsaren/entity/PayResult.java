/*
 * Copies the resultStatus and result entries of a payment SDK's result map into fields; other keys
 * are ignored, and a null map or an absent key leaves the field null.
 */
package com.example.velsaren.entity;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付SDK返回的结果（resultStatus, result）
 */
public class PayResult {
    public String resultStatus;
    public String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
