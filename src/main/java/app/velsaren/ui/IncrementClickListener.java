/*
 * Reads the value from the EditText rather than from scaleFactor, so manual edits count. The
 * result is stored in the activity's scaleFactor and written back with two decimals, so "1.00"
 * becomes "1.01".
 */
package app.velsaren.ui;

import android.view.View;
import android.widget.EditText;

import com.example.velsaren.CrackResultShowActivity;

// 对放大系数进行加法运算，每次加0.01
public class IncrementClickListener implements View.OnClickListener {
    public final CrackResultShowActivity activity;
    public final EditText input;

    public IncrementClickListener(CrackResultShowActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    public void onClick(View view) {
        // The text must parse as a double, because Double.parseDouble throws on anything else.
        activity.scaleFactor = Double.parseDouble(String.valueOf(input.getText())) + 0.01D;
        input.setText(String.format("%.2f", activity.scaleFactor));
    }
}
