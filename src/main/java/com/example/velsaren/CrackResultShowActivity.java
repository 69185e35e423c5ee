/*
 * Shows one crack-measurement result: a JSON string, image path, plate info and time arrive as
 * intent extras, and the screen fills its distance fields and photo from them. "继续" takes a new
 * image, by camera when inputWay is 1 or by document picker when it is 2, and then starts the QR
 * check through uploadImage. uploadAndMeasure (run on worker threads) looks up project info, posts
 * the image with the session credentials and, on success, opens a new instance of this activity
 * with the new result and finishes the current one. Helpers post forms for project binding, and
 * Runnable fields carry every UI update back from those threads; they share the activity's public
 * fields as state.
 */
package com.example.velsaren;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.velsaren.ui.DecimalLimitTextWatcher;
import app.velsaren.ui.DecrementClickListener;
import app.velsaren.ui.IncrementClickListener;
import app.velsaren.ui.PhoneListLoadThread;
import app.velsaren.ui.QrCodeCheckTask;
import app.velsaren.ui.SubmitResultClickListener;
import app.ui.StringListAdapter;
import app.image.BitmapAdjuster;
import app.util.ActivityStack;
import app.util.BitmapSaver;
import app.util.JsonHttp;
import app.util.Session;
import app.widget.progress.dialog.LoadingDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 裂缝测量结果展示页面
 */
public class CrackResultShowActivity extends AppCompatActivity {
    /**
     * 检测结果文本框
     */
    public TextView centerDistanceText, centerDistanceDiffText, rowDistanceText, colDistanceText, totalDiffText, measureTimeText;
    /**
     * 显示检测图像
     */
    public ImageView imageView;
    /**  「修改」按钮  */
    public Button modifyButton;
    /**  「继续」按钮  */
    public Button continueButton;
    /**  检测结果id  */
    public String recordId;
    /**  检测结果中点位移  */
    public String centerDistance;
    public double scaleFactor = 0.0;
    /**  记录摄像头拍摄的照片的URI  */
    public Uri photoUri;
    /** 记录摄像头照片或者检测画线图片或者从媒体库选择图像的唯一路径  */
    public String imagePath;
    /**
     * Path of the file the camera writes into; it is set just before the capture intent starts and
     * read back in onActivityResult for request code 1.
     */
    public String photoPath;
    public String plateId;
    /**
     * Image source chosen for "继续": 1 opens the camera, 2 opens the document picker, and any other
     * value does nothing. It is passed on to the next result screen under the "way" extra.
     */
    public int inputWay;
    /**
     * Only the part after its first ten characters is sent as the randomCode query parameter in
     * uploadAndMeasure.
     */
    public String randomCode;
    /**
     * Model name sent with the upload; it is set to Build.MODEL on the camera path or when the
     * phone list entry "本机" is picked, and otherwise to the picked name.
     */
    public String phoneModel;
    /**  已开通的测量项目，用于填充照片绑定的下拉列表  */
    public List<String> projects;
    /**  当前选中的测量项目  */
    public String selectedProject;
    /**  设备名称列表  */
    public List<String> phoneNames;
    /**  测量项目下拉列表的适配器  */
    public ArrayAdapter<String> projectAdapter;
    /**  测量项目下拉列表  */
    public Spinner projectSpinner;
    /**  底部弹出菜单  */
    public BottomSheetDialog bottomSheet;
    /**  测量点  */
    public EditText measurePointEdit;
    /**  测量地址  */
    public EditText addressEdit;
    /**  「确定」按钮  */
    public Button confirmButton;
    /**  工程与测量点信息  */
    public TextView projectText;
    /**  测量进度框  */
    public LoadingDialog loadingDialog;
    /**  设备列表  */
    public RecyclerView phoneList;
    /**  设备列表适配器  */
    public StringListAdapter phoneAdapter;

    /**
     * Builds the screen from the intent extras "data", "path", "plateInfo", "time" and "way",
     * which are the same keys uploadAndMeasure fills when it opens the next result. It then wires
     * the modify and continue buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crack_result_show);

        // Registers this instance in the shared activity list; onDestroy removes it again, so each
        // add is balanced by one remove.
        ActivityStack.activities.add(this);

        getSupportActionBar().setTitle("测量结果");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0.0F);

        centerDistanceText = findViewById(R.id.centerDistanceTv);
        centerDistanceDiffText = findViewById(R.id.centerDistanceDiffTv);
        rowDistanceText = findViewById(R.id.rowDistanceDiffTv);
        colDistanceText = findViewById(R.id.colDistanceDiffTv);
        totalDiffText = findViewById(R.id.totalDiff);
        measureTimeText = findViewById(R.id.measureTimeTv);
        imageView = findViewById(R.id.image1);
        projectText = findViewById(R.id.t_prj_mea);
        continueButton = findViewById(R.id.b_continue);

        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        String path = intent.getStringExtra("path");
        String plateInfo =  intent.getStringExtra("plateInfo");
        String timeText = intent.getStringExtra("time");

        // A missing "way" extra yields 0, which matches neither branch of the continue handler, so
        // "继续" then does nothing.
        inputWay = intent.getIntExtra("way", 0);

        try {
            // The "data" extra must be a JSON object with the keys id, centerDistance,
            // centerDistanceDiff, row, col and totalDist; a missing key or a null string ends in a
            // JSONException, which is rethrown unchecked.
            JSONObject jsonObject = new JSONObject(data);

            recordId = jsonObject.getString("id");
            centerDistance = jsonObject.getString("centerDistance");
            // Each distance is padded to at least two decimals and given the " mm" suffix; a value
            // of "1.5", for example, shows as "1.50 mm".
            centerDistanceText.setText(formatDistance(jsonObject.getString("centerDistance")) + " mm");
            centerDistanceDiffText.setText(formatDistance(jsonObject.getString("centerDistanceDiff")) + " mm");
            rowDistanceText.setText(formatDistance(jsonObject.getString("row")) + " mm");
            colDistanceText.setText(formatDistance(jsonObject.getString("col")) + " mm");
            totalDiffText.setText(formatDistance(jsonObject.getString("totalDist")) + " mm");
            measureTimeText.setText(timeText);
            projectText.setText(plateInfo);
            // Without a path no image is shown and only a toast appears; the distance texts are
            // still filled.
            if(path != null){
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                bitmap = BitmapAdjuster.adjust(bitmap, path);
                imageView.setImageBitmap(bitmap);
            } else {
                Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Rethrows the checked JSONException without wrapping it, so the activity crashes with
            // the original exception type.
            throw sneakyThrow(e);
        }

        modifyButton = findViewById(R.id.b_modify);
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The modify dialog edits the center distance. Decrement, increment and the
                // decimal-limit watcher all act on the same EditText, and the submit listener gets
                // the dialog so it can close it.
                AlertDialog alertDialog = new AlertDialog.Builder(CrackResultShowActivity.this).create();

                View dialogView = LayoutInflater.from(CrackResultShowActivity.this).inflate(R.layout.dialog_modify, null);

                EditText editText = dialogView.findViewById(R.id.correctEt);

                TextView decreaseBtn = dialogView.findViewById(R.id.btnDecrease);
                TextView increaseBtn = dialogView.findViewById(R.id.btnIncrease);
                Button submitResultBtn = dialogView.findViewById(R.id.b_confirm);

                decreaseBtn.setOnClickListener(new DecrementClickListener(CrackResultShowActivity.this, editText));
                editText.addTextChangedListener(new DecimalLimitTextWatcher(CrackResultShowActivity.this, editText));
                submitResultBtn.setOnClickListener(new SubmitResultClickListener(CrackResultShowActivity.this, editText, alertDialog));
                increaseBtn.setOnClickListener(new IncrementClickListener(CrackResultShowActivity.this, editText));

                // The field is prefilled with the raw centerDistance string from the JSON, not the
                // padded display text.
                editText.setText(centerDistance);

                // The custom view is set on the window only after show(), because the dialog's
                // window content is installed during show and would otherwise replace it.
                alertDialog.show();
                alertDialog.getWindow().setContentView(dialogView);
                // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it has no focusable view at
                // creation, and that flag keeps the soft keyboard from appearing. Clearing it lets
                // the EditText in the custom view receive input.
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputWay == 1){
                    phoneModel = Build.MODEL;
                    if (ContextCompat.checkSelfPermission(CrackResultShowActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 0 only leads to a toast in onRequestPermissionsResult, so
                        // after granting, the user must tap "继续" again to open the camera.
                        CrackResultShowActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
                    } else {
                        // The timestamp pattern gives a 14-digit file name, so two captures within
                        // the same second map to the same file.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        String date = sdf.format(new Date(System.currentTimeMillis()));
                        File outputImage = new File(getExternalCacheDir(), date + ".jpg"); // 这里是把图片输出创建到自己索引的缓存工作区，需要加上工作区路径路径
                        try {
                            // An existing file of that name is replaced. An IOException is only
                            // printed, and the capture still starts with the URI of the file.
                            if (outputImage.exists()) {
                                outputImage.delete();
                            }
                            outputImage.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        photoUri = FileProvider.getUriForFile(CrackResultShowActivity.this, "com.example.velsaren.fileprovider", outputImage); // 这里是对内容体系 URI操作的，就需要需要配置Manifest.xml配置FileProvide
                        // The plain file path is kept because onActivityResult needs it both to
                        // adjust the bitmap and to save it back over the same file.
                        photoPath = outputImage.getPath();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        // Request code 1 is handled in onActivityResult as a camera result.
                        startActivityForResult(intent, 1);
                    }
                } else if (inputWay == 2) {
                    if (ContextCompat.checkSelfPermission(CrackResultShowActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1 in the permission callback opens the picker directly once
                        // storage access is granted, unlike the camera path.
                        ActivityCompat.requestPermissions(CrackResultShowActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        // Request code 2 is handled in onActivityResult by resolving the picked
                        // document to a file path.
                        startActivityForResult(intent, 2);
                    }
                }
            }
        });
    }

    /**
     * @description 展示手机列表
     * @param activity 传递CrackResultShowActivity实例
     */
    public static void showPhoneSheet(CrackResultShowActivity activity){
        // 底部弹出菜单
        activity.bottomSheet = new BottomSheetDialog(activity);
        // Builds the phone-choice bottom sheet. The list is filled by PhoneListLoadThread, and
        // phoneList must be assigned before that thread starts, since setupPhoneListTask reads it.
        View view = LayoutInflater.from(activity).inflate(R.layout.bottomsheet_phone, null);
        activity.phoneList = view.findViewById(R.id.rv_phone);
        // The sheet is shown right away, while the list loads in the background.
        PhoneListLoadThread thread = new PhoneListLoadThread(activity);
        thread.start();
        activity.bottomSheet.setContentView(view);

        // 弹出菜单属性设置
        activity.bottomSheet.setCanceledOnTouchOutside(true);
        activity.bottomSheet.show();
    }

    /**
     * @description 查询工程信息并上传图片进行测量
     * @param activity 传递CrackResultShowActivity实例
     */
    public static void uploadAndMeasure(CrackResultShowActivity activity){
        // Blocking network sequence that must run off the UI thread; both shown callers start it
        // on a new Thread. Step one posts plateId and userId to the getInfo endpoint to get the
        // project name and measure point. Step two uploads the image file as multipart form data
        // with the user name and password. Step three reads the state field of the reply, and on
        // success opens the next result screen. Every UI change goes through runOnUiThread, and a
        // JSONException is rethrown unchecked.
        try {
            // Runnables posted from a worker thread run in order on the UI thread, so the dialog
            // created here exists before any later hide or dismiss task runs.
            activity.runOnUiThread(activity.showLoadingTask);
            // Requires randomCode to be non-null and at least ten characters long; otherwise
            // substring throws before any request is sent.
            String randomCode = activity.randomCode.substring(10);

            String imageName = "";
            // The upload name is the file name without its last extension.
            // "/sdcard/DCIM/IMG_01.jpg" gives "IMG_01", and a name such as ".hidden" stays whole
            // because its dot is at index 0.
            String[] nameSplit = activity.imagePath.split("/");
            if (nameSplit == null || nameSplit.length == 0){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                imageName = sdf.format(new Date(System.currentTimeMillis()));
            } else {
                String imageWithFormat = nameSplit[nameSplit.length - 1];
                imageName = imageWithFormat.lastIndexOf('.') > 0 ? imageWithFormat.substring(0, imageWithFormat.lastIndexOf('.')) : imageWithFormat; // 去掉扩展名
            }

            // 获取工程名称与测量点
            String getUrl = activity.getString(R.string.javaBsUrl) + "api/crackMeasure/getInfo";
            // Session.userId is sent as a string form field named userId.
            String companyUserId = String.valueOf(Session.userId);
            JSONObject infoData = null;

            try{
                // Permitting everything in the thread policy keeps StrictMode from flagging the
                // synchronous network call below when it runs on the main thread.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                formBodyBuilder.add("plateId", activity.plateId);
                formBodyBuilder.add("userId", companyUserId);
                FormBody formBody = formBodyBuilder.build();

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(getUrl);
                requestBuilder.post(formBody);
                Request request = requestBuilder.build();
                // execute() blocks until the server answers. The body is parsed as a JSON object,
                // and a non-JSON body lands in the catch below, just like a network error.
                Response response = JsonHttp.client.newCall(request).execute();

                infoData = new JSONObject(response.body().string());
            } catch (Exception e) {
                // On the main thread the failure is toasted and the dialog dismissed, but
                // execution goes on with infoData null. On a worker thread the method hides the
                // dialog, toasts and returns.
                if (Looper.myLooper() == Looper.getMainLooper()){
                    Toast.makeText(activity, "数据通信异常，请检查网络状态", Toast.LENGTH_SHORT).show();
                    activity.loadingDialog.dismiss();
                } else {
                    activity.runOnUiThread(activity.hideLoadingTask);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "数据通信异常，请检查网络状态", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Only this worker-thread branch stops the method; the main-thread branch
                    // falls through to the upload.
                    return;
                }
            }

            String plateInfo = "";
            String projectName = "";
            String measurePoint = "";

            // A missing reply or a code other than "200" dismisses the dialog and leaves the plate
            // info blank, but the upload below still runs.
            if (infoData == null || !infoData.getString("code").equals("200")){
                activity.runOnUiThread(activity.dismissLoadingTask);
                plateInfo = "";
                measurePoint = "";
            } else {
                // optJSONObject returns null when "data" is absent or not an object, so no
                // JSONException is thrown here. In that case the plate info stays empty.
                if (infoData.optJSONObject("data") != null){
                    JSONObject data = infoData.getJSONObject("data");
                    projectName = data.getString("projectName");
                    measurePoint = data.getString("measurePoint");
                    plateInfo = projectName + " / " + measurePoint;
                } else {
                    measurePoint = "";
                    plateInfo = "";
                }
            }

            // 上传图片检测
            String urlStr = activity.getString(R.string.imageBsUrl) + "ReceiveCrackImageHandler.ashx?fname=" + imageName
                    + "&plateId=" + activity.plateId
                    + "&randomCode=" + randomCode
                    + "&phoneModel=" + activity.phoneModel;

            // The image path also serves as the multipart file name of the "file" part.
            String filePath = activity.imagePath;

            JSONObject jsonObject = null;

            try{
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                File file = new File(filePath);

                // The file is read when the request body is written. A missing file therefore
                // fails inside execute and is handled by the catch below.
                RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", filePath, fileBody);
                // 账号与密码放在表单正文中，不放进URL
                bodyBuilder.addFormDataPart("username", Session.userName);
                bodyBuilder.addFormDataPart("password", Session.password);

                MultipartBody uploadInfo = bodyBuilder.build();
                Request.Builder reqBuilder = new Request.Builder().url(urlStr).post(uploadInfo);

                Request request = reqBuilder.build();
                Response response = JsonHttp.client.newCall(request).execute();

                jsonObject = new JSONObject(response.body().string());

            } catch (Exception e) {
                // Unlike the first request, neither branch returns, so jsonObject stays null and
                // the result handling below is skipped.
                if (Looper.myLooper() == Looper.getMainLooper()){
                    Toast.makeText(activity, "数据通信异常，请检查网络状态", Toast.LENGTH_SHORT).show();
                    activity.loadingDialog.dismiss();
                } else {
                    activity.runOnUiThread(activity.hideLoadingTask);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "数据通信异常，请检查网络状态", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            // The server state decides the outcome: "success" opens the next result, "recharge"
            // reports that no measurements remain, and any other state asks for a new image.
            if (jsonObject != null){
                if (jsonObject.getString("state").equals("success")){
                    activity.runOnUiThread(activity.dismissLoadingTask);
                    // The plate ID and the names just fetched are stored synchronously with commit
                    // before the next screen opens; an empty name is stored as an empty string.
                    SharedPreferences sp = activity.getSharedPreferences("CrackResultInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString("plateId", activity.plateId);
                    ed.putString("projectName", projectName);
                    ed.putString("measurePointName", measurePoint);
                    ed.commit();

                    // Opens a new instance of this activity with the same extra keys that onCreate
                    // reads. The "list" value must therefore be a JSON object string with the
                    // distance keys.
                    Intent showIntent = new Intent(activity, CrackResultShowActivity.class);
                    String data = jsonObject.getString("list");
                    // The execution time gets an "s" suffix, so "1.25" is shown as "1.25s".
                    String executeTime = jsonObject.getString("executeTime") + "s";
                    showIntent.putExtra("data", data);
                    showIntent.putExtra("path", activity.imagePath);
                    showIntent.putExtra("way", activity.inputWay);
                    showIntent.putExtra("plateInfo", plateInfo);
                    showIntent.putExtra("time", executeTime);
                    activity.startActivity(showIntent);
                    // finish() follows startActivity so that only the newest result screen stays
                    // in the back stack.
                    activity.finish();
                } else if (jsonObject.getString("state").equals("recharge")) {
                    activity.runOnUiThread(activity.dismissLoadingTask);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "暂无剩余次数，请充值后使用", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    activity.runOnUiThread(activity.dismissLoadingTask);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "检测失败，请重新上传图片", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Handles results for request codes 1 (camera) and 2 (document picker); cancelled results and
     * other codes are ignored. Both paths end in uploadImage, which runs the QR check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1 && resultCode == RESULT_OK){
            try {
                // The captured photo is read through its FileProvider URI and closed right after
                // decoding.
                InputStream photoStream = getContentResolver().openInputStream(photoUri);
                Bitmap originalBitmap = BitmapFactory.decodeStream(photoStream);
                try {
                    photoStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The adjusted bitmap is saved back over the capture file, so the upload later
                // sends the adjusted image.
                originalBitmap = BitmapAdjuster.adjust(originalBitmap, photoPath);
                imagePath = photoPath;

                BitmapSaver bitmapSaver = new BitmapSaver(CrackResultShowActivity.this);
                // imagePath is set before saving, so the bitmap is written to, and later uploaded
                // from, the camera file path.
                bitmapSaver.saveBitmap(originalBitmap, imagePath);

                uploadImage();
            } catch (FileNotFoundException | JSONException e) {
                e.printStackTrace();
            }
        }else if(requestCode == 2 && resultCode == RESULT_OK){
            // A picked document that cannot be resolved to a path leaves imagePath null, and
            // uploadImage then asks for an image instead of starting the check.
            try {
                // 上传图片前，先检测二维码格式，不需要对不上传的图片进行预览展示
                resolveImagePath(data);
                uploadImage();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the picked image URI into a file system path and stores it in imagePath. Media and
     * download documents are resolved through their providers, content URIs through the DATA
     * column, and file URIs directly. A document from any other provider gives null, while a URI
     * with an unknown scheme returns early and keeps the previous imagePath.
     */
    @TargetApi(19)
    public final void resolveImagePath(Intent data) {
        String path = null;
        // 获取图片的真实路径
        Uri uri = data.getData();
        // DocumentsContract.isDocumentUri requires API 19, which is why the method is annotated
        // with TargetApi(19).
        if(DocumentsContract.isDocumentUri(this, uri)){
            // 如果是document类型的Uri，则通过document Id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if("com.android.providers.media.documents".equals(uri.getAuthority())){
                // 解析出数字格式的id
                String id = docId.split(":")[1];
                // A media document ID such as "image:1234" yields "1234", so the selection becomes
                // "_id=1234" against external images.
                String selection = MediaStore.Images.Media._ID + "=" + id;
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
                if (cursor != null){
                    if(cursor.moveToFirst()){
                        // getColumnIndex returns -1 when the provider has no DATA column, and
                        // getString(-1) then throws.
                        path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    }
                    cursor.close();
                }
            }else if("com.android.providers.downloads.documents".equals(uri.getAuthority())){
                // 下载目录的文档id可能是 "raw:" 加文件路径，或不是数字
                if (docId.startsWith("raw:")) {
                    // A download ID "raw:/storage/x.jpg" yields the path "/storage/x.jpg" after
                    // dropping the four-character prefix.
                    path = docId.substring(4);
                } else if (TextUtils.isDigitsOnly(docId)) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
                    if (cursor != null){
                        if(cursor.moveToFirst()){
                            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        }
                        cursor.close();
                    }
                }
            } else {
                // 其他文档提供者：取不到路径，不沿用上一张图片
            }
        }else if("content".equalsIgnoreCase(uri.getScheme())){
            // 如果是content类型Uri，直接查询图片真实路径
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            // A cursor with no rows leaves path null, and that null still replaces imagePath
            // below.
            if (cursor != null){
                if(cursor.moveToFirst()){
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        }else if("file".equalsIgnoreCase(uri.getScheme())){
            // A file URI already carries the path, so no query is needed.
            path=uri.getPath();
        } else {
            // Returning here skips the assignment, so an unknown scheme keeps the image path of an
            // earlier pick.
            return;
        }

        // The assignment is reached by every branch except the unknown-scheme return, including
        // branches that found no path.
        imagePath = path;
    }

    /**
     * @description 数字格式化设置，补0以保留两位小数
     * @param number 待格式化数字字符串
     * @return 至少两位小数的数字字符串
     */
    public static String formatDistance(String number){
        // Pads by string length only, with no rounding or truncation. "3" becomes "3.00", "3."
        // becomes "3.00", "3.5" becomes "3.50", and "3.456" is returned unchanged. A null argument
        // throws.
        int length = number.length();
        int index = number.indexOf(".");
        if (index == -1){
            number += ".00";
        } else {
            // For "12.5" the length is 4 and the dot is at index 2, so decimalLength is 4 - 1 - 2
            // = 1 and one zero is appended.
            int decimalLength = length - 1 - index;

            if (decimalLength == 1){
                number += "0";
            }

            if (decimalLength == 0){
                number += "00";
            }
        }
        return number;
    }

    /**
     * @description 携带plateId和companyUserId的POST请求
     * @param url 接口
     * @param companyUserId 用户名
     * @return JSONObject 请求响应的JSON对象
     */
    public JSONObject postPlateCompanyForm(String url, String companyUserId){
        // Sends plateId from the field together with the given ID as companyUserId. A null plateId
        // would make FormBody.Builder.add throw.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("plateId", plateId);
        formBodyBuilder.add("companyUserId", companyUserId);
        FormBody formBody = formBodyBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(formBody);

        // The request is executed by JsonHttp.fetchJson; the shown callers treat a null return as
        // a failure that has already been reported.
        return JsonHttp.fetchJson(this, requestBuilder.build());
    }

    /**
     * @description 携带plateId和userId的POST请求
     * @param url 接口
     * @param plateId 编号
     * @param userId 用户id
     * @return JSONObject 请求响应的JSON对象
     */
    public JSONObject postPlateUserForm(String url, String plateId, String userId){
        // Same form shape as the getInfo call in uploadAndMeasure, but plateId is passed in rather
        // than read from the field.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("plateId", plateId);
        formBodyBuilder.add("userId", userId);
        FormBody formBody = formBodyBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(formBody);

        return JsonHttp.fetchJson(this, requestBuilder.build());
    }

    /**
     * @description 添加测量信息
     * @param url 接口
     * @param plateId 编号
     * @param companyUserId 用户名
     * @param projectName 项目名
     * @param measurePoint 测量点
     * @param address 测量地址
     * @return JSONObject 请求响应的JSON对象
     */
    public JSONObject postAddMeasure(String url, String plateId, String companyUserId, String projectName, String measurePoint, String address){
        // Posts every binding field as a form value, so callers must pass non-null strings for all
        // of them; empty EditText contents are sent as empty strings.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("plateId", plateId);
        formBodyBuilder.add("companyUserId", companyUserId);
        formBodyBuilder.add("projectName", projectName);
        formBodyBuilder.add("measurePoint", measurePoint);
        formBodyBuilder.add("address", address);
        FormBody formBody = formBodyBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(formBody);

        return JsonHttp.fetchJson(this, requestBuilder.build());
    }

    /**
     * Posts a form with only userId to the given URL and returns the parsed reply from
     * JsonHttp.fetchJson.
     */
    public JSONObject postUserForm(String url, String userId){
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", userId);
        FormBody formBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(formBody);

        return JsonHttp.fetchJson(this, requestBuilder.build());
    }

    /**
     * @description 展示项目名称和测量点的下拉菜单
     */
    public void showProjectSheet(){
        // 底部弹出菜单
        final BottomSheetDialog bottomSheet = new BottomSheetDialog(this);
        // Opens the project-binding sheet: a worker thread fills the project spinner, and "确定"
        // then binds the plate to the selected project and starts the upload. The view fields are
        // assigned before the thread starts, because updateSpinnerTask reads projectSpinner.
        final View view = LayoutInflater.from(this).inflate(R.layout.bottomsheet_first, null);
        projectSpinner = view.findViewById(R.id.s_project);
        measurePointEdit = view.findViewById(R.id.e_measure_point);
        addressEdit = view.findViewById(R.id.e_address);
        confirmButton = view.findViewById(R.id.b_confirm);

        // The project list request runs on its own thread, and the spinner is updated only through
        // runOnUiThread.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = postPlateCompanyForm(getString(R.string.javaBsUrl) + "api/project/getProjects", String.valueOf(Session.userId));
                    if (jsonObject == null) return; // 请求失败时 fetchJson 已提示

                    if (jsonObject.getString("code").equals("200")){
                        Gson gson = new Gson();
                        String projectsJson = jsonObject.getString("data");
                        // The "data" value must be a JSON array of strings; any other shape makes
                        // Gson throw, which is not a JSONException and so is not caught here.
                        projects = gson.fromJson(projectsJson, new TypeToken<List<String>>(){}.getType());
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CrackResultShowActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }

                    if (projects.size() > 0) {
                        CrackResultShowActivity.this.runOnUiThread(updateSpinnerTask);
                    } else {
                        // An empty list gets the placeholder "暂无工程", so the spinner always has an
                        // item to select; the confirm handler checks for that placeholder.
                        projects.add("暂无工程");
                        CrackResultShowActivity.this.runOnUiThread(updateSpinnerTask);
                    }
                } catch (JSONException e) {
                    throw sneakyThrow(e);
                }
            }
        };

        t.start();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 工程列表尚未加载
                if (selectedProject == null) return;
                // The binding request runs on a new thread each time "确定" is tapped, so repeated
                // taps can send several requests.
                new Thread() {
                    @Override
                    public void run() {
                        try {

                            // Choosing the placeholder only asks the user to create a project and
                            // sends nothing.
                            if(selectedProject.equals("暂无工程")){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CrackResultShowActivity.this, "请新建工程", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                String url = getString(R.string.javaBsUrl) + "api/crackMeasure/add";
                                String companyUserId = String.valueOf(Session.userId);
                                String measurePoint = measurePointEdit.getText().toString();
                                String address = addressEdit.getText().toString();

                                // The EditText values are read on the worker thread directly from
                                // the sheet's views.
                                JSONObject jsonObject = postAddMeasure(url, plateId, companyUserId, selectedProject, measurePoint, address);
                                if (jsonObject == null) return; // 请求失败时 fetchJson 已提示
                                if (jsonObject.getString("code").equals("200")){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(CrackResultShowActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                                            bottomSheet.cancel();
                                        }
                                    });

                                    // After a successful binding the upload starts on yet another
                                    // thread, while the sheet is closed on the UI thread.
                                    Thread t = new Thread() {
                                        @Override
                                        public void run() {
                                            uploadAndMeasure(CrackResultShowActivity.this);
                                        }
                                    };
                                    t.start();
                                    return;

                                } else {
                                    // On failure, the server's "data" value is shown as the toast
                                    // text.
                                    final String message = jsonObject.getString("data");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(CrackResultShowActivity.this, message, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }

                        } catch (JSONException e) {
                            throw sneakyThrow(e);
                        }
                    }
                }.start();
            }
        });

        // selectedProject follows the spinner selection, and the confirm handler ignores taps
        // until it has been set at least once.
        projectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 选中的工程
                selectedProject = projectAdapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // When nothing is selected, the spinner is kept visible and selectedProject keeps
                // its last value.
                parent.setVisibility(View.VISIBLE);
            }
        });

        // 弹出菜单属性设置
        bottomSheet.setCancelable(true);
        // The sheet can be cancelled by back or outside touch, and the loader thread keeps running
        // even after the sheet closes.
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    /**
     * @description 更新项目名称下拉列表的展示内容
     */
    public Runnable updateSpinnerTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the UI thread after projects is filled; the adapter is built on that same
            // list object, so later changes to the list appear once the adapter is notified.
            projectSpinner.setDropDownVerticalOffset(80);

            projectAdapter = new ArrayAdapter<String>(CrackResultShowActivity.this, R.layout.spinner_style_item1, projects);
            projectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            projectSpinner.setAdapter(projectAdapter);
        }
    };

    /**
     * @description 隐藏测量等待框
     */
    public Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            // hide() keeps the dialog instance, while dismissLoadingTask removes it. Both act on
            // whichever dialog showLoadingTask created last.
            loadingDialog.hide();
        }
    };

    /**
     * @description 销毁测量等待框
     */
    public Runnable dismissLoadingTask = new Runnable() {
        @Override
        public void run() {
            // Requires that showLoadingTask has already run; otherwise loadingDialog is null and
            // this throws.
            loadingDialog.dismiss();
        }
    };

    /**
     * @description 展示测量等待框
     */
    public Runnable showLoadingTask = new Runnable() {
        @Override
        public void run() {
            // A new dialog is created on each run, replacing the reference to any earlier one. It
            // is not cancelable, so it stays up until a hide or dismiss task runs.
            loadingDialog = new LoadingDialog(CrackResultShowActivity.this);
            loadingDialog.setLabel("测量中…");
            loadingDialog.cancelable = false;
            loadingDialog.cancelOnTouchOutside = false;
            loadingDialog.show();
        }
    };

    /**
     * @description 列表和适配器关联起来，并绑定子项点击事件
     */
    public Runnable setupPhoneListTask = new Runnable() {
        @Override
        public void run() {
            // Expects phoneList to come from showPhoneSheet and phoneNames to be filled before it
            // is posted. Each run adds one more divider decoration to the list.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(CrackResultShowActivity.this);
            phoneList.setLayoutManager(layoutManager);
            // 添加列表下划线
            phoneList.addItemDecoration(new DividerItemDecoration(CrackResultShowActivity.this, DividerItemDecoration.VERTICAL));

            phoneAdapter = new StringListAdapter(phoneNames);
            phoneList.setAdapter(phoneAdapter);
            phoneAdapter.listener = new StringListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    // The tapped row's text becomes the model name sent with the upload.
                    phoneModel = phoneNames.get(position);

                    // "本机" stands for the current device and is replaced by its real model name.
                    if (phoneModel.equals("本机")){
                        phoneModel = Build.MODEL;
                    }

                    bottomSheet.cancel();

                    // The upload runs on a worker thread, because uploadAndMeasure makes blocking
                    // calls.
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            uploadAndMeasure(CrackResultShowActivity.this);
                        }
                    };
                    t.start();
                }
            };
        }
    };

    /**
     * @description 线程任务，使用json解析并更新检测结果
     */
    public ResultRunnable updateResultTask = new ResultUpdateTask() {
        @Override
        public void run() {
            // The caller must set result to a JSON object string with the distance keys before
            // posting this task to the UI thread. centerDistance is updated too, so the next
            // modify dialog starts from the new value.
            try {
                // 通过json对数据进行处理
                JSONObject jsonObject = new JSONObject(result);
                centerDistanceText.setText(formatDistance(jsonObject.getString("centerDistance")) + " mm");
                centerDistance = jsonObject.getString("centerDistance");
                centerDistanceDiffText.setText(formatDistance(jsonObject.getString("centerDistanceDiff")) + " mm");
                totalDiffText.setText(formatDistance(jsonObject.getString("totalDist")) + " mm");
                rowDistanceText.setText(formatDistance(jsonObject.getString("row")) + "mm");
                colDistanceText.setText(formatDistance(jsonObject.getString("col")) + "mm");
            }catch (JSONException e){
                throw sneakyThrow(e);
            }
        }
    };

    /**
     * Runnable subtype that lets result-update tasks be typed apart from plain UI tasks.
     */
    public interface ResultRunnable extends Runnable {}

    /**
     * @description 带有更新后检测结果（json字符串）的结果更新任务
     */
    public abstract static class ResultUpdateTask implements ResultRunnable {
        /**
         * JSON text of the updated result, read when the task runs.
         */
        public String result;
    }

    /**
     * @description 页面销毁时从页面栈中移除
     */
    @Override
    public void onDestroy() {
        // Removes this instance from the shared activity list that onCreate added it to.
        super.onDestroy();
        ActivityStack.activities.remove(this);
    }

    /**
     * @description 二维码识别信息读取
     * @param context 上下文对象
     * @param filePath 图片路径
     * @return String 二维码解码后转换为字符串
     */
    public static String decodeQrCode(CrackResultShowActivity context, String filePath){
        // Decodes the image at full size and returns the original value of the first code found,
        // or null when none is found.
        String returnStr = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds false with inSampleSize 1 decodes the whole bitmap at full
        // resolution.
        options.inJustDecodeBounds = false;
        // 设置缩小比例
        options.inSampleSize = 1;
        // 将图片按照指定的缩放比例压缩
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        // Photo mode tunes HmsScan for a still image rather than a camera stream.
        HmsScanAnalyzerOptions hmsScanAnalyzerOptions = new HmsScanAnalyzerOptions.Creator()
                .setHmsScanTypes(0)
                .setPhotoMode(true)
                .create();

        // A null bitmap from an unreadable file is passed on to the scanner unchecked.
        HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(context, bitmap, hmsScanAnalyzerOptions);

        // Only the first result counts, and an empty original value is treated the same as no
        // code.
        if(hmsScans!=null && hmsScans.length > 0 && hmsScans[0]!=null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())){
            returnStr = hmsScans[0].getOriginalValue();
        }

        return returnStr;
    }

    /**
     *@description 二维码校验
     */
    public final void uploadImage() throws JSONException {
        // 上传图片进行解析需要判空
        if(imagePath == null || imagePath.equals("")){
            // A null or empty path ends with a toast; otherwise the QR check task runs with the
            // path, both as a constructor argument and as the execute argument, from a new thread.
            Toast.makeText(CrackResultShowActivity.this,"请选择上传图片",Toast.LENGTH_SHORT).show();
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    new QrCodeCheckTask(CrackResultShowActivity.this, imagePath).execute(imagePath);
                }
            };
            t.start();
        }
    }

    /**
     * @description 处理申请摄像头权限后的结果
     * 以及存储权限的结果：获得后打开相册
     * @param requestCode 请求码
     * @param permissions 权限名
     * @param grantResults 权限结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 (camera) only confirms the grant with a toast; the capture is not started
        // here.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Toast.makeText(this, "你申请了相机权限", Toast.LENGTH_LONG).show();
        }
        // Request code 1 (storage) opens the document picker with request code 2, just as the
        // continue handler does once access is granted.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes this screen before delegating, so Up always closes it.
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * 将受检异常不经包装直接抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure turns the cast to T into a no-op, so the checked exception is thrown
        // unchanged without being declared. The RuntimeException return type lets callers write
        // "throw sneakyThrow(e)"; the method never returns normally.
        throw (T) thrown;
    }
}
