/*
 * Maps a dialog choice to an action using the DialogParams it holds: choice 0 finishes the
 * activity when finishOnConfirm is set, and choice 1 downloads or browses params.url.
 */
package app.download;

import app.dialog.ActionCallback;

public class DownloadDialogListener implements ActionCallback {

    public final DialogParams params;

    @Override
    public void onAction(int which) {

        switch (which) {

            case 0:

                if (params.finishOnConfirm) {

                    params.activity.finish();

                }

                break;

            case 1:

                // Type 1003 saves the file as demo.apk through DownloadHelper and 1004 opens a
                // browser; any other type, and any which besides 0 and 1, does nothing.
                if (params.actionType == 1003) {

                    DownloadHelper.download(params.activity, params.url, "demo.apk", params.title);

                } else if (params.actionType == 1004) {

                    DownloadHelper.openInBrowser(params.activity, params.url);

                }

                break;

        }

    }

    public DownloadDialogListener(DialogParams params) {

        this.params = params;

    }

}
