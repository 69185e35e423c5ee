/*
 * Runs CrackResultShowActivity.uploadAndMeasure for the QR check task's activity on its own
 * thread, away from the UI thread.
 */
package app.velsaren.ui;

import com.example.velsaren.CrackResultShowActivity;

public class ShowActivityThread extends Thread {
    public final QrCodeCheckTask task;

    public ShowActivityThread(QrCodeCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        CrackResultShowActivity.uploadAndMeasure(task.activity);
    }
}
