/*
 * Lets a user photograph or pick an image of a measuring plate, checks with a server that
 * measurements remain, uploads the image and shows the returned distance and difference values.
 * The camera and album choices come from a popup. Their results arrive in onActivityResult, which
 * sets imagePath and then calls uploadAndMeasure. A bottom-sheet flow loads the user's projects
 * into a spinner and binds a plate to a chosen project and measure point; on success it runs
 * measureUploadTask to upload the image and fill in the result views. Network calls run on plain
 * background threads and all view changes go back through runOnUiThread, so imagePath, projectList
 * and selectedProject are shared between those threads and the UI thread.
 */
package com.example.velsaren;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.velsaren.ui.ImageUploadTask;
import app.velsaren.ui.PhotoPopupWindow;
import app.velsaren.ui.PopupDismissListener;
import app.image.BitmapAdjuster;
import app.util.BitmapSaver;
import app.util.JsonHttp;
import app.util.Session;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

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

public class CrackActivity extends AppCompatActivity {
    /**
     * Filled by the project request in showBindDialog, where a placeholder entry is added if it
     * comes back empty; updateSpinnerRunnable uses it as the adapter's backing list.
     */
    public List<String> projectList;
    public Spinner projectSpinner;
    public EditText measurePointInput;
    public EditText addressInput;
    public Button confirmButton;
    public ProgressBar progressBar;
    public String logTag = "DisplacementActivity";
    public TextView centerDistanceView;
    public TextView centerDistanceDiffView;
    public TextView rowDiffView;
    public TextView colDiffView;
    public TextView totalDiffView;
    public TextView measureTimeView;
    public TextView crackRecordView;
    public ImageView imageView;
    /**
     * Path of the image that will be uploaded. It is set from the camera file in onActivityResult
     * or by resolveImagePath for album picks, and is null when an album document path cannot be
     * resolved.
     */
    public String imagePath;
    /**
     * Content URI given to the camera app as its output target; onActivityResult reads the
     * captured photo back through it.
     */
    public Uri photoUri;
    public PhotoPopupWindow popupWindow;
    public WindowManager.LayoutParams windowParams;
    /**
     * Plain file path of the same camera file, used for bitmap adjustment and saving, and copied
     * into imagePath after a capture.
     */
    public String photoPath;
    public String plateId;
    public String randomCode;
    /**
     * Stays null until the spinner reports a selection, which the confirm button checks before it
     * binds.
     */
    public String selectedProject;
    public ConstraintLayout contentLayout;
    public ArrayAdapter<String> arrayAdapter;
    public TextView projectMeasureView;

    /**
     * Handles both popup items. The popup is dismissed first so it is gone whichever of the
     * permission dialog, camera or picker comes up next.
     */
    public View.OnClickListener popupClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            popupWindow.dismiss();
            switch (v.getId()) {
                case R.id.item_popupwindows_camera: // 拍照
                    Log.d(logTag, "拍照");
                    // Permission request code 0 is matched in onRequestPermissionsResult, which
                    // only shows a toast, so the capture starts on the user's next tap after the
                    // grant.
                    if (ContextCompat.checkSelfPermission(CrackActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        //不具有获取权限，需要进行权限申请
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
                    } else {
                        //具有权限
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                        // The file is named with a 14-digit year-to-second stamp, so two captures
                        // in the same second share one name; an existing file with that name is
                        // deleted and recreated empty.
                        Date date = new Date(System.currentTimeMillis());
                        String fileName = format.format(date);
                        File photoFile = new File(getExternalCacheDir(), fileName + ".jpg");
                        try {
                            if (photoFile.exists()) {
                                photoFile.delete();
                            }
                            photoFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // FileProvider turns the cache file into a content URI that the camera app
                        // may write to. The authority must match a provider declared in the
                        // manifest, or getUriForFile throws IllegalArgumentException.
                        photoUri = FileProvider.getUriForFile(CrackActivity.this, "com.example.myapplication.fileprovider", photoFile);
                        photoPath = photoFile.getPath();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        // Request code 1 is handled in onActivityResult as a camera capture.
                        startActivityForResult(intent, 1);
                    }
                    break;
                case R.id.item_popupwindows_Photo: // 从系统相册中选择图片
                    // Storage request code 1 is matched in onRequestPermissionsResult, which opens
                    // the album once the permission is granted.
                    if (ContextCompat.checkSelfPermission(CrackActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CrackActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        openAlbum();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a fresh popup on each call and stores it in popupWindow so the click listener can
     * dismiss it, then anchors it at the bottom centre of the image container.
     */
    public static void showPopupWindow(final CrackActivity activity) {
        activity.popupWindow = new PhotoPopupWindow(activity, activity.popupClickListener);
        activity.popupWindow.setOnDismissListener(new PopupDismissListener(activity));
        activity.popupWindow.showAtLocation((View) activity.findViewById(R.id.ll_image), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * These runnables are posted with runOnUiThread from worker threads, because views may only be
     * changed on the UI thread.
     */
    public Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.VISIBLE);
        }
    };
    public Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Reveals the result panel and hides the progress bar in one step, so the bar is never left
     * spinning over shown results.
     */
    public Runnable showResultRunnable = new Runnable() {
        @Override
        public void run() {
            contentLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Asks the server on a new thread how many measurements the user has left. The upload starts
     * only if that count is above zero and imagePath is non-empty; otherwise a toast says which
     * condition failed.
     */
    public final void uploadAndMeasure() {
        String requestUrl = getString(R.string.javaBsUrl) + "api/user/getTimes";
        String userId = String.valueOf(Session.userId);
        // Relaxes StrictMode for the calling thread, which is the UI thread when called from
        // onActivityResult; the request itself is sent from the thread started below.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        FormBody body = new FormBody.Builder().add("userId", userId).build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(requestUrl);
        requestBuilder.post(body);
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject value = JsonHttp.fetchJson(CrackActivity.this, requestBuilder.build());
                    if (value == null) return; // 请求失败时 fetchJson 已提示
                    // The "data" field holds the remaining count as text: "3" gives 3 and goes on
                    // to the upload check, while "0" shows the no-count toast.
                    int times = Integer.parseInt(value.getString("data"));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String toastText;
                            if (times > 0) {
                                if (imagePath != null && !imagePath.equals("")) {
                                    // Hides an earlier result so old values are not on screen
                                    // while the new upload runs.
                                    if (contentLayout.getVisibility() == View.VISIBLE) {
                                        contentLayout.setVisibility(View.GONE);
                                    }
                                    progressBar.setVisibility(View.VISIBLE);
                                    new Thread() {
                                        public void run() { // 上传图片
                                            // Started from its own thread, so the UI thread
                                            // returns as soon as the progress bar is shown.
                                            new ImageUploadTask(CrackActivity.this, imagePath).execute(imagePath);
                                        }
                                    }.start();
                                } else {
                                    toastText = "请选择上传图片";
                                    Toast.makeText(CrackActivity.this, toastText, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                //弹出提示框,次数不足
                                toastText = "无检测次数，请充值";
                                Toast.makeText(CrackActivity.this, toastText, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Opens the storage access framework picker limited to image types. The chosen document
     * returns with request code 2 and is turned into a file path by resolveImagePath.
     */
    void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e(logTag, "requestCode====" + requestCode);
        // Both checks require a non-empty results array, because a cancelled permission dialog
        // delivers empty arrays.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e(logTag, "你申请了相机权限");
            Toast.makeText(this, "你申请了相机权限", Toast.LENGTH_LONG).show();
        }
        // 获得存储权限后打开相册
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openAlbum();
        }
    }

    /**
     * Builds a bottom sheet that binds a plate to a project. A background thread loads the project
     * names into the spinner, and the spinner records the chosen name. The confirm button posts
     * the binding and, on success, starts measureUploadTask.
     */
    public void showBindDialog() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.bottomsheet_first, null);
        // Runs whether the user cancels the sheet or the cancel() call runs after a successful
        // bind; either way it hides the progress bar.
        bottomSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // The form views live in the inflated sheet layout, so they are looked up on dialogView
        // rather than on the activity.
        projectSpinner = dialogView.findViewById(R.id.s_project);
        measurePointInput = dialogView.findViewById(R.id.e_measure_point);
        addressInput = dialogView.findViewById(R.id.e_address);
        confirmButton = dialogView.findViewById(R.id.b_confirm);
        new Thread() {
            public void run() {
                try {
                    // Sends userId with the current plateId. Any response code other than "200"
                    // shows a fetch-failure toast and leaves the spinner without an adapter.
                    JSONObject jsonObject = postUserRequest(getString(R.string.javaBsUrl) + "api/project/getProjects", String.valueOf(Session.userId));
                    if (jsonObject == null) return; // 请求失败时 fetchJson 已提示
                    if (jsonObject.getString("code").equals("200")) {
                        Gson gson = new Gson();
                        // Gson reads the "data" string as a JSON array of names; for example
                        // ["A","B"] gives a two-item list.
                        projectList = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<String>>() {
                        }.getType());
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CrackActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    if (projectList.size() > 0) {
                        // The adapter is built inside the runnable because that code has to run on
                        // the UI thread.
                        runOnUiThread(updateSpinnerRunnable);
                    } else {
                        // An empty list gets a single placeholder entry so the spinner always has
                        // something to select; the confirm handler checks for that exact text.
                        projectList.add("暂无工程");
                        runOnUiThread(updateSpinnerRunnable);
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }.start();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 工程列表尚未加载
                if (selectedProject == null) return;
                // The bind request runs off the UI thread and reads the two EditText values from
                // that thread when building the form.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Choosing the placeholder entry only shows a toast asking the user to
                            // create a project first.
                            if (selectedProject.equals("暂无工程")) {
                                String text = "请新建工程";
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CrackActivity.this, text, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                // Posts plateId, userId, the project name, the measure point and
                                // the address as form fields.
                                JSONObject jsonObject = postCrackMeasure(getString(R.string.javaBsUrl) + "api/crackMeasure/add", plateId, String.valueOf(Session.userId), selectedProject, measurePointInput.getText().toString(), addressInput.getText().toString());

                                if (jsonObject == null) return; // 请求失败时 fetchJson 已提示
                                if (jsonObject.getString("code").equals("200")) {
                                    String text = "绑定成功";
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(CrackActivity.this, text, Toast.LENGTH_SHORT).show();
                                            // Cancelling goes through the sheet's cancel listener,
                                            // which also hides the progress bar.
                                            bottomSheetDialog.cancel();
                                        }
                                    });
                                    // measureUploadTask then runs on its own thread and shows the
                                    // progress bar itself.
                                    new Thread(measureUploadTask).start();
                                } else {
                                    // For any other code, the server's "data" field is shown to
                                    // the user as the error text.
                                    final String message = jsonObject.getString("data");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(CrackActivity.this, message, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            }
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }.start();
            }
        });
        projectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Takes the name from the adapter, so the placeholder text can also become
                // selectedProject.
                selectedProject = arrayAdapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // When nothing is selected, selectedProject keeps its previous value.
                parent.setVisibility(View.VISIBLE);
            }
        });
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.setContentView(dialogView);
        bottomSheetDialog.show();
    }

    //上传图片并显示测量结果（绑定成功后与已绑定的测量板共用）
    public Runnable measureUploadTask = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Sends the part of randomCode after its first ten
                                        // characters as the randomCode query parameter. randomCode
                                        // must be at least ten characters long, or substring
                                        // throws StringIndexOutOfBoundsException, which the
                                        // JSONException handler does not catch.
                                        String faceNumber = randomCode.substring(10);
                                        runOnUiThread(showProgressRunnable);
                                        Log.d(logTag, "imagePath:" + imagePath);
                                        Log.d(logTag, "takephotopath:" + photoPath);
                                        // The file name sent to the image server is the last path
                                        // segment without its extension. For example,
                                        // /storage/emulated/0/DCIM/IMG_1.jpg gives IMG_1. A name
                                        // whose only dot is at index 0, such as .photo, is kept
                                        // whole.
                                        String[] pathSegments = imagePath.split("/");
                                        String fileName;
                                        // split drops trailing empty strings, so a path made only
                                        // of slashes gives an empty array and a timestamp name is
                                        // used instead.
                                        if (pathSegments == null || pathSegments.length == 0) {
                                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                                            Date date = new Date(System.currentTimeMillis());
                                            fileName = format.format(date);
                                        } else {
                                            String last = pathSegments[pathSegments.length - 1];
                                            fileName = last.lastIndexOf('.') > 0 ? last.substring(0, last.lastIndexOf('.')) : last; // 去掉扩展名
                                        }
                                        String projectMeasure = "";
                                        // The project/measure label is optional: a failed request
                                        // or a code other than "200" leaves it empty, and the
                                        // upload still goes ahead.
                                        JSONObject jsonObject = postPlateUser(getString(R.string.javaBsUrl) + "api/crackMeasure/getInfo", String.valueOf(Session.userId));
                                        if (jsonObject != null) {
                                            if (jsonObject.getString("code").equals("200") && jsonObject.get("data") != null) {
                                                // Joins the two fields with " / ", so project name A
                                                // and measure point P3 show as "A / P3".
                                                projectMeasure = jsonObject.getJSONObject("data").getString("projectName") + " / " + jsonObject.getJSONObject("data").getString("measurePoint");
                                            }
                                        }
                                        // The file name, plateId and shortened code travel as
                                        // query parameters, while the image and account fields go
                                        // in the multipart body built by uploadImage.
                                        String requestURL = getString(R.string.imageBsUrl) + "ReceiveCrackImageHandler.ashx?fname=" + fileName + "&plateId=" + plateId + "&randomCode=" + faceNumber;  // 远程地址
                                        jsonObject = uploadImage(requestURL, imagePath);
                                        Log.d(logTag, "jsonObject:" + jsonObject);
                                        // Success needs a non-null reply whose "state" is
                                        // "success". "list" is itself a JSON string, so it is
                                        // parsed a second time to reach the measurement fields.
                                        if (jsonObject != null && jsonObject.getString("state").equals("success")) {
                                            JSONObject measureRes = new JSONObject(jsonObject.getString("list"));
                                            String measureTime = jsonObject.getString("executeTime");
                                            // A final copy is needed because projectMeasure is
                                            // reassigned above and so cannot be captured by the
                                            // inner Runnable.
                                            final String shownProjectMeasure = projectMeasure;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showMeasureResult(CrackActivity.this, measureRes, measureTime, shownProjectMeasure);
                                                }
                                            });
                                            // Queued after the runnable that fills in the values,
                                            // and runOnUiThread from a worker thread runs them in
                                            // order, so the panel appears with its values already
                                            // set.
                                            runOnUiThread(showResultRunnable);
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String text = "检测失败，请重新上传图片";
                                                    Toast.makeText(CrackActivity.this, text, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                            // On failure only the progress bar is hidden; the
                                            // result panel stays hidden as uploadAndMeasure left
                                            // it.
                                            runOnUiThread(hideProgressRunnable);
                                        }
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }

                                }
    };


    /**
     * Sends the file at imgPath with the session account fields as a multipart form POST. It
     * returns fetchJson's result, which measureUploadTask treats as a failed upload when null.
     */
    public JSONObject uploadImage(String url, String imgPath) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        File file = new File(imgPath);
        MediaType mediaTypeImage = MediaType.parse("image/*");  //创建MediaType
        RequestBody body = RequestBody.create(mediaTypeImage, file);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The part's file name is the full path passed in, not just its last segment.
        builder.addFormDataPart("file", imgPath, body);
        // 账号与密码放在表单正文中，不放进URL
        builder.addFormDataPart("username", Session.userName);
        builder.addFormDataPart("password", Session.password);
        MultipartBody requestBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(requestBody);
        return JsonHttp.fetchJson(CrackActivity.this, requestBuilder.build());
    }

    /**
     * Posts the five binding fields as a URL-encoded form; showBindDialog treats a null result as
     * a failed request.
     */
    public JSONObject postCrackMeasure(String url, String plateId, String userId, String projectName, String measurePoint, String address) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("plateId", plateId);
        builder.add("userId", userId);
        builder.add("projectName", projectName);
        builder.add("measurePoint", measurePoint);
        builder.add("address", address);
        FormBody body = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        return JsonHttp.fetchJson(CrackActivity.this, requestBuilder.build());
    }


    /**
     * Posts the plateId field together with userId. showBindDialog uses it to load the project
     * list. The body matches postPlateUser's, so the two differ only in the URL their callers
     * pass.
     */
    public JSONObject postUserRequest(String url, String userId) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("plateId", plateId);
        builder.add("userId", userId);
        FormBody body = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        return JsonHttp.fetchJson(CrackActivity.this, requestBuilder.build());
    }

    /**
     * Posts plateId and userId; measureUploadTask uses it to fetch the project name and measure
     * point for the result label.
     */
    public JSONObject postPlateUser(String url, String userId) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("plateId", plateId);
        builder.add("userId", userId);
        FormBody body = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        return JsonHttp.fetchJson(CrackActivity.this, requestBuilder.build());
    }

    /**
     * Posts only the plateId field as a URL-encoded form.
     */
    public JSONObject postPlateRequest(String url, String plateId) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        FormBody body = new FormBody.Builder().add("plateId", plateId).build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        return JsonHttp.fetchJson(CrackActivity.this, requestBuilder.build());
    }

    /**
     * Sets TextViews, so it must run on the UI thread. The total view is filled from the
     * "totalDist" key. A missing key stops at that field: views set before it show new values and
     * later ones keep their old text.
     */
    public static void showMeasureResult(CrackActivity activity, JSONObject res, String executeTime, String projectMeasure) {
        try {
            activity.centerDistanceView.setText(res.getString("centerDistance"));
            activity.centerDistanceDiffView.setText(res.getString("centerDistanceDiff"));
            activity.rowDiffView.setText(res.getString("rowDiff"));
            activity.colDiffView.setText(res.getString("colDiff"));
            activity.totalDiffView.setText(res.getString("totalDist"));
            activity.measureTimeView.setText(executeTime);
            activity.projectMeasureView.setText(projectMeasure);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 从相册返回的 Uri 中解析图片文件路径并显示
    @TargetApi(19)
    public final void resolveImagePath(Intent data) {
        String path = null;
        Cursor cursor;
        // Picker document URIs are resolved by provider authority; plain content and file URIs are
        // handled in the later branches.
        if (DocumentsContract.isDocumentUri(CrackActivity.this, data.getData())) {
            String documentId = DocumentsContract.getDocumentId(data.getData());
            if ("com.android.providers.media.documents".equals(data.getData().getAuthority())) {
                // Media document ids have the form type:id, so image:42 gives id 42 and the
                // selection _id=42 on the external images table.
                String id = documentId.split(":")[1];
                String selection = "_id=" + id;
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                cursor = getContentResolver().query(uri, null, selection, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // The _data column holds the file path; if the cursor has no row, path
                        // stays null.
                        path = cursor.getString(cursor.getColumnIndex("_data"));
                    }
                    cursor.close();
                }
                imagePath = path;
            } else if ("com.android.providers.downloads.documents".equals(data.getData().getAuthority())) {
                // 下载目录的文档id可能是 "raw:" 加文件路径，或不是数字
                if (documentId.startsWith("raw:")) {
                    // A raw: id carries the path after its four-character prefix, so
                    // raw:/storage/emulated/0/Download/a.jpg gives
                    // /storage/emulated/0/Download/a.jpg.
                    path = documentId.substring(4);
                } else if (TextUtils.isDigitsOnly(documentId)) {
                    // A numeric id is appended to the public downloads URI and its _data column is
                    // read the same way; any other id leaves path null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    cursor = getContentResolver().query(contentUri, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            path = cursor.getString(cursor.getColumnIndex("_data"));
                        }
                        cursor.close();
                    }
                }
                imagePath = path;
            } else {
                // 其他文档提供者：取不到路径，不沿用上一张图片
                imagePath = null;
            }
        } else if ("content".equalsIgnoreCase(data.getData().getScheme())) {
            cursor = getContentResolver().query(data.getData(), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex("_data"));
                }
                cursor.close();
            }
            imagePath = path;
        } else if ("file".equalsIgnoreCase(data.getData().getScheme())) {
            // File URIs already carry the path.
            imagePath = data.getData().getPath();
        }
        // If the URI's scheme is neither content nor file and it is not a document, no branch
        // assigns imagePath, so the earlier value stays and is decoded here again.
        if (imagePath != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            // BitmapAdjuster gets the decoded bitmap and its path, and the view shows whatever
            // bitmap it returns.
            bitmap = BitmapAdjuster.adjust(bitmap, imagePath);
            imageView.setImageBitmap(bitmap);
        } else {
            Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the camera capture and code 2 is the album pick, matching the
        // startActivityForResult calls above.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    try {
                        // The photo is read back through photoUri, not from data, because with
                        // EXTRA_OUTPUT the camera writes to that URI.
                        InputStream photoStream = getContentResolver().openInputStream(photoUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(photoStream);
                        try {
                            photoStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        bitmap = BitmapAdjuster.adjust(bitmap, photoPath);
                        imageView.setImageBitmap(bitmap);
                        imagePath = photoPath;
                        BitmapSaver saver = new BitmapSaver(this);
                        // The adjusted bitmap goes to BitmapSaver with the same path that the
                        // upload later reads.
                        saver.saveBitmap(bitmap, imagePath);
                        // Each successful capture starts the count check and the upload right
                        // away.
                        uploadAndMeasure();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    resolveImagePath(data);
                    // Called even when resolveImagePath left imagePath null; if the user still has
                    // measurements left, uploadAndMeasure then shows its choose-image toast.
                    uploadAndMeasure();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crack);
        getSupportActionBar().setTitle("位移测量");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0.0F);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        progressBar = findViewById(R.id.p_pro);
        centerDistanceView = findViewById(R.id.centerDistanceTv);
        centerDistanceDiffView = findViewById(R.id.centerDistanceDiffTv);
        rowDiffView = findViewById(R.id.rowDistanceDiffTv);
        colDiffView = findViewById(R.id.colDistanceDiffTv);
        totalDiffView = findViewById(R.id.totalDiff);
        measureTimeView = findViewById(R.id.measureTimeTv);
        //初始化各组件
        imageView = findViewById(R.id.image1);
        projectMeasureView = findViewById(R.id.t_prj_mea);
        // The result panel that uploadAndMeasure hides and showResultRunnable reveals.
        contentLayout = findViewById(R.id.b);
        crackRecordView = findViewById(R.id.t_crack_record);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(CrackActivity.this);
                // Dims the whole activity window to 40% opacity while the popup is open.
                windowParams = getWindow().getAttributes();
                windowParams.alpha = 0.4f;
                getWindow().setAttributes(windowParams);

            }
        });
        crackRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent recordIntent = new Intent(CrackActivity.this, CrackResultActivity.class);
                startActivity(recordIntent);
            }
        });
    }

    /**
     * Must run on the UI thread after showBindDialog has bound projectSpinner. Each run builds a
     * new adapter over projectList, and setting it makes the spinner report its first item, which
     * fills selectedProject.
     */
    public Runnable updateSpinnerRunnable = new Runnable() {
        @Override
        public void run() {
            projectSpinner.setDropDownVerticalOffset(80);
            arrayAdapter = new ArrayAdapter<String>(CrackActivity.this, R.layout.spinner_style_item1, projectList);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            projectSpinner.setAdapter(arrayAdapter);
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        // finish() closes this activity before the superclass handles the up navigation.
        finish();
        return super.onSupportNavigateUp();
    }
}
