/*
 * Fetches the phone models recorded for the current user for the phone list. On a 200 reply the
 * list is parsed, the local device entry is put first, and setupPhoneListTask runs on the UI
 * thread; other replies do nothing.
 */
package app;

import app.util.Session;

import com.example.velsaren.CrackMenuActivity;
import com.example.velsaren.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class PhoneListThread extends Thread {

    public final CrackMenuActivity activity;

    public PhoneListThread(CrackMenuActivity activity) {
        this.activity = activity;
    }

    /**
     * SneakyThrows lets the JSONException from getString leave run unchecked, which ends the
     * thread.
     */
    @SneakyThrows
    public void run() {
        JSONObject json = activity.postUserValue(activity.getString(R.string.javaBsUrl) + "api/crackResult/getPhone", String.valueOf(Session.userId));
        if (json == null) return;
        if (json.getString("code").equals("200")) {
            String phonesJson = json.getString("data");
            activity.phoneModels = new Gson().fromJson(phonesJson,
                    new TypeToken<List<String>>() {
                    }.getType());
            activity.phoneModels.add(0, "本机");
            activity.runOnUiThread(activity.setupPhoneListTask);
        }
    }
}
