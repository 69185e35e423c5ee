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

    public void afterTextChanged(Editable paramEditable) {
        int decimalsPlace = input.getText().toString().indexOf(".");
        int tLength = input.getText().toString().length();
        if (decimalsPlace >= 0 && tLength - decimalsPlace - 1 > 2)
            input.setText(String.format("%.2f", Double.parseDouble(input.getText().toString())));
    }

    @Override
    public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {

    }

    @Override
    public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {

    }
}
