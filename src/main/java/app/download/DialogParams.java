/*
 * Bundles five values passed together to build an update dialog; the class only stores them in
 * mutable public fields and holds no logic.
 */
package app.download;

import android.app.Activity;

/**
 * 更新对话框的参数
 */
public class DialogParams {
    public Activity activity;
    public String url;
    public String title;
    public int actionType;
    public boolean finishOnConfirm;

    public DialogParams(Activity activity, String url, String title, int actionType, boolean finishOnConfirm) {
        this.activity = activity;
        this.url = url;
        this.title = title;
        this.actionType = actionType;
        this.finishOnConfirm = finishOnConfirm;
    }
}
