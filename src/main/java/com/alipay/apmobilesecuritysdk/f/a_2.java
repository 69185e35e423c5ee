package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.alipay.sdk.app.PayResultActivity;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 配置类存储工具类
 */
public class a_2 {

	/**
	 * 更新PROPERTY格式配置：清除系统属性并删除SD卡中的配置文件
	 * 
	 * @param propertyId
	 * @param key
	 * @param value
	 */
	public static void a(String propertyId, String key, String value) {

		synchronized (a_2.class) {
			/*
			 * 检查非法请求
			 */
			if (PayResultActivity.b_2.a_7(propertyId) || PayResultActivity.b_2.a_7(key)) {
				return;
			}
			try {
				/*
				 * 获取已有的配置
				 */
				String existsData = null;
				existsData = PayResultActivity.b_2.a(propertyId);
				/*
				 * 保存配置数据
				 */
				JSONObject existsObject = new JSONObject();
				/*
				 * 获取已有的数据,并存入已有的数据并替换相应的数据(同名)
				 */
				if (PayResultActivity.b_2.f_5(existsData)) {
					try {
						existsObject = new JSONObject(existsData);
					} catch (Exception e) {
						existsObject = new JSONObject();
					}
				}
				/*
				 * 将新数据存入数据
				 */
				String newValue = c.a.a.b.j0.b_2.a(c.a.a.b.j0.b_2.a(), value);
				existsObject.put(key, newValue);

				existsObject.toString();

				/*
				 * 清除Property
				 */
				try {
					System.clearProperty(propertyId);
				} catch (Throwable e) {
				}

				/*
				 * 删除SD卡中的配置文件
				 */
				if (PayResultActivity.b_2.a()) {
					String sdStoragePath = ".SystemConfig" + File.separator + propertyId;
					try {
						if (PayResultActivity.b_2.a()) {
							File tmpFile = new File(Environment.getExternalStorageDirectory(), sdStoragePath);
							if (tmpFile.exists() && tmpFile.isFile()) {
								tmpFile.delete();
							}
						}
					} catch (Exception e) {
					}
				}
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * 执行系统property文件读取
	 * 
	 * @param propertyId
	 *            文件property的名字 name
	 * @param key
	 *            提取key
	 * @return null or 配置数据
	 */
	public static String a(String propertyId, String key) {

		synchronized (a_2.class) {
			/*
			 * 检查非法字符串
			 */
			if (PayResultActivity.b_2.a_7(propertyId) || PayResultActivity.b_2.a_7(key)) {
				return null;
			}

			try {

				/*
				 * 获取配置
				 */
				String value = PayResultActivity.b_2.a(propertyId);

				if (PayResultActivity.b_2.a_7(value)) {
					return null;
				}

				/*
				 * 提取key数据
				 */
				JSONObject configObj = new JSONObject(value);
				String retValue = configObj.getString(key);

				if (PayResultActivity.b_2.a_7(retValue)) {
					return null;
				} else {
					String getValue = c.a.a.b.j0.b_2.b(c.a.a.b.j0.b_2.a(), retValue);
					return getValue;
				}
			} catch (Throwable e) {
				return null;
			}
		}
	}

	public static void a(Context context, String preferencesName, String key, String value) {
		if (PayResultActivity.b_2.a_7(preferencesName) || PayResultActivity.b_2.a_7(key) || context == null) {
			return;
		}
		try {

			/*
			 * 保存到键值对
			 */
			String newValue = c.a.a.b.j0.b_2.a(c.a.a.b.j0.b_2.a(), value);
			HashMap<String, String> kvObject = new HashMap<String, String>();
			kvObject.put(key, newValue);
			PayResultActivity.b_2.a(context, preferencesName, kvObject);
		} catch (Throwable e) {
		}
	}

	public static String a(Context context, String preferencesName, String key) {
		if (context != null && !PayResultActivity.b_2.a_7(preferencesName) && !PayResultActivity.b_2.a_7(key)) {
			try {
				SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
				String value = sharedPreferences.getString(key, "");
				if (PayResultActivity.b_2.a_7(value)) {
					return null;
				} else {

					/*
					 * 解析出数据
					 */
					String getValue = c.a.a.b.j0.b_2.b(c.a.a.b.j0.b_2.a(), value);
					return getValue;
				}

			} catch (Throwable e) {

			}
		}
		return null;
	}
}
