/*
 * Loads the user's phone list on a worker thread. It posts the user id to the getPhone endpoint
 * and, on code "200", parses the data array into the activity's phoneNames. It then puts a
 * local-device entry at index 0 and asks the UI thread to rebuild the list. A null response or any
 * other code leaves phoneNames unchanged.
 */
package app.velsaren.ui;

import app.util.Session;

import com.example.velsaren.CrackResultShowActivity;
import com.example.velsaren.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class PhoneListLoadThread extends Thread {

    public final CrackResultShowActivity activity;

    public PhoneListLoadThread(CrackResultShowActivity activity) {
        this.activity = activity;
    }

    @SneakyThrows
    public void run() {
        JSONObject json = activity.postUserForm(activity.getString(R.string.javaBsUrl) + "api/crackResult/getPhone", String.valueOf(Session.userId));
        if (json == null) return;
        if (json.getString("code").equals("200")) {
            String phonesJson = json.getString("data");
            activity.phoneNames = new Gson().fromJson(phonesJson,
                    new TypeToken<List<String>>() {
                    }.getType());
            activity.phoneNames.add(0, "本机");
            // phoneNames is assigned before this post, so setupPhoneListTask sees the new list.
            activity.runOnUiThread(activity.setupPhoneListTask);
        }
    }
}
