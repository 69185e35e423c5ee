/*
 * Tests ConfigStorage, the QR decoding helpers, BitmapSaver and DownloadHelper under Robolectric,
 * with external storage mounted so each helper has a directory to write to. Each test reads back
 * what a helper stored or started: stored preferences, files on the shadow SD card, broadcast
 * intents and started activities. setUp resets the static DownloadHelper.downloadId, and tearDown
 * clears the test's system property, so no state carries from one test into the next.
 */
package com.example.velsaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.alipay.apmobilesecuritysdk.ConfigCipher;
import com.alipay.apmobilesecuritysdk.ConfigStorage;
import com.example.velsaren.entity.QRCodeDecoder;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import app.download.DownloadHelper;
import app.util.BitmapSaver;

/** The config store, QR decoding helpers, bitmap saving and downloads. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * Used both as a system property key and as a file name under .SystemConfig on external
     * storage, the two places getProperty reads from.
     */
    static final String PROP = "velsaren.test.config";
    Application app;
    File sd;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without a mounted state the external storage directory cannot be used; the download test
        // later switches it to unmounted on purpose.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sd = Environment.getExternalStorageDirectory();
        // downloadId is static, so a value set by one test would otherwise be seen by the next.
        DownloadHelper.downloadId = -1;
    }

    @After
    public void tearDown() {
        System.clearProperty(PROP);
    }

    @Test
    public void configStoreEncryptsAndReadsBack() throws Exception {
        ConfigStorage.putPreference(app, "cfg", "token", "secret-1");
        String stored = app.getSharedPreferences("cfg", Context.MODE_PRIVATE).getString("token", null);
        // The stored text must exist and must not contain the plain value, so only the encrypted
        // form reaches SharedPreferences.
        assertTrue(stored != null && !stored.isEmpty() && !stored.contains("secret-1"));
        assertEquals("secret-1", ConfigStorage.getPreference(app, "cfg", "token"));

        // The property holds a JSON object whose values are encrypted with the same ConfigCipher
        // key that getProperty decrypts with.
        System.setProperty(PROP, "{\"k\":\"" + ConfigCipher.encrypt(ConfigCipher.key(), "from-property") + "\"}");
        assertEquals("from-property", ConfigStorage.getProperty(PROP, "k"));
        System.clearProperty(PROP);
        // With the property cleared, the same JSON is written to the file under external storage,
        // and getProperty is expected to read it from there.
        File file = new File(sd, ".SystemConfig/" + PROP);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"k\":\"" + ConfigCipher.encrypt(ConfigCipher.key(), "from-file") + "\"}").getBytes("UTF-8"));
        assertEquals("from-file", ConfigStorage.getProperty(PROP, "k"));

        // The update clears the property and deletes the file; the new value is not kept anywhere.
        System.setProperty(PROP, "{}");
        // The property is set to "{}" first, so the update starts with a property and a file that
        // both exist.
        ConfigStorage.updateProperty(PROP, "k", "new");
        assertNull(System.getProperty(PROP));
        assertFalse(file.exists());
        assertNull(ConfigStorage.getProperty(PROP, "k"));
    }

    @Test
    public void configStoreRefusesBlankInput() {
        // A blank key writes nothing: the whole preferences file stays empty.
        ConfigStorage.putPreference(app, "cfg2", "", "v");
        assertTrue(app.getSharedPreferences("cfg2", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(ConfigStorage.getPreference(null, "cfg2", "token"));
        // Plain text that was never encrypted cannot be decrypted, and the read gives null rather
        // than the raw value.
        app.getSharedPreferences("cfg2", Context.MODE_PRIVATE).edit().putString("token", "not encrypted").commit();
        assertNull(ConfigStorage.getPreference(app, "cfg2", "token"));

        assertNull(ConfigStorage.getProperty(PROP, "k"));
        System.setProperty(PROP, "{\"k\":\"" + ConfigCipher.encrypt(ConfigCipher.key(), "v") + "\"}");
        assertNull(ConfigStorage.getProperty(PROP, "other"));
        // A blank property name is refused with null, even though a valid property is set under
        // PROP.
        assertNull(ConfigStorage.getProperty(" ", "k"));
        // A blank key makes the update a no-op, so the encrypted "v" stored above is still
        // readable.
        ConfigStorage.updateProperty(PROP, " ", "v");
        assertEquals("v", ConfigStorage.getProperty(PROP, "k"));
    }

    @Test
    public void qrDecoderReadsBitmapsAndFiles() throws Exception {
        assertEquals(AppTest.PLATE_QR, QRCodeDecoder.syncDecodeQRCode(qrBitmap(AppTest.PLATE_QR)));
        assertNull(QRCodeDecoder.syncDecodeQRCode((Bitmap) null));
        // A picture without a QR code decodes to null rather than failing.
        assertNull(QRCodeDecoder.syncDecodeQRCode(qrBitmap(null)));

        File jpeg = AppTest.qrPicture("hello plate", "qr.jpg");
        File copy = new File(sd, "image/1.jpg");
        // The copy is deleted first, so the isFile check below proves that this decode wrote
        // image/1.jpg.
        copy.delete();
        assertEquals("hello plate", QRCodeDecoder.syncDecodeQRCode(jpeg.getPath()));
        assertTrue(copy.isFile() && BitmapFactory.decodeFile(copy.getPath()) != null);

        File text = new File(app.getCacheDir(), "note.jpg");
        Files.write(text.toPath(), "not a picture".getBytes("UTF-8"));
        // A file named .jpg that holds text gives no decodable bitmap, and decoding it by path
        // gives null.
        assertNull(QRCodeDecoder.getDecodeAbleBitmap(text.getPath()));
        assertNull(QRCodeDecoder.syncDecodeQRCode(text.getPath()));
        assertNull(QRCodeDecoder.syncDecodeQRCode(new File(app.getCacheDir(), "missing.jpg").getPath()));
    }

    @Test
    public void sampleSizeRoundsAsCommented() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // 4000x3000 is 12,000,000 pixels against a 409,600 pixel cap, about 29.3 times too many
        // and a side factor near 5.4; the expected sample size is the power of two 8. With -1 for
        // both limits there is no cap, and the size is 1.
        assertEquals(8, QRCodeDecoder.computeSampleSize(options, -1, 409600));
        assertEquals(1, QRCodeDecoder.computeSampleSize(options, -1, -1));
        options.outWidth = 1000;
        options.outHeight = 1000;
        // 1000x1000 over 10,000 pixels is a ratio of 100, whose square root is exactly 10; the
        // rounding step then moves 10 up to 16.
        assertEquals(10, QRCodeDecoder.computeInitialSampleSize(options, -1, 10000));
        assertEquals(16, QRCodeDecoder.computeSampleSize(options, -1, 10000));
        options.outWidth = 0;
        options.outHeight = 0;
        // Zero-size bounds give an initial size of 0, but the final sample size is still at least
        // 1.
        assertEquals(0, QRCodeDecoder.computeInitialSampleSize(options, 10, 100));
        assertEquals(1, QRCodeDecoder.computeSampleSize(options, 10, 100));
    }

    @Test
    public void bitmapSaverWritesJpegAndAsksForScan() throws Exception {
        // Only the file name of the path is kept: the picture lands as Mycamera/shot.jpg on
        // external storage.
        new BitmapSaver(app).saveBitmap(qrBitmap("x"), "/some/dir/shot.jpg");
        File saved = new File(sd, "Mycamera/shot.jpg");
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the bitmap was written as JPEG.
        assertTrue(bytes.length > 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8);
        // The last broadcast must be a media scan request for exactly the saved file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void downloadEarlyReturnsAndBrowserFallback() {
        // An id of 5 stands for a download that is already known; an empty URL leaves it
        // untouched.
        DownloadHelper.downloadId = 5;
        DownloadHelper.download(app, "", "a.apk", "d");
        assertEquals(5, DownloadHelper.downloadId);
        // With storage unmounted an http URL neither starts a download nor opens any screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        DownloadHelper.download(app, "http://127.0.0.1:8088/a.apk", "a.apk", "d");
        assertEquals(5, DownloadHelper.downloadId);
        assertNull(shadowOf(app).getNextStartedActivity());

        // A non-http URL is handed to a viewing activity instead of the download manager, and the
        // id still stays 5.
        DownloadHelper.download(app, "ftp://x", "a.apk", "d");
        assertEquals(5, DownloadHelper.downloadId);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("ftp://x"), browser.getData());
    }

    /** AppTest's picture fixture, decoded. */
    static Bitmap qrBitmap(String text) throws Exception {
        // The text goes into the file name so that different codes do not overwrite each other;
        // null gives "qr-null.jpg".
        return BitmapFactory.decodeFile(AppTest.qrPicture(text, "qr-" + text + ".jpg").getPath());
    }
}
