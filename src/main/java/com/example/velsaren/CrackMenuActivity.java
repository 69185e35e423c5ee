/*
 * Lets the user photograph or pick a crack image, resolves it to a local file path in imagePath,
 * then uploads it for measurement and opens the result screen. Camera and picker launches return
 * through onActivityResult with request codes 1 and 2, and storage permission grants resume the
 * picker in onRequestPermissionsResult. uploadAndMeasure runs off the main thread: it fetches
 * project and measure point names, posts the image as multipart form data, stores the names in
 * SharedPreferences on success and starts CrackResultShowActivity. State such as imagePath,
 * plateId, phoneModel, randomCode and uploadWay sits in public fields that UI handlers write and
 * background threads and outside helpers read. The progress dialog is driven by Runnables posted
 * with runOnUiThread.
 */
package com.example.velsaren;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentUris;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.CrackMeasureTask;
import app.PhoneListThread;
import app.image.BitmapAdjuster;
import app.ui.StringListAdapter;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 识别菜单页面
public class CrackMenuActivity extends AppCompatActivity {
    //裂纹测量方式
    public int uploadWay;

    //裂纹图片存储路径
    public Uri photoUri;
    /**
     * Filesystem path of the camera output file in the external cache dir, set together with
     * photoUri before capture and handed to BitmapAdjuster.adjust when the photo comes back.
     */
    public String photoPath;
    /**
     * Path of the image to upload: copied from photoPath after a capture, or written by
     * resolveImagePath after a pick, where an unresolvable document leaves it null.
     * startImageUpload refuses a null or empty value, and uploadAndMeasure uses it both for the
     * upload file and to derive the image name.
     */
    public String imagePath;

    //当前爬壁机编号
    public String plateId;

    //控件
    public CardView cardPhoto, cardAlbum, cardRecord;

    //手机型号
    public String phoneModel;
    /**
     * Phone selector sheet created by showPhoneSelector; it is canceled as soon as a phone is
     * tapped.
     */
    public BottomSheetDialog bottomSheet;
    public StringListAdapter phoneAdapter;
    /**
     * Read by setupPhoneListTask, so it must be filled before that runnable is posted; a "本机"
     * entry is replaced with this device's Build.MODEL on click.
     */
    public List<String> phoneModels;
    /**
     * Assigned in showPhoneSelector before PhoneListThread starts, so the view exists when
     * setupPhoneListTask binds a layout manager and adapter to it.
     */
    public RecyclerView phoneList;

    //个性码
    public String randomCode;

    //工程节点
    public List<String> projects;
    /**
     * Built by setupSpinnerTask over the projects list itself; onItemSelected reads the chosen
     * name back from it by position.
     */
    public ArrayAdapter<String> projectAdapter;
    public EditText measurePointInput, addressInput;
    public Spinner projectSpinner;
    public Button confirmButton;
    /**
     * Stays null until the spinner reports a selection, which is why the confirm button ignores
     * taps before the project list has loaded.
     */
    public String selectedProject;

    //识别中对话框
    public LoadingDialog loadingDialog;


    /**
     * Wires the three cards: the record card opens CrackResultActivity, the photo card sets
     * uploadWay to 1 and launches the camera, and the album card sets uploadWay to 2 and launches
     * the document picker, each first checking its permission.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crack_menu);
        //活动管理
        ActivityStack.activities.add(this);

        // The Up arrow enabled here is handled by onSupportNavigateUp, which finishes the
        // activity.
        getSupportActionBar().setTitle("位移测量");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0.0F);

        cardPhoto = findViewById(R.id.cv_photo);
        cardAlbum = findViewById(R.id.cv_album);
        cardRecord = findViewById(R.id.cv_record);

        //查看测量记录
        cardRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CrackMenuActivity.this, CrackResultActivity.class);
                startActivity(intent);
            }
        });

        //点击卡片打开相机拍照
        cardPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上传途径：拍照
                uploadWay = 1;

                //获取手机型号
                phoneModel = Build.MODEL;

                //启动相机
                if (ContextCompat.checkSelfPermission(CrackMenuActivity.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) { //先判断是否已经通过了权限
                    //未授权，请求权限（动态申请权限的弹窗）
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
                } else {
                    // 设置图片路径
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                    // The yyyyMMddHHmmss pattern yields a fourteen-digit timestamp, so each
                    // capture gets its own file name; two captures within the same second share a
                    // name, which is why an existing file is deleted first.
                    String date = format.format(new Date(System.currentTimeMillis()));
                    File outputImage = new File(getExternalCacheDir(), date + ".jpg");
                    try {
                        // Deleting and recreating gives the camera an empty target file; an
                        // IOException here is only printed, and the URI is still built and the
                        // camera still launched.
                        if (outputImage.exists()) {
                            outputImage.delete();
                        }
                        outputImage.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // getUriForFile needs a FileProvider registered under this exact authority
                    // with a path that covers the external cache dir; the camera app then writes
                    // through this content URI rather than a raw file path.
                    photoUri = FileProvider.getUriForFile(CrackMenuActivity.this,
                            "com.example.velsaren.fileprovider", outputImage);
                    // Kept alongside photoUri because onActivityResult reads the photo through the
                    // URI but adjusts and saves it by this path.
                    photoPath = outputImage.getPath();

                    // 启动相机
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    // Request code 1 routes the result to the camera branch of onActivityResult.
                    startActivityForResult(intent, 1);
                }
            }
        });

        //点击卡片打开相册/文件选择上传
        cardAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上传途径：上传
                uploadWay = 2;

                // 从相册中选取图片
                if (ContextCompat.checkSelfPermission(CrackMenuActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 here belongs to the permission callback, whose case 1 opens
                    // the picker on grant so the user need not tap the card again.
                    ActivityCompat.requestPermissions(CrackMenuActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    //启动图片选择器
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    // Request code 2 routes the picked document to resolveImagePath and then to
                    // startImageUpload.
                    startActivityForResult(intent, 2);
                }
            }
        });
    }

    /**
     * Removing the activity here pairs with the add in onCreate, so ActivityStack.activities does
     * not keep a reference to a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //活动管理
        ActivityStack.activities.remove(this);
    }

    //显示测量中对话框
    public Runnable showLoadingTask = new Runnable() {
        @Override
        public void run() {
            // A new dialog is created on every run and stored in loadingDialog, which the dismiss
            // and hide tasks act on; they must run after this one, and since all three are posted
            // through runOnUiThread they queue behind it on the UI thread.
            loadingDialog = new LoadingDialog(CrackMenuActivity.this);
            loadingDialog.setLabel("测量中…");
            // Neither back nor an outside touch can close the dialog while measurement runs; only
            // the hide or dismiss tasks close it.
            loadingDialog.cancelable = false;
            loadingDialog.cancelOnTouchOutside = false;
            loadingDialog.show();
        }
    };

    //网络异常时关闭对话框
    public Runnable dismissLoadingTask = new Runnable() {
        @Override
        public void run() {
            // Dismiss removes the dialog, while hideLoadingTask only hides it; this variant is the
            // one used on the worker-thread network failure paths.
            loadingDialog.dismiss();
        }
    };

    //关闭测量中对话框
    public Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            loadingDialog.hide();
        }
    };

    //识别图片中的二维码
    public static String decodeQrCode(CrackMenuActivity crackMenuActivity, String path) {
        // Static and given the activity as context; it decodes the file at full resolution, runs
        // the HMS scan kit in photo mode, and returns the original value of the first result, or
        // null when nothing usable is found.
        String result = null;
        //关闭Bitmap预加载
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds false the pixels are decoded, not only the image size, and
        // inSampleSize 1 keeps every pixel.
        bitmapOptions.inJustDecodeBounds = false;
        //设置图片分辨率。1为原始分辨率，2为原始分辨率除以2，4为原始分辨率除以4，以此类推
        bitmapOptions.inSampleSize = 1;
        //加载图片
        Bitmap bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
        //从bitmap中解码获取二维码的scanResults
        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(0).setPhotoMode(true).create();
        HmsScan[] scanResults = ScanUtil.decodeWithBitmap(crackMenuActivity, bitmap, options);
        // A null array, an empty array, a null first entry or an empty decoded string all leave
        // result as null; only the first result is ever returned.
        if (scanResults != null && scanResults.length > 0 && scanResults[0] != null && !TextUtils.isEmpty(scanResults[0].getOriginalValue())) {
            result = scanResults[0].getOriginalValue();
        }
        return result;
    }

    //post数据到服务器
    public JSONObject postUserValue(String uri, String userValue) {
        //开放网络
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Permitting everything lifts the StrictMode thread policy on whichever thread calls this,
        // so the blocking request below is allowed even on the main thread.
        StrictMode.setThreadPolicy(policy);

        //OkHttp方式（表单字段按表单编码规则转义）
        FormBody formBody = new FormBody.Builder().add("userId", userValue).build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(uri);
        requestBuilder.post(formBody);
        final Request request = requestBuilder.build();
        // Callers in this file treat a null return as a failed request whose prompt has already
        // been shown.
        return JsonHttp.fetchJson(this, request);
    }

    /**
     * DocumentsContract calls need API 19; this method turns a picker URI into a filesystem path
     * and stores it in imagePath rather than returning it.
     */
    @TargetApi(19)
    public final void resolveImagePath(Intent data) {
        Uri uri = data.getData();
        String path = null;
        Cursor cursor;
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids have the form type:number, for example "image:1234", so index
                // 1 gives "1234", which is matched against the images table _ID.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // The DATA column of the media row holds the file path on disk; when no
                        // row matches, path stays null.
                        path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    }
                    cursor.close();
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // 下载目录的文档id可能是 "raw:" 加文件路径，或不是数字
                if (docId.startsWith("raw:")) {
                    // A "raw:" id carries the path itself, for example
                    // "raw:/storage/emulated/0/Download/a.jpg" becomes
                    // "/storage/emulated/0/Download/a.jpg".
                    path = docId.substring(4);
                } else if (TextUtils.isDigitsOnly(docId)) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    cursor = getContentResolver().query(contentUri, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        }
                        cursor.close();
                    }
                }
            } else {
                // 其他文档提供者：取不到路径，不沿用上一张图片
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A content URI that is not a document URI is queried directly for its DATA column.
            cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        } else {
            // Only the file scheme sets imagePath in this branch, and the early return skips the
            // final assignment below.
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                imagePath = uri.getPath();
            }
            return;
        }
        // Every document and content branch ends here, so a path that could not be found stores
        // null, and startImageUpload then asks the user to choose an image.
        imagePath = path;
    }

    //post绑定表单数据到系统
    public JSONObject postPlateUser(String uri, String plateId, String userId) {
        //开放网络
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        //OkHttp方式
        FormBody formBody;
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("plateId", plateId);
        builder.add("userId", userId);
        formBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(uri);
        requestBuilder.post(formBody);
        final Request request = requestBuilder.build();

        return JsonHttp.fetchJson(this, request);
    }

    //post裂纹测量记录表单数据到服务器
    public JSONObject postMeasureRecord(String uri, String plateId, String userId, String projectName, String measurePoint, String address) {
        //开放网络
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        //OkHttp方式
        FormBody formBody;
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("plateId", plateId);
        builder.add("userId", userId);
        builder.add("projectName", projectName);
        builder.add("measurePoint", measurePoint);
        builder.add("address", address);
        formBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(uri);
        requestBuilder.post(formBody);
        final Request request = requestBuilder.build();
        return JsonHttp.fetchJson(this, request);
    }

    //弹出绑定对话框
    public void showProjectDialog() {
        //加载对话框布局
        BottomSheetDialog projectDialog = new BottomSheetDialog(CrackMenuActivity.this);
        View view = LayoutInflater.from(CrackMenuActivity.this).inflate(R.layout.bottomsheet_first, null);

        projectSpinner = view.findViewById(R.id.s_project);
        measurePointInput = view.findViewById(R.id.e_measure_point);
        addressInput = view.findViewById(R.id.e_address);
        confirmButton = view.findViewById(R.id.b_confirm);

        //向服务器post当前爬壁机编号并获取项目名称
        new Thread() {
            @Override
            public void run() {
                // postCurrentPlate adds the activity's plateId field to the form, so plateId has
                // to be set before this dialog is opened.
                JSONObject object = postCurrentPlate(getString(R.string.javaBsUrl) + "api/project/getProjects", String.valueOf(Session.userId));
                if (object == null) return; // 请求失败时 fetchJson 已提示
                try {
                    if (object.getString("code").equals("200")) {
                        // The data field is a JSON array string of project names, which Gson turns
                        // into a List<String>.
                        projects = new Gson().fromJson(object.getString("data"), new TypeToken<List<String>>() {
                        }.getType());
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CrackMenuActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    // Both branches post the same task; an empty list first gets the placeholder
                    // "暂无工程", so the spinner always shows an item and the confirm handler can
                    // reject the placeholder.
                    if (projects.size() > 0) {
                        runOnUiThread(setupSpinnerTask);
                    } else {
                        projects.add("暂无工程");
                        runOnUiThread(setupSpinnerTask);
                    }
                } catch (JSONException e) {
                    // A malformed reply turns into an unchecked exception thrown out of this
                    // worker thread's run method.
                    throw new RuntimeException(e);
                }
            }
        }.start();

        //确认绑定
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 工程列表尚未加载
                if (selectedProject == null) return;
                //提交绑定
                if (selectedProject.equals("暂无工程")) {
                    Toast.makeText(CrackMenuActivity.this, "请新建工程", Toast.LENGTH_SHORT).show();
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            //向服务器post爬壁机用户绑定数据
                            JSONObject object = postMeasureRecord(getString(R.string.javaBsUrl) + "api/crackMeasure/add", plateId, String.valueOf(Session.userId),
                                    selectedProject, measurePointInput.getText().toString(), addressInput.getText().toString());
                            if (object == null) return; // 请求失败时 fetchJson 已提示
                            try {
                                // On code 200 the sheet closes on the UI thread and measurement
                                // starts on a further thread, so the upload only happens after the
                                // binding was accepted; any other code shows the server's data
                                // text.
                                if (object.getString("code").equals("200")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(CrackMenuActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                                            projectDialog.cancel();
                                        }
                                    });
                                    //新建线程
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            // Runs on its own thread because uploadAndMeasure
                                            // blocks on two network calls.
                                            uploadAndMeasure(CrackMenuActivity.this);
                                        }
                                    }.start();
                                } else {
                                    final String message = object.getString("data");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(CrackMenuActivity.this, message, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }.start();
                }
            }
        });

        //下拉框点击监听
        projectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Reads through projectAdapter, so it relies on setupSpinnerTask having set the
                // adapter before any selection arrives.
                selectedProject = projectAdapter.getItem(position);  //这就是你选中的那个值
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No selection only keeps the spinner visible; selectedProject keeps its last
                // value.
                parent.setVisibility(View.VISIBLE);
            }
        });

        // Back or an outside touch closes the sheet without submitting.
        projectDialog.setCancelable(true);
        projectDialog.setContentView(view);
        projectDialog.show();
    }

    //post当前爬壁机编号到服务器
    public JSONObject postCurrentPlate(String uri, String userId) {
        //开放网络
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        //OkHttp方式
        FormBody formBody;
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("plateId", plateId);
        builder.add("userId", userId);
        formBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(uri);
        requestBuilder.post(formBody);
        final Request request = requestBuilder.build();
        return JsonHttp.fetchJson(this, request);
    }

    //工程选择下拉框任务
    public Runnable setupSpinnerTask = new Runnable() {
        @Override
        public void run() {
            // Shifts the drop-down 80 pixels down from the spinner before the adapter is attached.
            projectSpinner.setDropDownVerticalOffset(80);
            projectAdapter = new ArrayAdapter<String>(CrackMenuActivity.this, R.layout.spinner_style_item1, projects);
            projectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            projectSpinner.setAdapter(projectAdapter);
        }
    };

    //向服务器上传图片
    public final void startImageUpload() {
        // Only a non-null, non-empty path starts an upload; the null left by resolveImagePath for
        // an unresolvable pick ends in the toast below instead.
        if (imagePath != null && !imagePath.equals("")) {
            //已选择图片，开始上传
            //新建线程
            new Thread() {
                @Override
                public void run() {
                    // The path is copied into a local before CrackMeasureTask is built, and the
                    // same value is passed both to its constructor and to execute.
                    String path = imagePath;
                    new CrackMeasureTask(CrackMenuActivity.this, path).execute(path);
                }
            }.start();
        } else {
            //未选择图片
            Toast.makeText(CrackMenuActivity.this, "请选择上传图片", Toast.LENGTH_SHORT).show();
        }
    }

    //新建对话框并获取手机列表
    public static void showPhoneSelector(CrackMenuActivity crackMenuActivity) {
        //加载弹出窗口布局
        crackMenuActivity.bottomSheet = new BottomSheetDialog(crackMenuActivity);
        View view = LayoutInflater.from(crackMenuActivity).inflate(R.layout.bottomsheet_phone, null);
        crackMenuActivity.phoneList = view.findViewById(R.id.rv_phone);

        //获取手机列表
        new PhoneListThread(crackMenuActivity).start();

        crackMenuActivity.bottomSheet.setContentView(view);
        crackMenuActivity.bottomSheet.setCanceledOnTouchOutside(true);
        crackMenuActivity.bottomSheet.show();
    }

    //设置手机列表
    public Runnable setupPhoneListTask = new Runnable() {
        @Override
        public void run() {
            LinearLayoutManager manager = new LinearLayoutManager(CrackMenuActivity.this);
            phoneList.setLayoutManager(manager);
            // A divider is added on each run of this task, so each run puts one more decoration on
            // the same RecyclerView.
            phoneList.addItemDecoration(new DividerItemDecoration(CrackMenuActivity.this, DividerItemDecoration.VERTICAL));
            phoneAdapter = new StringListAdapter(phoneModels);

            phoneList.setAdapter(phoneAdapter);
            phoneAdapter.listener = new StringListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // "本机" stands for the current device and is swapped for Build.MODEL; any other
                    // entry is sent as the phoneModel query parameter exactly as listed.
                    phoneModel = phoneModels.get(position);
                    if (phoneModel.equals("本机")) {
                        phoneModel = Build.MODEL;
                    }
                    // The sheet closes before measurement starts, and the measurement runs on a
                    // new thread because it blocks on network calls.
                    bottomSheet.cancel();

                    //新建线程
                    new Thread() {
                        @Override
                        public void run() {
                            uploadAndMeasure(CrackMenuActivity.this);
                        }
                    }.start();
                }
            };
        }
    };

    //图片上传并测量
    public static void uploadAndMeasure(CrackMenuActivity crackMenuActivity) {
        //显示进度对话框
        crackMenuActivity.runOnUiThread(crackMenuActivity.showLoadingTask);

        //向服务器post绑定信息表单
        String measurePointName = "";    //测点名称
        String projectName = "";
        String plateInfo = "";           //项目名称加测点名称

        //获取个性码
        String randomCode = crackMenuActivity.randomCode.substring(10);

        //获取图片名称
        String imgName = "";
        // Takes the last path segment as the name, for example "/storage/x/IMG_01.jpg" gives
        // "IMG_01.jpg" and then "IMG_01".
        String[] names = crackMenuActivity.imagePath.split("/");
        if (names == null || names.length == 0) {   //为空则取当前时间
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            imgName = format.format(new Date(System.currentTimeMillis()));
        } else {
            imgName = names[names.length - 1];
            // The check for a dot position greater than zero strips only a real extension:
            // "a.b.jpg" becomes "a.b", while ".jpg" and "photo" stay as they are.
            if (imgName.lastIndexOf('.') > 0) imgName = imgName.substring(0, imgName.lastIndexOf('.')); // 去掉扩展名
        }

        //向服务器获取项目与节点名称
        String projectUri = crackMenuActivity.getString(R.string.javaBsUrl) + "api/crackMeasure/getInfo";
        String userId = String.valueOf(Session.userId);
        JSONObject object;
        try {
            //开放网络
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("plateId", crackMenuActivity.plateId);
            builder.add("userId", userId);
            FormBody formBody = builder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(projectUri);
            requestBuilder.post(formBody);
            Request request = requestBuilder.build();
            // Goes to the shared client directly instead of through fetchJson, so failures are
            // handled by the catch block below.
            Response response = JsonHttp.client.newCall(request).execute();
            object = new JSONObject(response.body().string());
        } catch (Exception e) {
            //网络异常提示
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Toast.makeText(crackMenuActivity, "数据通信异常，请检查网络状态", Toast.LENGTH_SHORT).show();
                crackMenuActivity.loadingDialog.hide();
            } else {
                crackMenuActivity.runOnUiThread(crackMenuActivity.dismissLoadingTask);
                crackMenuActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(crackMenuActivity, "数据通信异常，请检查网络状态", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            object = null;
        }
        try {
            // A missing reply or a code other than 200 only hides the dialog; the upload below
            // still runs, with empty project and point names.
            if (object != null && object.getString("code").equals("200")) {
                if (object.get("data") != null) {
                    projectName = object.getJSONObject("data").getString("projectName");
                    measurePointName = object.getJSONObject("data").getString("measurePoint");
                    // For example, project "A" and point "P1" give "A / P1", which the result
                    // screen receives as plateInfo.
                    plateInfo = projectName + " / " + measurePointName;
                }
            } else {
                crackMenuActivity.runOnUiThread(crackMenuActivity.hideLoadingTask);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        //向服务器提交测量数据
        String measurePointUri = crackMenuActivity.getString(R.string.imageBsUrl) + "ReceiveCrackImageHandler.ashx?"
                + "fname=" + imgName + "&plateId=" + crackMenuActivity.plateId + "&randomCode=" + randomCode + "&phoneModel=" + crackMenuActivity.phoneModel;
        String imagePath = crackMenuActivity.imagePath;
        JSONObject result = null;
        try {
            //开放网络
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            File file = new File(imagePath);
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);
            // The file part is named "file" and carries the full local path as its filename.
            multipartBuilder.addFormDataPart("file", imagePath, fileBody);
            // 账号与密码放在表单正文中，不放进URL
            multipartBuilder.addFormDataPart("username", Session.userName);
            multipartBuilder.addFormDataPart("password", Session.password);
            MultipartBody requestBody = multipartBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(measurePointUri);
            requestBuilder.post(requestBody);
            Request request = requestBuilder.build();
            Response response = JsonHttp.client.newCall(request).execute();
            result = new JSONObject(response.body().string());
        } catch (Exception e) {
            //网络异常提示
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Toast.makeText(crackMenuActivity, "数据通信异常，请检查网络状态", Toast.LENGTH_SHORT).show();
                crackMenuActivity.loadingDialog.hide();
            } else {
                crackMenuActivity.runOnUiThread(crackMenuActivity.dismissLoadingTask);
                crackMenuActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(crackMenuActivity, "数据通信异常，请检查网络状态", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        try {
            if (result != null) {
                // The state field picks one of three outcomes: "success" opens the results,
                // "recharge" asks for a top-up, and anything else reports a failed measurement.
                if (result.getString("state").equals("success")) {
                    //关闭进度对话框
                    crackMenuActivity.runOnUiThread(crackMenuActivity.hideLoadingTask);

                    //储存项目名称与节点名称
                    SharedPreferences sharedPreferences = crackMenuActivity.getSharedPreferences("CrackResultInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("plateId", crackMenuActivity.plateId);
                    editor.putString("projectName", projectName);
                    editor.putString("measurePointName", measurePointName);
                    editor.commit();


                    Intent intent = new Intent(crackMenuActivity, CrackResultShowActivity.class);
                    //测量结果
                    String resultObject = result.getString("list");
                    //测量用时
                    String time = result.getString("executeTime") + "s";
                    intent.putExtra("data", resultObject);
                    intent.putExtra("path", crackMenuActivity.imagePath);
                    // 1 means a camera capture and 2 a picked file, as set by the card handlers.
                    intent.putExtra("way", crackMenuActivity.uploadWay);
                    intent.putExtra("plateInfo", plateInfo);
                    intent.putExtra("time", time);

                    crackMenuActivity.startActivity(intent);
                } else if (result.getString("state").equals("recharge")) {
                    //关闭进度对话框
                    crackMenuActivity.runOnUiThread(crackMenuActivity.hideLoadingTask);
                    crackMenuActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(crackMenuActivity, "暂无剩余次数，请充值后使用", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    crackMenuActivity.runOnUiThread(crackMenuActivity.hideLoadingTask);
                    crackMenuActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(crackMenuActivity, "测量失败，请重新上传图片", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the camera and 2 the document picker; any other code, and any result
        // other than RESULT_OK, is ignored.
        switch (requestCode) {
            case 1:     //相机传回图片
                if (resultCode == RESULT_OK) {
                    try {
                        //读取拍摄的照片
                        InputStream photoStream = getContentResolver().openInputStream(photoUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(photoStream);
                        try {
                            photoStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The adjusted bitmap is saved over the same file at photoPath, so the
                        // upload sends the adjusted image.
                        bitmap = BitmapAdjuster.adjust(bitmap, photoPath);
                        imagePath = photoPath;

                        BitmapSaver bitmapSaver = new BitmapSaver(CrackMenuActivity.this);
                        bitmapSaver.saveBitmap(bitmap, imagePath);

                        //开始上传
                        startImageUpload();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    //文件选取图片

                    //传入data
                    resolveImagePath(data);

                    //已选择图片，开始上传
                    startImageUpload();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Both branches are empty, so after granting the camera permission the user has to tap
            // the photo card again.
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                break;
            // A grant reopens the picker with request code 2, just as the album card does when the
            // permission is already held.
            case 1:
                // 获得存储权限后打开相册
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(intent, 2);
                }
                break;
            default:
        }
    }

    /**
     * Finishing here closes the screen for the Up arrow enabled in onCreate.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
