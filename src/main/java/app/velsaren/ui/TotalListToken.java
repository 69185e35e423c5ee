/*
 * A Gson type token for List<Float> that also keeps a reference to a result activity.
 */
package app.velsaren.ui;

import com.example.velsaren.CrackResultActivity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class TotalListToken extends TypeToken<List<Float>> {
    public final CrackResultActivity activity;

    public TotalListToken(CrackResultActivity activity) {
        this.activity = activity;
    }
}
