/*
 * Caps a decimal number typed into the field at two digits after the point. When there are more
 * than two, the text is parsed again and rewritten with two rounded decimals, so "3.14159" becomes
 * "3.14".
 */
package app.velsaren.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.example.velsaren.CrackResultShowActivity;

public class DecimalLimitTextWatcher implements TextWatcher {
    public final EditText input;

    public DecimalLimitTextWatcher(CrackResultShowActivity activity, EditText input) {
        this.input = input;
    }

    public void afterTextChanged(Editable editable) {
        int decimalsPlace = input.getText().toString().indexOf(".");
        int textLength = input.getText().toString().length();
        // The setText below fires this watcher again. The rewritten text has exactly two decimals,
        // so this check fails on that pass and the recursion stops.
        if (decimalsPlace >= 0 && textLength - decimalsPlace - 1 > 2)
            input.setText(String.format("%.2f", Double.parseDouble(input.getText().toString())));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
