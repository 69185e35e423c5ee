/*
 * Rotates a decoded bitmap to match the EXIF orientation stored in the file at path.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

public class BitmapAdjuster {

    // 按照图片EXIF中的方向信息旋转图片，读不到方向时原样返回
    public static Bitmap adjust(Bitmap bitmap, String path) {
        if (bitmap == null) return null;
        int degree;
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the three plain rotation tags are handled; mirrored or missing orientations map
            // to 0 and return the input unchanged.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // When the EXIF data cannot be read, the image is returned as it is rather than
            // failing.
            return bitmap;
        }
        if (degree == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // A new bitmap is built for 90, 180 or 270; e.g. a 4000x3000 input rotated by 90 comes
        // back 3000x4000, with filtering on.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
