/*
 * Runs a two-step password reset: the first step checks the phone number, asks the server for an
 * SMS code and verifies it, and the second step takes a new password twice and posts it. Each
 * server call runs on a new Thread, builds a form POST in one of three helper methods and gets a
 * JSONObject back through JsonHttp.fetchJson. Results go back to the UI thread through
 * runOnUiThread. The send button depends on codeTimer, and the reset request uses verifiedPhone,
 * which is set only after a successful code check. The activity adds itself to
 * ActivityStack.activities in onCreate and removes itself in onDestroy.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.ActivityStack;
import app.util.JsonHttp;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.FormBody;
import okhttp3.Request;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

//重置密码类
public class ResetActivity extends AppCompatActivity {

    public EditText phoneInput; //手机号

    public EditText codeInput; //验证码

    public EditText passwordInput; // 密码

    public EditText confirmInput; // 再次验证密码

    public Button sendCodeButton; //发送验证码

    public Button nextButton; //下一步

    public Button previousButton; //上一步

    public Button resetButton; // 确认重置密码

    public ConstraintLayout phoneStepLayout;  // 第一步布局

    public ConstraintLayout passwordStepLayout; // 第二步布局

    public Drawable errorIcon; // 错误提示图标

    /**
     * Set only when the code check returns code 200. The reset request sends this value, not the
     * current phoneInput text, so editing the phone after going back has no effect until the code
     * is checked again.
     */
    public String verifiedPhone; // 记录验证账号

    /**
     * Created once in onCreate with a 60000 ms span and 1000 ms ticks. The phone watcher reads its
     * running flag.
     */
    public SendCodeTimer codeTimer; //发送验证码计时器

    /**
     * Counts down on the send button, keeping it disabled and showing the remaining seconds, then
     * restores it when the time is up.
     */
    public class SendCodeTimer extends CountDownTimer {
        /**
         * Set to true on every tick and to false in onFinish. The phone watcher reads it so that
         * typing during a countdown cannot re-enable the send button.
         */
        public boolean running; // 倒计时进行中

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            running = true;
            // 计时过程显示
            sendCodeButton.setEnabled(false);
            sendCodeButton.setBackgroundResource(R.drawable.button_unclick);
            // Integer division drops the fraction. For example, 45500 ms left shows "45秒".
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }
        @Override
        public void onFinish() {
            running = false;
            // 计时结束
            sendCodeButton.setText("发送");
            sendCodeButton.setBackgroundResource(R.drawable.button_drawable);
            sendCodeButton.setEnabled(true);
        }
    }

    // 不经包装地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is rethrown
        // unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(e)" so
        // the compiler sees the path end.
        throw (T) thrown;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.activities.add(this);
        setContentView(R.layout.activity_reset);
        getSupportActionBar().setTitle("重置密码");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 界面绑定
        phoneInput = findViewById(R.id.e_phone);
        codeInput = findViewById(R.id.e_yz);
        passwordInput = findViewById(R.id.e_psd);
        confirmInput = findViewById(R.id.e_cpsd);
        sendCodeButton = findViewById(R.id.b_send);
        nextButton = findViewById(R.id.b_next);
        resetButton = findViewById(R.id.b_reset);
        previousButton = findViewById(R.id.b_pre);
        phoneStepLayout =findViewById(R.id.l_a);
        passwordStepLayout = findViewById(R.id.l_b);
        // 修改输入框的错误提示的图标
        errorIcon = getResources().getDrawable(R.drawable.error);
        // setError with a Drawable draws it using the bounds already set on it, so the bounds must
        // be set first, here 100 by 100 pixels.
        errorIcon.setBounds(new Rect(0, 0, 100, 100));
        // 输入框事件监听
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // 手机号码输入框更改后
                if (TextUtils.isEmpty(phoneInput.getText())==false){
                    // 获取输入框的手机号
                    String phone = phoneInput.getText().toString();
                    // 手机号的正则表达式
                    String regEx = "^1(3\\d|4[5-9]|5[0-35-9]|6[567]|7[0-8]|8\\d|9[0-35-9])\\d{8}$";
                    // 进行正则匹配
                    Pattern pattern = Pattern.compile(regEx);
                    Matcher matcher = pattern.matcher(phone);
                    // The phone must match the whole pattern: 11 digits in all, starting with 1,
                    // with a limited set of second and third digits. For example, "13812345678"
                    // matches as 1, "38" from 3\d, then the 8 digits "12345678".
                    if(matcher.matches()==true && !codeTimer.running) // 倒计时中保持禁用
                    {
                        //如果完全匹配，发送按钮可以点击
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setBackgroundResource(R.drawable.button_drawable);
                        return;
                    }
                }
                // 否则禁用发送按钮
                sendCodeButton.setEnabled(false);
                sendCodeButton.setBackgroundResource(R.drawable.button_unclick);
                // Reached for empty text, for a number that fails the pattern, and also for a
                // valid number while the countdown is running.
                phoneInput.setError("请输入正确的手机号", errorIcon); // 提示错误
            }
        });
        // 定义好计时器
        codeTimer = new SendCodeTimer(1*60*1000,1000);
        // 发送按钮的点击事件
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            // The request runs on a worker thread, and the phone text is read there when the
            // thread starts.
            @Override
            public void onClick(View view) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // 请求验证码，其中返回成败
                            JSONObject jsonObject = requestSmsCode(getString(R.string.javaBsUrl) + "api/sendsms/getSendsms", phoneInput.getText().toString());
                            // When fetchJson returns null, nothing is shown and the button stays
                            // as it was.
                            if (jsonObject != null) {
                                // Success here is the string field "state" equal to "0". A numeric
                                // 0 also reads as "0", because getString converts non-string
                                // values. If the field is missing, a JSONException is thrown and
                                // sneakyThrow rethrows it out of run().
                                if (jsonObject.getString("state").equals("0")) { // 成功则启动计时器
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The countdown is started from the UI thread, like
                                            // every other button change in this activity.
                                            codeTimer.start();
                                        }
                                    });
                                } else { // 否则吐司提示
                                    // The message is read on the worker thread and captured as a
                                    // final local so the Runnable can use it.
                                    final String message = jsonObject.getString("message");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ResetActivity.this, message, Toast.LENGTH_SHORT).show();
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
        // 下一步的点击事件
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // 验证码验证
                            JSONObject jsonObject = verifyPhoneCode(getString(R.string.javaBsUrl) + "api/user/exists", phoneInput.getText().toString(), codeInput.getText().toString());
                            if (jsonObject!= null){
                                // This endpoint signals success with an integer "code" of 200,
                                // unlike the "state" field used by the send request.
                                if (jsonObject.getInt("code") == 200){ // 成功则跳转设置密码页面
                                    // Stored before the layouts are switched, so verifiedPhone is
                                    // set before the reset button becomes reachable.
                                    verifiedPhone = phoneInput.getText().toString();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Shows the password step and hides the phone step.
                                            // The previous button swaps them back, and
                                            // verifiedPhone keeps its value.
                                            passwordStepLayout.setVisibility(View.VISIBLE);
                                            phoneStepLayout.setVisibility(View.GONE);
                                        }
                                    });
                                }else { // 否则吐司提示
                                    final String message = jsonObject.getString("message");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ResetActivity.this, message, Toast.LENGTH_SHORT).show();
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
        // 密码输入框事件监听
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // 密码框更改后
                if (TextUtils.isEmpty(confirmInput.getText())==false){
                    // The reset button is enabled only when both fields hold the same non-empty
                    // text. Both watchers apply this rule, so editing either field updates the
                    // button.
                    if (passwordInput.getText().toString().equals(confirmInput.getText().toString())) {
                        // 如果两次密码相同，重置密码按钮可点击
                        resetButton.setBackgroundResource(R.drawable.button_drawable);
                        resetButton.setClickable(true);
                    }else { //否则密码不一致，且重置密码按钮不可以点击
                        // The bounds are set again before the icon is reused for this error.
                        errorIcon.setBounds(new Rect(0, 0, 100, 100));
                        // The mismatch error always goes on confirmInput, even when the change was
                        // made in passwordInput.
                        confirmInput.setError("密码不一致", errorIcon);// 错误提示用户
                        resetButton.setBackgroundResource(R.drawable.button_unclick);
                        // The button is blocked with setClickable and a background change, not
                        // with setEnabled.
                        resetButton.setClickable(false);
                    }
                }else {// 否则重置密码按钮不可点击
                    resetButton.setBackgroundResource(R.drawable.button_unclick);
                    resetButton.setClickable(false);
                }
            }
        });
        // 第二次输入监听
        confirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 第二次密码框更改后
                if (TextUtils.isEmpty(passwordInput.getText())==false){
                    // 如果两次密码相同，重置密码按钮可以点击
                    if (passwordInput.getText().toString().equals(confirmInput.getText().toString())) {
                        resetButton.setBackgroundResource(R.drawable.button_drawable);
                        resetButton.setClickable(true);
                    }else {//否则密码不一致，重置密码按钮不可以点击
                        errorIcon.setBounds(new Rect(0, 0, 100, 100));
                        confirmInput.setError("密码不一致", errorIcon);
                        resetButton.setBackgroundResource(R.drawable.button_unclick);
                        resetButton.setClickable(false);
                    }
                }else{// 否则重置密码按钮不可点击
                    resetButton.setBackgroundResource(R.drawable.button_unclick);
                    resetButton.setClickable(false);
                }
            }
        });
        // 上一步的事件点击
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 显示第一个页面布局
                passwordStepLayout.setVisibility(View.GONE);
                phoneStepLayout.setVisibility(View.VISIBLE);
            }
        });

        // Calling setOnClickListener makes the view clickable again, which is why the end of
        // onCreate sets it back to false afterwards.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // 密码重置
                            String password = confirmInput.getText().toString();
                            // The confirm field is sent; it equals passwordInput whenever the
                            // button could be clicked. The phone sent is verifiedPhone.
                            JSONObject jsonObject = resetPassword(getString(R.string.javaBsUrl) + "api/user/resetP", verifiedPhone, password);
                            if (jsonObject != null) {
                                if (jsonObject.getInt("code") == 200){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ResetActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                            // After the toast, the activity finishes, and
                                            // onDestroy cancels the timer and removes the activity
                                            // from ActivityStack.
                                            finish(); // 密码修改完成结束页面
                                        }
                                    });
                                }else {
                                    final String message = jsonObject.getString("message");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ResetActivity.this, message, Toast.LENGTH_SHORT).show();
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
        // 设置监听会使按钮可点击；两次密码一致后才可点击
        resetButton.setClickable(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops it from calling onTick or onFinish on the button after the
        // activity is gone.
        codeTimer.cancel();
        // 活动销毁
        ActivityStack.activities.remove(this);
    }

    // 返回上一层
    @Override
    public boolean onSupportNavigateUp() {
        // finish closes this screen before the superclass handles the up navigation.
        finish();
        return super.onSupportNavigateUp();
    }

    // 发送验证码
    public JSONObject requestSmsCode(String url, String phone){
        // permitAll lifts the StrictMode checks for the calling thread only, which here is the
        // worker thread started by a click listener.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // 使用okhttp 发送POST请求
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The form carries one field, "phone", holding the raw text read from phoneInput.
        formBuilder.add("phone", phone);
        FormBody formBody = formBuilder.build();

        // 请求和构建
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url); // 目标链接
        requestBuilder.post(formBody); // body携带信息
        // The result of fetchJson is returned unchanged, with this activity passed as the context.
        // Callers treat null as nothing to show.
        return JsonHttp.fetchJson(ResetActivity.this, requestBuilder.build());
    }
    // 验证手机验证码
    public JSONObject verifyPhoneCode(String url, String phone, String code){
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // 使用okhttp 发送POST请求
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("phone", phone);
        // The SMS code the user typed is sent under the form field name "msg".
        formBuilder.add("msg", code);
        FormBody formBody = formBuilder.build();

        // 请求和构建
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url); // 目标链接
        requestBuilder.post(formBody); // body携带信息
        return JsonHttp.fetchJson(ResetActivity.this, requestBuilder.build());
    }

    // 重置密码
    public JSONObject resetPassword(String url, String phone, String password){
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // 使用okhttp 发送POST请求
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("phone", phone);
        // The new password is sent as a plain form field next to the verified phone.
        formBuilder.add("password", password);
        FormBody formBody = formBuilder.build();

        // 请求和构建
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url); // 目标链接
        requestBuilder.post(formBody); // body携带信息

        // Callers check the integer "code" of this result for 200 and otherwise show its
        // "message".
        return JsonHttp.fetchJson(ResetActivity.this, requestBuilder.build());
    }
}
