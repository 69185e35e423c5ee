/*
 * Shows the installed app version, checks a server for a newer one, and opens the privacy policy
 * or user agreement page. onCreate reads versionName from the package manager for the label and
 * wires three click handlers. The update check posts with the stored token on a worker thread. It
 * then compares the server's versionCode with the installed one on the UI thread and either starts
 * a forced UpdateDialog or shows an up-to-date toast.
 */
package com.example.velsaren;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ActivityStack;
import app.util.JsonHttp;

import androidx.appcompat.app.AppCompatActivity;

import download.UpdateDialog;

import okhttp3.FormBody;
import okhttp3.Request;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionActivity extends AppCompatActivity {

    public TextView versionText;
    public TextView updateButton;
    public TextView privacyView;
    public TextView agreementView;

    //带token的url请求
    public JSONObject postWithToken(String url){
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // Reads the token saved under "info". A missing token becomes an empty string, which is
        // still sent as the token header on an empty-form POST.
        SharedPreferences sharedPreferences = getSharedPreferences("info", MODE_PRIVATE);
        String token = sharedPreferences.getString("token","");
        FormBody formBody = new FormBody.Builder().build();
        Request.Builder requestBuild = new Request.Builder();
        requestBuild.url(url);
        //添加token请求头
        requestBuild.header("token", token);
        requestBuild.post(formBody);
        return JsonHttp.fetchJson(this, requestBuild.build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.activities.add(this);
        setContentView(R.layout.activity_version);
        //取消默认标题
        getSupportActionBar().setTitle("");
        //设置返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //跟随系统修改版本号
        String versionName = null;
        // Any lookup failure is only logged, which leaves versionName null when the label is set.
        try {
            String packageName = this.getPackageName();
			//获取app版本信息
            versionName = this.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        versionText = findViewById(R.id.t_version);
        versionText.setText(versionName);

        //检查更新
        updateButton = findViewById(R.id.t_update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        // The network call runs on this worker thread, and the result is handed to
                        // the UI thread, where the toasts and dialog are shown.
                        final JSONObject jsonObject = VersionActivity.this.postWithToken(getString(R.string.javaBsUrl) + "api/version/get");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Integer currentVersionCode = null;
                                //获取app版本信息
                                PackageManager manager = VersionActivity.this.getPackageManager();
                                try {
                                    currentVersionCode = manager.getPackageInfo(VersionActivity.this.getPackageName(), 0).versionCode;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                //获取新版本信息
                                // 请求失败时 fetchJson 已提示
                                if (jsonObject == null) return;
                                try {
                                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                    // A dialog appears only when the server code is strictly
                                    // greater: server 12 over installed 11 starts it, while 11
                                    // against 11 shows the up-to-date toast.
                                    if(dataJsonObject.getInt("versionCode") > currentVersionCode){
                                        UpdateDialog updateDialog = new UpdateDialog(VersionActivity.this);
                                        updateDialog.versionCode = dataJsonObject.getInt("versionCode");
                                        updateDialog.versionName = dataJsonObject.getString("versionName");
                                        updateDialog.url = dataJsonObject.getString("url");
                                        // requestCode and forceUpdate are set before start; what
                                        // they do is decided inside UpdateDialog.
                                        updateDialog.requestCode = 1003;
                                        //强制更新
                                        updateDialog.forceUpdate = true;
                                        updateDialog.start();
                                    }else{
                                        Toast.makeText(VersionActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    // A missing data object or field lands here and shows the
                                    // check-failed toast instead of a dialog.
                                    e.printStackTrace();
                                    Toast.makeText(VersionActivity.this, "检查更新失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }.start();
            }
        });

        //隐私政策
        privacyView = findViewById(R.id.yinsi);
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐私政策type=0
                Intent intent = new Intent(VersionActivity.this,PrivacyActivity.class);
                // The page type is passed as a String extra, "0" here and "1" for the agreement,
                // so the receiver must read it as a string.
                intent.putExtra("type","0");
                startActivity(intent);
            }
        });
        //用户协议
        agreementView = findViewById(R.id.yhxy);
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户协议type=1
                Intent intent = new Intent(VersionActivity.this,PrivacyActivity.class);
                intent.putExtra("type","1");
                startActivity(intent);
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the add in onCreate, so the shared list drops this activity once it is
        // destroyed.
        ActivityStack.activities.remove(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
