/*
 * Saves a bitmap as a full-quality JPEG in the Mycamera folder of external storage, then asks the
 * media scanner to index the file. The file name is the last segment of the given path, with a
 * timestamp name as a fallback. If writing fails, the broadcast is skipped.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {
    public String logTag = "BitmapUtil";
    public Context context;

    public BitmapSaver(Context context) {
        this.context = context;
    }
    public void saveBitmap(Bitmap targetBitmap,String imgPath){
        // 将获取到的图片保存到sd卡的Mycamera目录中，以便系统相册刷新时能够在相册中找到
        File dcim = new File(Environment.getExternalStorageDirectory(),"Mycamera");
        if(!dcim.exists()){
            Log.d(logTag, "Mycamera is not exist");
            // Only one directory level is created; a failure is logged here and then shows up as a
            // FileNotFoundException when the file is opened.
            boolean res = dcim.mkdir();
            Log.d(logTag, "res:" + res);
        }

        //检查参数imgPath
        String[] arr = imgPath.split("/");
        // For example, a/b/c.jpg becomes c.jpg, while a path made only of slashes splits to an
        // empty array and gets a millisecond-based name.
        if(arr == null || arr.length == 0)
            imgPath = System.currentTimeMillis() + ".jpg";
        else
            imgPath = arr[arr.length - 1];

        File targetFile = new File(dcim,imgPath);
        try (FileOutputStream outStream = new FileOutputStream(targetFile)) { // 出错时也关闭文件
            targetBitmap.compress(Bitmap.CompressFormat.JPEG,100,outStream);
            outStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return; // 文件未能保存，不通知图库
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // 最后通知图库更新:sendBroadcast系统应用中接收这个广播
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(targetFile));
        context.sendBroadcast(intent);
    }
}
