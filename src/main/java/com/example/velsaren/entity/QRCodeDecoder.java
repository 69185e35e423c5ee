/*
 * Decodes barcode text from an Android bitmap or an image file with ZXing. A file path goes
 * through getDecodeAbleBitmap, which reads the image bounds first, picks a shrink factor from
 * computeSampleSize aimed at about 409600 pixels, and writes a JPEG copy to external storage
 * before returning the bitmap. syncDecodeQRCode then tries up to three reader setups in turn, and
 * the shared HINTS map, filled once in the static block, supplies the hints for the second and
 * third.
 */
package com.example.velsaren.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class QRCodeDecoder {
    /**
     * Mutable and static: every call reads this one map, so changing it alters all later decodes.
     */
    public static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    public QRCodeDecoder() {
    }

    /**
     * Returns null for a null bitmap or when all three attempts fail. Only NotFoundException is caught, so other
     * exceptions reach the caller.
     */
    public static String syncDecodeQRCode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] data = new int[width * height];
        bitmap.getPixels(data, 0, width, 0, 0, width, height);
        // All three attempts reuse this source, so pixels are copied out of the bitmap only once.
        RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(width, height, data);

        try {
            MultiFormatReader multiFormatReader = new MultiFormatReader();
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));
            // With no hints the first pass uses the reader's defaults, without TRY_HARDER.
            multiFormatReader.setHints(null);
            return multiFormatReader.decodeWithState(binaryBitmap).getText();
        } catch (NotFoundException firstException) {
            // retry with the hints and another binarizer, then once more with the hints and the first binarizer
            try {
                MultiFormatReader multiFormatReader = new MultiFormatReader();
                BinaryBitmap binaryBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(rgbLuminanceSource));
                multiFormatReader.setHints(HINTS);
                return multiFormatReader.decodeWithState(binaryBitmap).getText();
            } catch (NotFoundException secondException) {
                try {
                    MultiFormatReader multiFormatReader = new MultiFormatReader();
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));
                    multiFormatReader.setHints(HINTS);
                    return multiFormatReader.decodeWithState(binaryBitmap).getText();
                } catch (NotFoundException e) {
                    // Only the third failure prints a stack trace; the first two pass silently to
                    // the next attempt.
                    e.printStackTrace();
                    return null;
                }
            }
        }
    }

    public static String syncDecodeQRCode(String picturePath) {
        return syncDecodeQRCode(getDecodeAbleBitmap(picturePath));
    }

    /**
     * Returns the smallest whole shrink factor keeping width*height under maxNumOfPixels, or the
     * largest keeping both sides at least minSideLength; -1 switches a limit off. For 4000x3000
     * with cap 409600: 12000000/409600 ≈ 29.3, sqrt ≈ 5.41, ceil gives 6, and upperBound 128
     * leaves 6.
     */
    public static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = maxNumOfPixels == -1 ? 1 : (int)Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = minSideLength == -1 ? 128 : (int)Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        // If the side limit allows less shrinking than the pixel cap needs, the pixel cap wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        } else {
            return maxNumOfPixels == -1 && minSideLength == -1 ? 1 : (minSideLength == -1 ? lowerBound : upperBound);
        }
    }

    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            // Doubles from 1 until reaching initialSize: 6 steps through 1, 2, 4 and stops at 8; 0
            // or 1 stay at 1.
            for(roundedSize = 1; roundedSize < initialSize; roundedSize <<= 1) {
                ;
            }
        } else {
            // Integer ceiling to a multiple of 8, e.g. 10 gives 17/8*8 = 16.
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    public static Bitmap getDecodeAbleBitmap(String picturePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels, for
            // computeSampleSize to read.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, options);
            // Pixel cap 409600 is 640x640; the 4000x3000 example becomes 8, decoding about
            // 500x375.
            int sampleSize = computeSampleSize(options, -1, 409600);
            // Reset so the next decodeFile returns real pixels instead of bounds again.
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            if (sampleSize <= 0) {
                options.inSampleSize = 1;
                bitmap = BitmapFactory.decodeFile(picturePath, options);
                Matrix matrix = new Matrix();
                matrix.postScale(2.0F, 2.0F);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else {
                options.inSampleSize = sampleSize;
                bitmap = BitmapFactory.decodeFile(picturePath, options);
            }

            // decodeFile returns null instead of throwing when the file can't be decoded, so
            // unreadable paths end here.
            if (bitmap == null) {
                Log.d("QRCodeDecoder", "bitmap is null");
                return null;
            } else {
                // Each successful load also overwrites the stored JPEG copy before the bitmap is
                // returned.
                saveToSystemGallery(bitmap);
                return bitmap;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveToSystemGallery(Bitmap bitmap) {
        // mkdir creates only this one level and its result is just logged, so a failed create
        // surfaces later as FileNotFoundException.
        File path = new File(Environment.getExternalStorageDirectory(), "image");
        if (!path.exists()) {
            Log.d("QRCodeDecoder", "Image dir is not exist");
            boolean isCreateSuccess = path.mkdir();
            Log.d("QRCodeDecoder", "res:" + isCreateSuccess);
        }

        // Fixed name, so each save replaces the previous copy.
        File file = new File(path, "1.jpg");

        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    static {
        // These 17 formats limit the second and third attempts through POSSIBLE_FORMATS.
        List<BarcodeFormat> list = new ArrayList<>();
        list.add(BarcodeFormat.AZTEC);
        list.add(BarcodeFormat.CODABAR);
        list.add(BarcodeFormat.CODE_39);
        list.add(BarcodeFormat.CODE_93);
        list.add(BarcodeFormat.CODE_128);
        list.add(BarcodeFormat.DATA_MATRIX);
        list.add(BarcodeFormat.EAN_8);
        list.add(BarcodeFormat.EAN_13);
        list.add(BarcodeFormat.ITF);
        list.add(BarcodeFormat.MAXICODE);
        list.add(BarcodeFormat.PDF_417);
        list.add(BarcodeFormat.QR_CODE);
        list.add(BarcodeFormat.RSS_14);
        list.add(BarcodeFormat.RSS_EXPANDED);
        list.add(BarcodeFormat.UPC_A);
        list.add(BarcodeFormat.UPC_E);
        list.add(BarcodeFormat.UPC_EAN_EXTENSION);
        // TRY_HARDER makes the reader search the image more thoroughly at the cost of speed.
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, list);
        HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }
}
