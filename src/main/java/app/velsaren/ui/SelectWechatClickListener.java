/*
 * Selects WeChat as the payment method by checking its box and unchecking Alipay, which keeps the
 * two boxes that PayClickListener reads mutually exclusive.
 */
package app.velsaren.ui;

import android.view.View;

import com.example.velsaren.TopUpActivity;

public class SelectWechatClickListener implements View.OnClickListener {
    public final TopUpActivity activity;

    public SelectWechatClickListener(TopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.aliCheckBox.setChecked(false);
        activity.wechatCheckBox.setChecked(true);
    }
}
