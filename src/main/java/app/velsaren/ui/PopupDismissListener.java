/*
 * Restores full window opacity when a popup closes by setting the activity window's alpha back to
 * 1.0.
 */
package app.velsaren.ui;

import android.view.WindowManager;
import android.widget.PopupWindow;

import com.example.velsaren.CrackActivity;

public class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final CrackActivity activity;

    public PopupDismissListener(CrackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // 弹窗关闭后恢复窗口透明度
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1.0f;
        // The changed attributes only take effect once they are set back on the window.
        activity.getWindow().setAttributes(params);
    }
}
