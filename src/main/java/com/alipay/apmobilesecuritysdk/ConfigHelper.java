/*
 * Provides the string checks and storage access that ConfigStorage uses: a blank test, a reader
 * for property data and a writer for SharedPreferences. readPropertyData looks first at the JVM
 * system properties. It falls back to a file under a hidden directory on external storage and
 * returns null when neither holds data.
 */
package com.alipay.apmobilesecuritysdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 配置存储的辅助方法
 */
public class ConfigHelper {

    // 字符串为空（null 或去掉首尾空白后为空）
    public static boolean isBlank(String str) {
        // A string made only of spaces or tabs counts as blank, as does null.
        return str == null || str.trim().length() == 0;
    }

    // 字符串不为空
    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    // 读取property的已存数据：先取系统属性，没有时读SD卡中的 .SystemConfig/<propertyId> 文件
    public static String readPropertyData(String propertyId) {
        if (isBlank(propertyId)) {
            return null;
        }
        String data = System.getProperty(propertyId);
        // A non-blank system property wins, and external storage is not read at all.
        if (isNotBlank(data)) {
            return data;
        }
        if (!isExternalStorageMounted()) {
            return null;
        }
        File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + propertyId);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Reads in 1 KB chunks until the end of the stream, so a file of any length is read
            // whole and then decoded as UTF-8.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A read error gives null, the same as a missing file.
            return null;
        } finally {
            // The stream is closed on both success and error; a failing close is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // SD卡是否已挂载
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // 将键值对写入名为preferencesName的SharedPreferences
    public static void writePreferences(Context context, String preferencesName, Map<String, String> values) {
        // A null context, blank name or null map writes nothing.
        if (context == null || isBlank(preferencesName) || values == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // A null value removes that key, since putString treats null as a removal.
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit writes synchronously on the calling thread and returns only after the values are
        // stored.
        editor.commit();
    }
}
