/*
 * Starts downloads through the platform DownloadManager into the external storage root, falling
 * back to a browser if setup throws. download keeps the target path and enqueue id in static
 * fields shared by all callers, so each successful enqueue overwrites both.
 */
package app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class DownloadHelper {

    public static long downloadId = -1;

    public static String savedPath;

    public static void download(Context context, String url, String name, String description) {

        try {

            // An empty or null URL returns before anything else happens, leaving downloadId and
            // savedPath as they were.
            if (TextUtils.isEmpty(url)) {

                return;

            }

            Uri resource = Uri.parse(url);

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Request request = new DownloadManager.Request(resource);

            request.setVisibleInDownloadsUi(true);

            request.setTitle(description);

            // Without mounted external storage the method only logs and returns, with no browser
            // fallback.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                Log.i("DownloadHelper", "没有SD卡");

                return;

            }

            savedPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + name;

            // Any existing file at savedPath is removed before the request is pointed at that
            // path; the result of delete is ignored.
            new File(savedPath).delete();

            request.setDestinationUri(Uri.fromFile(new File(savedPath)));

            downloadId = downloadManager.enqueue(request);

        } catch (Exception e) {

            e.printStackTrace();

            openInBrowser(context, url);

        }

    }

    /**
     * 浏览器下载
     */
    public static void openInBrowser(Context context, String url) {

        Uri webpage = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);

    }

}
