/*
 * Selects Alipay as the payment method by checking its box and unchecking WeChat, which keeps the
 * two boxes that PayClickListener reads mutually exclusive.
 */
package app.velsaren.ui;

import android.view.View;

import com.example.velsaren.TopUpActivity;

public class SelectAlipayClickListener implements View.OnClickListener {
    public final TopUpActivity activity;

    public SelectAlipayClickListener(TopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.aliCheckBox.setChecked(true);
        activity.wechatCheckBox.setChecked(false);
    }
}
