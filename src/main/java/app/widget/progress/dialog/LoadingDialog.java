/*
 * Wraps a title-less Dialog that shows the dialog_loading layout with a text label.
 */
package app.widget.progress.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.example.velsaren.R;

public class LoadingDialog {
    public Dialog dialog;
    /**
     * Both flags are read only in show, so a change made after show takes effect on the next call.
     */
    public boolean cancelable = true;
    public boolean cancelOnTouchOutside = true;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
    }

    public void setLabel(String label) {
        TextView labelView = dialog.findViewById(R.id.t_label);
        labelView.setText(label);
    }

    public void show() {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }

    /**
     * hide keeps the dialog for a later show, while dismiss removes it.
     */
    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
