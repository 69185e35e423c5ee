/*
 * Runs the login screen. On first launch it shows a privacy dialog that can't be dismissed by back
 * or an outside tap. After that the user signs in either by phone number with an SMS code or by
 * username and password, and the login button checks the agreement box for both. loginMode, set by
 * the two toggle texts, decides whether the login button calls loginWithSms or loginWithPassword.
 * Each network call runs on a new thread and posts form data through JsonHttp.fetchJson. On code
 * 200 it writes username, password and userId into the "userInfo" preferences, then opens
 * MainActivity and finishes this screen. SmsCountDownTimer and the phone-number watcher share
 * control of the send button.
 */
package com.example.crackdetection;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.velsaren.ui.NoUnderlineSpan;
import app.util.ActivityStack;
import app.util.JsonHttp;
import app.util.Session;

import androidx.appcompat.app.AppCompatActivity;

import com.example.velsaren.PrivacyActivity;
import com.example.velsaren.RegisterActivity;
import com.example.velsaren.ResetActivity;

import okhttp3.FormBody;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    
    
    // 上一次点击返回键的时间
    public long lastBackPressTime;
    public Button sendSmsButton;
    public CheckBox agreeCheckBox;
    /**
     * 1 selects SMS login and 2 selects password login. It starts at 1 to match the phone layout,
     * and only the two toggle texts change it.
     */
    public Integer loginMode = 1;
    public Button registerButton;
    public Button loginButton;
    public TextView usePhoneLoginText;
    public EditText usernameInput;
    public EditText passwordInput;
    public CheckBox rememberPasswordCheckBox;
    public EditText phoneInput;
    public EditText smsCodeInput;
    public TextView useUsernameLoginText;
    public TextView privacyText;
    public ConstraintLayout phoneLoginLayout;
    public ConstraintLayout usernameLoginLayout;
    public TextView resetPasswordText;
    /**
     * Created once in onCreate and reused for every send. The phone watcher reads its running
     * flag.
     */
    public SmsCountDownTimer smsTimer;
    /**
     * Counts taps on the privacy dialog's cancel button: 0 shows a warning, and 1 closes the
     * activity.
     */
    public Integer exitClickCount = 0;
    /**
     * Activity-private preferences from getPreferences, holding remember_password, username and
     * password. They are a separate file from the "userInfo" preferences that MainActivity reads.
     */
    public SharedPreferences preferences;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.activities.add(LoginActivity.this);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();

        // An empty firstOpen means the dialog's confirm button has never stored a value in
        // "config", so the privacy dialog is shown.
        SharedPreferences sharedPreferences = getSharedPreferences("config",MODE_PRIVATE);
        String firstOpen = sharedPreferences.getString("firstOpen","");
        if (firstOpen.equals("")){
            showPrivacyDialog();
        }

        preferences = getPreferences(MODE_PRIVATE);
        // 验证协议控件（文本，复选框，按钮）
        privacyText = findViewById(R.id.yinsi);
        // The spans set below cover 0..8 and 0..6, the full length of these two bracketed strings,
        // so each whole title is a link.
        SpannableStringBuilder zhengce= new SpannableStringBuilder("《示例隐私政策》");
        SpannableStringBuilder yonghu= new SpannableStringBuilder("《用户协议》");
        NoUnderlineSpan yinsi = new NoUnderlineSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, PrivacyActivity.class);
                // The "type" extra is "0" for the privacy-policy link and "1" for the
                // user-agreement link.
                intent.putExtra("type","0");
                startActivity(intent);
            }
        };
        NoUnderlineSpan xieyi = new NoUnderlineSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, PrivacyActivity.class);
                intent.putExtra("type","1");
                startActivity(intent);
            }
        };
        zhengce.setSpan(yinsi,0,8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        yonghu.setSpan(xieyi,0,6,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        privacyText.append("已阅读并同意");
        privacyText.append(zhengce);
        privacyText.append("和");
        privacyText.append(yonghu);
        // Without LinkMovementMethod, taps on the spans would not reach their onClick handlers.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        agreeCheckBox = findViewById(R.id.agree);


        // 手机登录
        phoneLoginLayout = findViewById(R.id.cl_phone);
        phoneInput = findViewById(R.id.e_phone);
        smsCodeInput = findViewById(R.id.p_sms);
        sendSmsButton = findViewById(R.id.b_send);
        useUsernameLoginText = findViewById(R.id.t_use_username);
        // Re-evaluates the send button after every edit, so it is enabled only while the text is a
        // valid number and no countdown is running.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(phoneInput.getText())) {
                    // 获取输入的手机号码
                    String phone = phoneInput.getText().toString();

                    // 正则表达式匹配手机号格式
                    String regexStr = "^" +
                            "(?!0)" + // 首位不能为0
                            "1" +
                            "(" +
                            "(3[0-9])|" +
                            "(4[5-9])|" +
                            "(5[0-35-9])|" +
                            "(6[567])|" +
                            "(7[0-8])|" +
                            "(8[0-9])|" +
                            "(9[0-35-9])" +
                            ")" +
                            "\\d{8}" +
                            "$";
                    Pattern pattern = Pattern.compile(regexStr);
                    Matcher matcher = pattern.matcher(phone);
                    boolean isPhone=matcher.matches();

                    // 判断电话号码格式是否正确

                    if (isPhone && !smsTimer.running) { // 倒计时中保持禁用
                        // 如果电话号格式正确，启用发送按钮
                        sendSmsButton.setEnabled(true);
                        sendSmsButton.setBackgroundResource(R.drawable.button_drawable);
                    } else {
                        // 如果电话号格式不正确，禁用发送按钮
                        sendSmsButton.setEnabled(false);
                        sendSmsButton.setBackgroundResource(R.drawable.button_unclick);

                    }
                } else {
                    // 如果输入为空，禁用发送按钮
                    sendSmsButton.setEnabled(false);
                    sendSmsButton.setBackgroundResource(R.drawable.button_unclick);
                }
            }
        });

        // 密码登录
        usernameLoginLayout = findViewById(R.id.cl_username);
        usernameInput = findViewById(R.id.username);
        passwordInput = findViewById(R.id.password);
        usePhoneLoginText = findViewById(R.id.t_use_phone);
        useUsernameLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching modes only swaps visibility and loginMode, so text typed in the hidden
                // layout is kept.
                phoneLoginLayout.setVisibility(View.INVISIBLE);
                usernameLoginLayout.setVisibility(View.VISIBLE);
                loginMode = 2;
            }
        });
        usePhoneLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameLoginLayout.setVisibility(View.INVISIBLE);
                phoneLoginLayout.setVisibility(View.VISIBLE);
                loginMode = 1;
            }
        });
        // 短信计时器
        // 第一个参数：时长，结束时间
        // 第二个参数：间隔时间
        smsTimer = new SmsCountDownTimer(60000,1000);
        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts before the request is sent, so the button is locked out
                // whether or not the request succeeds.
                smsTimer.start();
                // 获取短信验证码
                new Thread(){
                    @Override
                    public void run() {
                        // Runs off the main thread because the request blocks. The phone text is
                        // read when the thread runs.
                        requestSmsCode(getString(R.string.javaBsUrl)+"api/sendsms/getSendsms",phoneInput.getText().toString());
                    }
                }.start();
            }
        });


        loginButton = findViewById(R.id.login);
        // Both branches leave the button enabled and change only its background. The click handler
        // checks agreeCheckBox itself before logging in.
        if (agreeCheckBox.isChecked()) {
            loginButton.setEnabled(true);
            loginButton.setBackgroundResource(R.drawable.button_drawable);
        }else{
            loginButton.setEnabled(true);
            loginButton.setBackgroundResource(R.drawable.button_unclick);
        }

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    loginButton.setEnabled(true);
                    loginButton.setBackgroundResource(R.drawable.button_drawable);
                }else{
                    loginButton.setEnabled(true);
                    loginButton.setBackgroundResource(R.drawable.button_unclick);
                }
            }
        });

        registerButton = findViewById(R.id.register);
        rememberPasswordCheckBox = findViewById(R.id.rememberPasswordCb);
        // 如果点过记住密码，将用户名和密码填入到输入框中
        boolean isRemember = preferences.getBoolean("remember_password",false);
        if (isRemember) {
            String username = preferences.getString("username","");
            String password = preferences.getString("password","");
            Session.userName = username;
            Session.password = password;
            usernameInput.setText(username);
            passwordInput.setText(password);
            rememberPasswordCheckBox.setChecked(true);
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeCheckBox.isChecked()) {
                    if (loginMode==2) {
                        loginWithPassword();
                    }
                    else if (loginMode==1) {
                        loginWithSms();
                    }
                }else{
                    Toast.makeText(LoginActivity.this, "阅读并同意《用户服务协议》后登陆", Toast.LENGTH_SHORT).show();
                }
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        resetPasswordText = findViewById(R.id.reset);
        resetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击连接忘记密码
                Intent intent = new Intent(LoginActivity.this,ResetActivity.class);
                startActivity(intent);
            }
        });
    }

    // 将当前activity退出栈
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from touching the send button after the activity is gone.
        // Removing the activity from ActivityStack balances the add in onCreate.
        smsTimer.cancel();
        ActivityStack.activities.remove(LoginActivity.this);
    }

    // 提交发送短信的请求
    public JSONObject requestSmsCode(String url,String phone) {
        // permitAll lifts StrictMode checks for the calling thread only, so the network call made
        // on this thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        FormBody body = new FormBody.Builder().add("phone", phone).build();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);
        Request request = builder.build();
        return JsonHttp.fetchJson(LoginActivity.this,request);
    }

    // 密码登录
    public void loginWithPassword() {
        // Both fields are read on the UI thread before the worker starts, and the thread captures
        // these values.
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        // 组合成完整url
        final String url = getString(R.string.javaBsUrl)+"api/user/signIn";
        // Both fields must be non-empty. Otherwise only a toast is shown and no request is sent.
        if (username!=null&&!username.equals("")&&password!=null&&!password.equals("")) {
            // 设置表单数据
            new Thread() {
                @Override
                public void run() {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                            .permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("username", username);
                    builder.add("password", password);
                    FormBody body = builder.build();
                    Request.Builder reqBuilder = new Request.Builder();
                    reqBuilder.url(url);
                    reqBuilder.post(body);
                    Request request = reqBuilder.build();
                    // A null result ends the thread with no message. Only codes 200 and 400 are
                    // handled; any other code does nothing.
                    JSONObject responseJson = JsonHttp.fetchJson(LoginActivity.this,request);
                    if (responseJson!=null){
                        try {
                            if (responseJson.getInt("code")==200) {
                                // 保存到用户userInfo
                                SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
                                SharedPreferences.Editor edit = userInfo.edit();
                                JSONObject data = responseJson.getJSONObject("data");
                                edit.putString("username",username);
                                // Stores the password returned in data, not the typed text. The
                                // remembered-login preferences below keep the typed text instead.
                                edit.putString("password",data.getString("password"));
                                // userId comes from data.id. MainActivity treats a missing or zero
                                // userId as not logged in.
                                edit.putInt("userId",data.getInt("id"));
                                // commit writes synchronously, so the userInfo values are saved
                                // before MainActivity is started below.
                                edit.commit();
                                // 记住账号
                                SharedPreferences.Editor prefsEditor = preferences.edit();
                                if (rememberPasswordCheckBox.isChecked()) {
                                    prefsEditor.putBoolean("remember_password",true);
                                    prefsEditor.putString("username",username);
                                    prefsEditor.putString("password",password);
                                    Session.userName = username;
                                    Session.password = password;
                                }
                                // 未勾选记住密码时清除以前记住的账号
                                if (!rememberPasswordCheckBox.isChecked()) prefsEditor.clear();
                                prefsEditor.apply();
                                // 如果登陆成功跳转到 MainActivity
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                // Finishing removes the login screen, so it is not left under
                                // MainActivity.
                                finish();

                            } else if (responseJson.getInt("code") == 400) {
                                final String message = responseJson.getString("message");
                                // Toasts must be shown on the UI thread, so the server message is
                                // posted with runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(LoginActivity.this, message,Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // JSON errors are only printed, and the user sees no message.
                            e.printStackTrace();
                        }
                    }
                }
            }.start();

        }
        else {
            Toast.makeText(this,"请输入账号，密码及验证码", Toast.LENGTH_SHORT).show();
        }
    }

    // 短信发送计时器
    public class SmsCountDownTimer extends CountDownTimer {
        /**
         * Set true on the first tick and false on finish. The phone watcher reads it so that
         * typing cannot re-enable the button mid-countdown.
         */
        public boolean running; // 倒计时进行中
        /**
         * @param millisInFuture 倒计时的总时长（毫秒）
         * @param countDownInterval 每次回调 onTick() 方法的间隔（毫秒）
         */
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            running = false;
            sendSmsButton.setText("发送");
            // onFinish re-enables the button without re-checking the phone field. The watcher
            // validates again only on the next edit.
            sendSmsButton.setBackgroundResource(R.drawable.button_drawable);
            sendSmsButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            running = true;
            // 禁用按钮
            sendSmsButton.setEnabled(false);
            sendSmsButton.setBackgroundResource(R.drawable.button_unclick);
            // 设置按钮文本信息
            sendSmsButton.setText(millisUntilFinished / 1000 + "");
        }
    }
    // 短信登录
    public JSONObject postSmsLogin(String url,String phone,String msgCode) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("phone",phone);
        builder.add("msg",msgCode);
        FormBody body = builder.build();
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);
        reqBuilder.post(body);
        Request request = reqBuilder.build();
        return JsonHttp.fetchJson(LoginActivity.this,request);
    }
    public void loginWithSms() {
        String phone = phoneInput.getText().toString();
        String smsCode = smsCodeInput.getText().toString();
        String postUrl= getString(R.string.javaBsUrl)+"api/user/signInP";
        // Both fields must be non-empty. Otherwise a toast is shown and no request is sent.
        if (phone!=null&&!phone.equals("")&&smsCode!=null&&!smsCode.equals("")) {
            new Thread(){
                @Override
                public void run() {
                    JSONObject responseJson = postSmsLogin(postUrl,phone,smsCode);
                    try {
                        // Code 200 logs in. Any other non-null response shows its message, and a
                        // null response ends with no message.
                        if (responseJson != null && responseJson.getInt("code") == 200) {
                            JSONObject userInfo = responseJson.getJSONObject("data");
                            // This response carries the name under "userName". Password login
                            // stores the typed username instead.
                            String username = userInfo.getString("userName");
                            String password = userInfo.getString("password");
                            // SharedPreferences userinfo
                            SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putString("username", username);
                            edit.putString("password", password);
                            edit.putInt("userId",userInfo.getInt("id"));
                            // Unlike password login, this path leaves the remembered-login
                            // preferences and Session untouched.
                            edit.commit();
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (responseJson != null) {
                            final String message = responseJson.getString("message");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // Parse errors are rethrown unchecked here, while loginWithPassword only
                        // prints its JSON errors.
                        throw new RuntimeException(e);
                    }
                }
            }.start();
        }else {
            Toast.makeText(LoginActivity.this, "请输入手机号和验证码", Toast.LENGTH_SHORT).show();
        }
    }

    // 显示隐私政策对话框
    public void showPrivacyDialog() {
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy,null);
        // Non-cancelable, so back or an outside tap cannot dismiss it and skip the consent step.
        dialog.setCancelable(false);
        dialog.setContentView(view);

        // 对话框文本以及按钮
        TextView privacyTextView = view.findViewById(R.id.t_privacy);
        Button confirmButton = view.findViewById(R.id.b_confirm);
        Button cancelButton = view.findViewById(R.id.b_cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                SharedPreferences sharedPreferences = getSharedPreferences("config",MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Any non-empty value makes onCreate skip the dialog on later launches. commit
                // saves it synchronously.
                edit.putString("firstOpen","true");
                edit.commit();

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving takes two taps. The first shows a warning and sets exitClickCount to 1,
                // and the second finishes the activity.
                if (exitClickCount==0) {
                    Toast.makeText(LoginActivity.this, "再次点击将退出程序", Toast.LENGTH_SHORT).show();
                    exitClickCount = 1;
                }
                else if (exitClickCount==1){
                    finish();
                }
            }
        });
        SpannableStringBuilder zhengce= new SpannableStringBuilder("《示例隐私政策》");
        SpannableStringBuilder yonghu= new SpannableStringBuilder("《用户协议》");
        NoUnderlineSpan yinsi = new NoUnderlineSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, PrivacyActivity.class);
                intent.putExtra("type","0");
                startActivity(intent);
            }
        };
        NoUnderlineSpan xieyi = new NoUnderlineSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, PrivacyActivity.class);
                intent.putExtra("type","1");
                startActivity(intent);
            }
        };
        zhengce.setSpan(yinsi,0,8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        yonghu.setSpan(xieyi,0,6,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Appends the intro text, the two links, the joining text and the privacy resource in
        // order. The movement method then makes the links tappable.
        privacyTextView.append("感谢您使用示例智能测量平台服务!我们将通过");
        privacyTextView.append(zhengce);
        privacyTextView.append("和");
        privacyTextView.append(yonghu);
        privacyTextView.append("，帮助你了解我们的服务及收集、处理个人信息的方式\n\n");
        privacyTextView.append(getString(R.string.privacy));
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.show();

    }
    // 手机系统返回事件
    @Override
    public void onBackPressed() {
        // 判断时间间隔
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            // Reached only when the previous press was less than 2000 ms ago. A press at t=10000
            // stores 10000; a second press at t=11500 passes because 12000 > 11500, while one at
            // t=12500 only shows the toast again.
            super.onBackPressed();
        } else {
            Toast.makeText(this, "再点击一次退出程序", Toast.LENGTH_SHORT).show();
            // 更新lastBackPressTime
            lastBackPressTime = System.currentTimeMillis();
        }
    }
}
