/*
 * Shows a user's remaining uses and three purchasable packages, and starts a payment for the
 * chosen package. onCreate wires the views and starts two background threads. One posts the user
 * id to the getTimes endpoint and the other loads the package list. Each stores its result in
 * fields and posts a Runnable back to the UI thread to redraw. Tapping a package copies its price
 * and count into selectedMoney and selectedTimes, and the pay button then opens a bottom sheet
 * whose listeners receive this activity. Alipay results arrive as messages on resultHandler, and a
 * successful payment or a RESULT_OK activity result triggers another getTimes refresh.
 */
package com.example.velsaren;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import app.velsaren.ui.PayClickListener;
import app.velsaren.ui.SelectAlipayClickListener;
import app.velsaren.ui.SelectWechatClickListener;
import app.util.ActivityStack;
import app.util.JsonHttp;
import app.util.Session;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.example.velsaren.entity.AuthResult;
import com.example.velsaren.entity.Package;
import com.example.velsaren.entity.PayResult;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import okhttp3.FormBody;
import okhttp3.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopUpActivity extends AppCompatActivity {

    public Button payButton;
    public TextView package1Text;
    public TextView package2Text;
    public TextView package3Text;
    public TextView remainingTimesView;
    public TextView payRecordView;
    /**
     * Raw data string from the getTimes response; it is written on a worker thread and read by
     * updateRemainingRunnable on the UI thread.
     */
    public String remainingTimes;
    /**
     * Package prices and counts are index-matched: money1 and time1 come from the first package in
     * the list, and so on. They stay null until the package request finishes.
     */
    public String money1;
    public String money2;
    public String money3;
    public Integer time1;
    public Integer time2;
    public Integer time3;
    /**
     * "0.00" acts as the nothing-selected value: the pay button opens the sheet only when
     * selectedMoney is neither null nor this string. selectedTimes likewise starts at 0.
     */
    public String selectedMoney = "0.00";
    public Integer selectedTimes = 0;
    public CheckBox wechatCheckBox;
    public CheckBox aliCheckBox;
    public String orderSubject = "";


    /**
     * Message.what codes that resultHandler switches on; for either code the sender must put a
     * Map<String,String> of SDK result fields in msg.obj, which the handler casts without
     * checking.
     */
    public static final int SDK_PAY_FLAG = 1;
    public static final int SDK_AUTH_FLAG = 2;

    public Runnable updateRemainingRunnable = new Runnable() {
        @Override
        public void run() {
            remainingTimesView.setText(remainingTimes);
        }
    };

    /**
     * Joins each count and price directly into its package label; it is posted only after the
     * package thread has set all six fields.
     */
    public Runnable updatePackagesRunnable = new Runnable() {
        @Override
        public void run() {
            package1Text.setText(time1+""+money1+"");
            package2Text.setText(time2+""+money2+"");
            package3Text.setText(time3+""+money3+"");
        }
    };

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * activity, so handleMessage runs there and may touch views and show dialogs.
     */
    @SuppressLint("HandlerLeak")
    public Handler resultHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            String resultInfo;
            String resultStatus;
            switch (msg.what) {
                case SDK_PAY_FLAG:{
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String result = payResult.getResult(); // 同步返回需要验证的信息
                    resultStatus = payResult.getResultStatus();
                    // Alipay status 9000 is the only success case; any other status, including a
                    // null one, falls through to the failure alert.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast(TopUpActivity.this, TopUpActivity.this.getString(R.string.pay_success));
                        //更新有效期
                        new Thread(){
                            public void run(){
                                try {
                                    JSONObject jsonObject = TopUpActivity.this.postWithUserId(TopUpActivity.this.getString(R.string.javaBsUrl) + "api/user/getTimes");
                                    if (jsonObject == null) return; // 请求失败时 fetchJson 已提示
                                    TopUpActivity.this.remainingTimes = jsonObject.getString("data");
                                    TopUpActivity.this.runOnUiThread(TopUpActivity.this.updateRemainingRunnable);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } else {
                        showAlert(TopUpActivity.this, TopUpActivity.this.getString(R.string.pay_failed));
                    }
                    break;
                }
                case SDK_AUTH_FLAG:{
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    resultStatus = authResult.getResultStatus();
                    // Authorization counts as successful only when the status is 9000 and the
                    // result code is 200; a mismatch in either shows the failure alert with the
                    // result text appended.
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        showAlert(TopUpActivity.this, TopUpActivity.this.getString(R.string.auth_success) + authResult);
                    } else {
                        showAlert(TopUpActivity.this, TopUpActivity.this.getString(R.string.auth_failed) + authResult);
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a one-button dialog; the null click listener means the confirm button only dismisses
     * it.
     */
    public static void showAlert(Context ctx, String info) {
        new AlertDialog.Builder(ctx)
                .setMessage(info)
                .setPositiveButton(R.string.confirm,null)
                .setOnDismissListener(null)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //沙箱环境
        EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so ActivityStack.activities holds this
        // activity only while it is alive.
        ActivityStack.activities.add(this);
        setContentView(R.layout.activity_top_up);
        //取消默认标题
        getSupportActionBar().setTitle("");
        //设置返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        remainingTimesView = findViewById(R.id.t_remainingTimes);

        //更新有效期
        new Thread(){
            // Fetches the remaining uses for Session.userId. A JSONException, such as a missing
            // "data" key, is only logged and leaves the old text on screen.
            public void run(){
                try {
                    JSONObject jsonObject = TopUpActivity.this.postWithUserId(TopUpActivity.this.getString(R.string.javaBsUrl) + "api/user/getTimes");
                    if (jsonObject == null) return; // 请求失败时 fetchJson 已提示
                    TopUpActivity.this.remainingTimes = jsonObject.getString("data");
                    TopUpActivity.this.runOnUiThread(TopUpActivity.this.updateRemainingRunnable);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        package1Text = findViewById(R.id.t_package1);
        package2Text = findViewById(R.id.t_package2);
        package3Text = findViewById(R.id.t_package3);
        payRecordView = findViewById(R.id.t_pay_record);

        payRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TopUpActivity.this,PayRecordActivity.class);
                startActivity(intent);
            }
        });

        //套餐选择
        payButton = findViewById(R.id.b_pay);
        // Each package handler highlights its own label, resets the other two to the plain
        // background, and copies its price and count into the selection. A tap before the package
        // list loads copies nulls, which the pay button's null check then rejects.
        package1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                package1Text.setBackgroundResource(R.drawable.edit_select);
                package2Text.setBackgroundResource(R.drawable.edit_drawable);
                package3Text.setBackgroundResource(R.drawable.edit_drawable);
                TopUpActivity.this.selectedMoney=TopUpActivity.this.money1;
                TopUpActivity.this.selectedTimes=TopUpActivity.this.time1;
                payButton.setText(""+TopUpActivity.this.money1+"");
            }
        });

        package2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                package1Text.setBackgroundResource(R.drawable.edit_drawable);
                package2Text.setBackgroundResource(R.drawable.edit_select);
                package3Text.setBackgroundResource(R.drawable.edit_drawable);
                TopUpActivity.this.selectedMoney=TopUpActivity.this.money2;
                TopUpActivity.this.selectedTimes=TopUpActivity.this.time2;
                payButton.setText(""+TopUpActivity.this.money2+"");
            }
        });

        package3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                package1Text.setBackgroundResource(R.drawable.edit_drawable);
                package2Text.setBackgroundResource(R.drawable.edit_drawable);
                package3Text.setBackgroundResource(R.drawable.edit_select);
                TopUpActivity.this.selectedMoney=TopUpActivity.this.money3;
                TopUpActivity.this.selectedTimes=TopUpActivity.this.time3;
                payButton.setText(""+TopUpActivity.this.money3+"");
            }
        });

        //套餐价格及次数获取
        new Thread(){
            // Expects "data" to be a JSON array of at least three packages whose time values parse
            // as integers. Only the first three are used, and only a JSONException is caught here.
            public void run(){
                try {
                    JSONObject jsonObject_pack = TopUpActivity.this.postUrl(TopUpActivity.this.getString(R.string.javaBsUrl) + "api/orderInfo/getPackage");
                    if (jsonObject_pack == null) return; // 请求失败时 fetchJson 已提示
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Package>>() {}.getType();
                    List<Package> packageList = (List<Package>) gson.fromJson(jsonObject_pack.getString("data"), type);
                    TopUpActivity.this.time1 = Integer.parseInt(packageList.get(0).getTime());
                    TopUpActivity.this.money1 = packageList.get(0).getMoney();
                    TopUpActivity.this.time2 = Integer.parseInt(packageList.get(1).getTime());
                    TopUpActivity.this.money2 = packageList.get(1).getMoney();
                    TopUpActivity.this.time3 = Integer.parseInt(packageList.get(2).getTime());
                    TopUpActivity.this.money3 = packageList.get(2).getMoney();
                    TopUpActivity.this.runOnUiThread(TopUpActivity.this.updatePackagesRunnable);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();



        //支付
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet opens only after a package with a price other than "0.00" has been
                // selected; otherwise the tap is ignored with no message.
                if(TopUpActivity.this.selectedMoney != null && !TopUpActivity.this.selectedMoney.equals("0.00")){
                    //bottomsheet
                    TopUpActivity topUpActivity = TopUpActivity.this;
                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(topUpActivity);
                    View dialogView = LayoutInflater.from(topUpActivity).inflate(R.layout.bottomsheet_pay,null);
                    bottomSheetDialog.setCancelable(true);
                    bottomSheetDialog.setContentView(dialogView);
                    TextView text = dialogView.findViewById(R.id.text2);
                    // The checkboxes are stored in the activity fields rather than locals and are
                    // replaced each time the sheet opens; WeChat starts checked.
                    TopUpActivity.this.aliCheckBox = dialogView.findViewById(R.id.c_ali);
                    TopUpActivity.this.wechatCheckBox = dialogView.findViewById(R.id.c_vx);
                    wechatCheckBox.setChecked(true);
                    text.setText(TopUpActivity.this.selectedMoney+"");

                    //选择方式监听
                    aliCheckBox.setOnClickListener(new SelectAlipayClickListener(TopUpActivity.this));
                    wechatCheckBox.setOnClickListener(new SelectWechatClickListener(TopUpActivity.this));

                    //支付监听
                    Button pay = dialogView.findViewById(R.id.b_pay);
                    // The listener is handed the sheet along with the activity, whose public
                    // selection fields hold the chosen amount and count.
                    pay.setOnClickListener(new PayClickListener(topUpActivity,bottomSheetDialog));

                    bottomSheetDialog.show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.activities.remove(this);
    }

    //url请求
    public JSONObject postUrl(String url){
        // Relaxes the calling thread's StrictMode policy to permit all operations, so the blocking
        // request is not flagged; the callers in this class run it on worker threads.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // Sends an empty form body as a POST. Parsing and failure handling are left to
        // JsonHttp.fetchJson, and callers test its result for null.
        FormBody formbody = new FormBody.Builder().build();
        Request.Builder requestBuild = new Request.Builder();
        requestBuild.url(url);
        requestBuild.post(formbody);
        JSONObject jsonObject = JsonHttp.fetchJson(this, requestBuild.build());
        return jsonObject;
    }

    //url+userId请求
    public JSONObject postWithUserId(String url){
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // The id is converted to a string and sent as the only form field, userId.
        String userId = String.valueOf(Session.userId);
        // 表单编码后的键值
        FormBody formbody = new FormBody.Builder().add("userId", userId).build();
        Request.Builder requestBuild = new Request.Builder();
        requestBuild.url(url);
        requestBuild.post(formbody);
        JSONObject jsonObject = JsonHttp.fetchJson(this, requestBuild.build());
        return jsonObject;
    }

    //带订单参数的url请求
    public JSONObject createPayment(String url,String totalAmount,String userId,String orderSubject,String times) {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("userId",userId);
        formBuilder.add("totalAmount",totalAmount);
        formBuilder.add("initiator",orderSubject);
        formBuilder.add("times",times);
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuild = new Request.Builder();
        requestBuild.url(url);
        requestBuild.post(formBody);
        JSONObject jsonObject = JsonHttp.fetchJson(this,requestBuild.build());
        return jsonObject;
    }

    //带订单参数的url请求
    public JSONObject createPaymentOrder(String url,String totalAmount,String userId,String orderSubject,String times) {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("userId",userId);
        formBuilder.add("totalAmount",totalAmount);
        formBuilder.add("initiator",orderSubject);
        formBuilder.add("times",times);
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuild = new Request.Builder();
        requestBuild.url(url);
        requestBuild.post(formBody);
        JSONObject jsonObject = JsonHttp.fetchJson(this,requestBuild.build());
        return jsonObject;
    }

    /**
     * 处理支付结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. Only RESULT_OK starts the getTimes refresh, and any other
        // result leaves the displayed count unchanged.
        if(resultCode == RESULT_OK) {
            //有效期
            new Thread(){
                public void run(){
                    try {
                        JSONObject jsonObject = TopUpActivity.this.postWithUserId(TopUpActivity.this.getString(R.string.javaBsUrl) + "api/user/getTimes");
                        if (jsonObject == null) return; // 请求失败时 fetchJson 已提示
                        TopUpActivity.this.remainingTimes = jsonObject.getString("data");
                        TopUpActivity.this.runOnUiThread(TopUpActivity.this.updateRemainingRunnable);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish closes the screen before the default up navigation runs.
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * 获取 SDK 版本号
     */
    public void showSdkVersion(View v) {
        // Creates a PayTask only to read its SDK version; the View parameter matches the signature
        // of a layout onClick handler.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        showAlert(this, getString(R.string.alipay_sdk_version_is) + version);
    }



}
