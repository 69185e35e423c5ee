/*
 * A Gson type token for List<String> that also keeps a reference to a result activity.
 */
package app.velsaren.ui;

import com.example.velsaren.CrackResultActivity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class TimeListToken extends TypeToken<List<String>> {
    public final CrackResultActivity activity;

    public TimeListToken(CrackResultActivity activity) {
        this.activity = activity;
    }
}
