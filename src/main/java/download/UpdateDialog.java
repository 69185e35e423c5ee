/*
 * Shows a version-update dialog. The caller sets the public fields, then calls start(), which
 * builds DialogParams from the activity, url, requestCode and forceUpdate and wraps them in a
 * DownloadDialogListener that receives the user's choice. The title shows versionName as it is
 * when start() runs.
 */
package download;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.download.DialogParams;
import app.download.DownloadDialogListener;
import app.resource.ViewIds;

import com.example.velsaren.R;

/**
 * 版本更新对话框
 */
public class UpdateDialog {
    public final Activity activity;
    public int versionCode;
    public String versionName;
    public String url;
    public int requestCode;
    public boolean forceUpdate;

    public UpdateDialog(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        // The fields are read here once, so changing them after start() does not affect a dialog
        // already shown.
        DialogParams params = new DialogParams(activity, url, "版本更新", requestCode, forceUpdate);
        DownloadDialogListener listener = new DownloadDialogListener(params);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_update);
        // 强制更新时不能取消
        dialog.setCancelable(!forceUpdate);
        dialog.setCanceledOnTouchOutside(!forceUpdate);
        TextView title = dialog.findViewById(ViewIds.dialog_confirm_title);
        title.setText("发现新版本 " + versionName);
        View sure = dialog.findViewById(ViewIds.dialog_confirm_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss before reporting: the confirm button passes 1 to the
                // listener and the cancel button passes 0.
                dialog.dismiss();
                listener.onAction(1);
            }
        });
        View cancel = dialog.findViewById(ViewIds.dialog_confirm_cancle);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAction(0);
            }
        });
        dialog.show();
    }
}
