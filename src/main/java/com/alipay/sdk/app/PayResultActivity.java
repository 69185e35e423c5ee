package com.alipay.sdk.app;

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
 * 会话信息与配置存储的辅助方法
 */
public class PayResultActivity {

    public static class b_2 {
        // 当前登录用户的用户名
        public static String g_3;
        // 当前登录用户的密码
        public static String h;
        // 当前登录用户的id
        public static int i;

        // 字符串为空（null 或去掉首尾空白后为空）
        public static boolean a_7(String str) {
            return str == null || str.trim().length() == 0;
        }

        // 字符串不为空
        public static boolean f_5(String str) {
            return !a_7(str);
        }

        // 读取property的已存数据：先取系统属性，没有时读SD卡中的 .SystemConfig/<propertyId> 文件
        public static String a(String propertyId) {
            if (a_7(propertyId)) {
                return null;
            }
            String data = System.getProperty(propertyId);
            if (f_5(data)) {
                return data;
            }
            if (!a()) {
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
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        // SD卡是否已挂载
        public static boolean a() {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }

        // 将键值对写入名为preferencesName的SharedPreferences
        public static void a(Context context, String preferencesName, Map<String, String> values) {
            if (context == null || a_7(preferencesName) || values == null) {
                return;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            editor.commit();
        }
    }
}
