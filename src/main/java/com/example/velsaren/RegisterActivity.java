/*
 * Registers a new account from a username, password, phone number and SMS code. A TextWatcher
 * enables the send button only for a phone number that matches the pattern. Pressing it starts a
 * 60-second SendCodeTimer, which keeps the button disabled and shows the seconds left, while a
 * worker thread asks the server to send the code. The register button posts all four values
 * through postSignUp on a worker thread and shows the result on the UI thread, closing the
 * activity on code 200. Each request helper relaxes StrictMode on its calling thread before
 * calling JsonHttp.fetchJson.
 */
package com.example.velsaren;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.util.ActivityStack;
import app.util.JsonHttp;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.FormBody;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    public EditText usernameInput;
    public EditText passwordInput;
    public EditText phoneInput;
    public EditText smsCodeInput;
    public Button sendCodeButton;
    public Button registerButton;

    /**
     * Created in onCreate after the phone watcher is attached, and read by that watcher through
     * its running flag; onDestroy cancels it.
     */
    public SendCodeTimer countDownTimer;

    //发送短信验证码
    public JSONObject sendSmsCode(String url, String phone){
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); //在主线程中访问网络
        StrictMode.setThreadPolicy(policy);
        FormBody formBody = new FormBody.Builder().add("phone", phone).build();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(formBody);
        return JsonHttp.fetchJson(this, builder.build());
    }

    //倒计时
    public class SendCodeTimer extends CountDownTimer {
        public boolean running; // 倒计时进行中
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            running = true;
            sendCodeButton.setEnabled(false);
            sendCodeButton.setBackgroundResource(R.drawable.button_unclick);
            // Integer division truncates, so 59400 ms left shows "59秒".
            sendCodeButton.setText(millisUntilFinished/1000+"秒");
        }
        @Override
        public void onFinish() {
            running = false;
            sendCodeButton.setText("发送");
            sendCodeButton.setBackgroundResource(R.drawable.button_drawable);
            sendCodeButton.setEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.activities.add(this);//添加至活动栈
        setContentView(R.layout.activity_register);
        getSupportActionBar().setTitle("注册");//设置标题
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示后退按钮
        usernameInput=findViewById(R.id.username);
        passwordInput=findViewById(R.id.psd);
        phoneInput=findViewById(R.id.phone);
        smsCodeInput=findViewById(R.id.sms);
        sendCodeButton=findViewById(R.id.send);
        registerButton = findViewById(R.id.register);//获取注册按钮


        //配置错误图标
        Drawable error= getResources().getDrawable(R.drawable.error);
        error.setBounds(new Rect(0,0,100,100));

        //手机号输入框监听
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(phoneInput.getText())) {
                    String phone = phoneInput.getText().toString();
                    // Accepts exactly 11 digits: a 1, then a second and third digit from the
                    // listed ranges, then eight more digits. For example, 13812345678 passes
                    // through the 3\d branch, while 12012345678 fails because no branch starts
                    // with 2.
                    Pattern pattern = Pattern.compile("^1(3\\d|4[5-9]|5[0-35-9]|6[567]|7[0-8]|8\\d|9[0-35-9])\\d{8}$");
                    Matcher matcher = pattern.matcher(phone);
                    // A valid number enables the button only when no countdown is running; an
                    // invalid one disables it and shows the error icon.
                    if (matcher.matches() && !countDownTimer.running) { // 倒计时中保持禁用
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setBackgroundResource(R.drawable.button_drawable);
                    }else {
                        sendCodeButton.setEnabled(false);
                        sendCodeButton.setBackgroundResource(R.drawable.button_unclick);
                        error.setBounds(new Rect(0,0,100,100));
                        phoneInput.setError("请输入正确的手机号",error);
                    }
                } else {
                    // An empty field gets the same treatment as an invalid number.
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setBackgroundResource(R.drawable.button_unclick);
                    error.setBounds(new Rect(0,0,100,100));
                    phoneInput.setError("请输入正确的手机号",error);
                }
            }
        });

        //创建发送验证码计时器
        countDownTimer = new SendCodeTimer(60000, 1000);
        //发送验证码点击事件
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 发送验证码
                countDownTimer.start();
                new Thread(){
                    public void run() {
                        sendSmsCode(getString(R.string.javaBsUrl)+"api/sendsms/getSendsms",
                                phoneInput.getText().toString());  // 发起网络请求
                    }
                }.start();
            }
        });

        //注册事件
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The request runs on a worker thread; what it gets is shown on the UI thread.
                            JSONObject signupJSONObject = postSignUp(getString(R.string.javaBsUrl)+"api/user/signUp",
                                    usernameInput.getText().toString()
                                    ,passwordInput.getText().toString()
                                    ,phoneInput.getText().toString(),smsCodeInput.getText().toString());
                            // 请求失败时 fetchJson 已提示
                            if (signupJSONObject == null) return;
                            // Only code 200 closes the screen; any other code shows the server's
                            // message text.
                            if (signupJSONObject.getInt("code")==200){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                            }else {
                                // Read into a final local on the worker thread so the runnable can
                                // show it; a reply without a message field throws JSONException
                                // here.
                                final String message = signupJSONObject.getString("message");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }catch (JSONException e) {
                            throw sneakyThrow(e);
                        }
                    }
                }.start();
            }
        });
    }

    // 注册
    public JSONObject postSignUp(String url,String username,String password,String phone,String verifCode){
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); //在主线程中访问网络
        StrictMode.setThreadPolicy(policy);

        FormBody.Builder formBuilder = new FormBody.Builder();
        // The name field is sent as an empty string; the typed name goes in username.
        formBuilder.add("name", "");
        formBuilder.add("phoneNumber", phone);
        formBuilder.add("username", username);
        formBuilder.add("password", password);
        formBuilder.add("verifCode", verifCode);
        FormBody formBody = formBuilder.build();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(formBody);
        return JsonHttp.fetchJson(this, builder.build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // android.R.id.home is the up arrow enabled in onCreate; returning true here ends
            // handling of that item.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks that would otherwise keep updating sendCodeButton after the activity
        // is destroyed.
        countDownTimer.cancel();
        ActivityStack.activities.remove(this);
    }

    // 返回按钮
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    // 不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
