/*
 * Reads encrypted configuration values from property data and from SharedPreferences, and writes
 * them to SharedPreferences. Values pass through ConfigCipher, so callers handle only plain text.
 * updateProperty clears the system property and deletes the stored file for a property id. The two
 * property methods lock on the class object and never overlap; the preference methods take no
 * lock.
 */
package com.alipay.apmobilesecuritysdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 配置类存储工具类
 */
public class ConfigStorage {

	/**
	 * 更新PROPERTY格式配置：清除系统属性并删除SD卡中的配置文件
	 * 
	 * @param propertyId
	 * @param key
	 * @param value
	 */
	public static void updateProperty(String propertyId, String key, String value) {

		// Locking on the class makes updateProperty and getProperty run one at a time across
		// threads.
		synchronized (ConfigStorage.class) {
			/*
			 * 检查非法请求
			 */
			if (ConfigHelper.isBlank(propertyId) || ConfigHelper.isBlank(key)) {
				return;
			}
			try {
				/*
				 * 获取已有的配置
				 */
				String existsData = ConfigHelper.readPropertyData(propertyId);
				/*
				 * 保存配置数据
				 */
				JSONObject existsObject = new JSONObject();
				/*
				 * 获取已有的数据,并存入已有的数据并替换相应的数据(同名)
				 */
				if (ConfigHelper.isNotBlank(existsData)) {
					try {
						// Existing data that is not valid JSON is replaced by an empty object.
						existsObject = new JSONObject(existsData);
					} catch (Exception e) {
						existsObject = new JSONObject();
					}
				}
				/*
				 * 将新数据存入数据
				 */
				String newValue = ConfigCipher.encrypt(ConfigCipher.key(), value);
				existsObject.put(key, newValue);

				/*
				 * 清除Property
				 */
				try {
					// Any Throwable from clearing, such as a SecurityException, is swallowed so
					// the file deletion still runs.
					System.clearProperty(propertyId);
				} catch (Throwable e) {
				}

				/*
				 * 删除SD卡中的配置文件
				 */
				if (ConfigHelper.isExternalStorageMounted()) {
					String sdStoragePath = ".SystemConfig" + File.separator + propertyId;
					try {
						if (ConfigHelper.isExternalStorageMounted()) {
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
	public static String getProperty(String propertyId, String key) {

		// Shares the class lock with updateProperty, so a read never sees a half-done update.
		synchronized (ConfigStorage.class) {
			/*
			 * 检查非法字符串
			 */
			if (ConfigHelper.isBlank(propertyId) || ConfigHelper.isBlank(key)) {
				return null;
			}

			try {

				/*
				 * 获取配置
				 */
				String value = ConfigHelper.readPropertyData(propertyId);

				if (ConfigHelper.isBlank(value)) {
					return null;
				}

				/*
				 * 提取key数据
				 */
				JSONObject configObj = new JSONObject(value);
				// getString throws when the key is absent, and the outer catch turns that into
				// null.
				String retValue = configObj.getString(key);

				if (ConfigHelper.isBlank(retValue)) {
					return null;
				} else {
					// decrypt returns null on bad ciphertext, so a corrupted value also reads as
					// null.
					return ConfigCipher.decrypt(ConfigCipher.key(), retValue);
				}
			} catch (Throwable e) {
				return null;
			}
		}
	}

	/**
	 * A blank name or key or a null context is ignored; a null value encrypts to null, which
	 * putString then treats as removing the key.
	 */
	public static void putPreference(Context context, String preferencesName, String key, String value) {
		if (ConfigHelper.isBlank(preferencesName) || ConfigHelper.isBlank(key) || context == null) {
			return;
		}
		try {

			/*
			 * 保存到键值对
			 */
			String newValue = ConfigCipher.encrypt(ConfigCipher.key(), value);
			HashMap<String, String> kvObject = new HashMap<String, String>();
			kvObject.put(key, newValue);
			ConfigHelper.writePreferences(context, preferencesName, kvObject);
		} catch (Throwable e) {
		}
	}

	public static String getPreference(Context context, String preferencesName, String key) {
		if (context != null && !ConfigHelper.isBlank(preferencesName) && !ConfigHelper.isBlank(key)) {
			try {
				SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
				// A missing key gives the empty default, which isBlank maps to null.
				String value = sharedPreferences.getString(key, "");
				if (ConfigHelper.isBlank(value)) {
					return null;
				} else {

					/*
					 * 解析出数据
					 */
					return ConfigCipher.decrypt(ConfigCipher.key(), value);
				}

			} catch (Throwable e) {

			}
		}
		// Reached on invalid arguments or on any exception while reading or decrypting.
		return null;
	}
}
