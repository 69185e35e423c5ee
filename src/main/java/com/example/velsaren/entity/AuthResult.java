/*
 * Builds a result object from the map an authorization SDK returns. The constructor copies the
 * resultStatus, result and memo entries, then splits result on "&" into name=value pairs and keeps
 * the auth_code and result_code values, optionally passed through removeBrackets. A null map or a
 * missing result entry leaves the later fields null.
 */
package com.example.velsaren.entity;

import android.text.TextUtils;

import java.util.Map;

/**
 * 授权SDK返回的结果，result中的 "key=value&..." 解析出 result_code, auth_code
 */
public class AuthResult {
    public String resultStatus;
    public String result;
    public String memo;
    public String resultCode;
    public String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
        if (result == null) {
            return;
        }
        // Each pair splits at its first "=", so a value may itself contain "="; pairs without one
        // are skipped, and for a repeated name the last one wins. With removeBrackets true,
        // "result_code=200&auth_code={ab}" gives resultCode "200" and authCode "ab".
        String[] pairs = result.split("&");
        for (String pair : pairs) {
            int index = pair.indexOf('=');
            if (index < 0) {
                continue;
            }
            String name = pair.substring(0, index);
            String value = removeBrackets(pair.substring(index + 1), removeBrackets);
            if (name.equals("auth_code")) {
                authCode = value;
            } else if (name.equals("result_code")) {
                resultCode = value;
            }
        }
    }

    // 去掉值两端的引号或大括号
    public static String removeBrackets(String value, boolean remove) {
        // Strips at most one leading and one trailing quote or brace, each side independently, so
        // "{x\"" becomes "x" and a lone "\"" becomes empty; null or empty input is returned
        // unchanged.
        if (remove && !TextUtils.isEmpty(value)) {
            if (value.startsWith("\"") || value.startsWith("{")) {
                value = value.substring(1);
            }
            if (value.endsWith("\"") || value.endsWith("}")) {
                value = value.substring(0, value.length() - 1);
            }
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "authCode={" + authCode + "}; resultStatus={" + resultStatus + "}; memo={" + memo
                + "}; result={" + result + "}";
    }
}
