/*
 * Robolectric tests of the account screens against the test server that AppTest provides. Each
 * test seeds users or preferences, then drives real views through click and type, which idle the
 * main looper after each change. It asserts on toasts, view state, started screens and the
 * "config" and "userInfo" preferences. loginFromMain reproduces a cold start with no saved user.
 * agreedLogin also stores the firstOpen flag that the privacy dialog's confirm button writes, so
 * the dialog stays away. Server replies are awaited with waitFor and waitForToast rather than
 * asserted at once.
 */
package com.example.crackdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.velsaren.AppTest;
import com.example.velsaren.PrivacyActivity;
import com.example.velsaren.RegisterActivity;
import com.example.velsaren.ResetActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** First-open privacy dialog, password and SMS login, register, reset password. */
public class AccountTest extends AppTest {
    /**
     * An 11-digit number that the login and register screens accept; tests register accounts with
     * it, and SMS codes are then looked up under it.
     */
    static final String PHONE = "13812345678";

    /** The login screen as the app shows it with no saved user: MainActivity hands over to it. */
    LoginActivity loginFromMain() {
        // With no saved user, MainActivity finishes itself; the test waits for that and takes the
        // screen it started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(main::isFinishing);
        return next(main);
    }

    /** The login screen after the privacy dialog has been agreed to once. */
    LoginActivity agreedLogin() {
        // Stores the same value the privacy dialog's confirm button writes, so the start that
        // follows skips the dialog, as the first test checks.
        app.getSharedPreferences("config", 0).edit().putString("firstOpen", "true").commit();
        return loginFromMain();
    }

    /**
     * Both click and type idle the main looper after the change, so listeners and posted work have
     * run before the caller asserts.
     */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(TextView view, String text) {
        view.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the n-th link of a text, as LinkMovementMethod would. */
    static void tapLink(TextView view, int n) {
        // Requires exactly two links and calls onClick on the span itself instead of sending a
        // touch; in these tests index 0 opens the privacy policy page and index 1 the user
        // agreement.
        Spanned text = (Spanned) view.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[n].onClick(view);
    }

    /** The title of the app's own page that the privacy screen opened from the link loads. */
    static String pageShown(Activity from) throws Exception {
        PrivacyActivity privacy = next(from);
        String url = shadowOf(privacy.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/"));
        try (InputStream in = privacy.getAssets().open(url.substring("file:///android_asset/".length()))) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return page.substring(page.indexOf("<title>") + 7, page.indexOf("</title>"));
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void privacyDialogShowsOnceAndLinksOpenTheTexts() throws Exception {
        LoginActivity login = loginFromMain();
        // The privacy dialog appears on a first start, and its links and those in the login
        // screen's own privacyText open the same two pages.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.t_privacy);
        assertTrue(text.getText().toString().endsWith(login.getString(R.string.privacy)));
        tapLink(text, 0);
        assertEquals("隐私政策", pageShown(login));
        tapLink(text, 1);
        assertEquals("用户协议", pageShown(login));
        tapLink(login.privacyText, 0);
        assertEquals("隐私政策", pageShown(login));
        tapLink(login.privacyText, 1);
        assertEquals("用户协议", pageShown(login));

        // Confirming closes the dialog and stores firstOpen; a second start adds nothing to the
        // shown-dialog list, so the count is unchanged.
        click(dialog.findViewById(R.id.b_confirm));
        assertFalse(dialog.isShowing());
        assertEquals("true", app.getSharedPreferences("config", 0).getString("firstOpen", ""));
        int shown = ShadowDialog.getShownDialogs().size();
        loginFromMain();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void privacyDialogCancelTwiceCloses() {
        LoginActivity login = loginFromMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first cancel only warns with a toast; the second finishes the login screen, and
        // firstOpen stays unset.
        click(dialog.findViewById(R.id.b_cancel));
        assertEquals("再次点击将退出程序", toast());
        assertFalse(login.isFinishing());
        click(dialog.findViewById(R.id.b_cancel));
        assertTrue(login.isFinishing());
        assertEquals("", app.getSharedPreferences("config", 0).getString("firstOpen", ""));
    }

    @Test
    public void passwordLogin() {
        int id = server.addUser("wang", "pw123", PHONE);
        LoginActivity login = agreedLogin();
        click(login.findViewById(R.id.t_use_username));
        assertEquals(View.VISIBLE, login.usernameLoginLayout.getVisibility());
        // The checks run in a fixed order, the agreement box first and then empty fields, so
        // typing only the username still gets the fields toast.
        click(login.loginButton);
        assertEquals("阅读并同意《用户服务协议》后登陆", toast());
        click(login.agreeCheckBox);
        click(login.loginButton);
        assertEquals("请输入账号，密码及验证码", toast());
        type(login.usernameInput, "wang");
        click(login.loginButton);
        assertEquals("请输入账号，密码及验证码", toast());
        // A wrong password is answered with the server's toast, and the screen stays open.
        type(login.passwordInput, "wrong");
        click(login.loginButton);
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());

        type(login.passwordInput, "pw123");
        // With remember checked, a successful sign-in stores username, password and the server's
        // user id in userInfo, and a new login screen starts filled in with the box checked.
        click(login.rememberPasswordCheckBox);
        click(login.loginButton);
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences user = app.getSharedPreferences("userInfo", 0);
        assertEquals("wang", user.getString("username", ""));
        assertEquals("pw123", user.getString("password", ""));
        assertEquals(id, user.getInt("userId", 0));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("wang", again.usernameInput.getText().toString());
        assertEquals("pw123", again.passwordInput.getText().toString());
        assertTrue(again.rememberPasswordCheckBox.isChecked());

        // signing in without "remember" forgets the remembered account
        click(again.findViewById(R.id.t_use_username));
        // This click unchecks the box that was restored checked from the saved state.
        click(again.rememberPasswordCheckBox);
        click(again.agreeCheckBox);
        click(again.loginButton);
        waitFor(again::isFinishing);
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", third.usernameInput.getText().toString());
        assertEquals("", third.passwordInput.getText().toString());
        assertFalse(third.rememberPasswordCheckBox.isChecked());
    }

    @Test
    public void smsLogin() {
        int id = server.addUser("zhao", "pw9", PHONE);
        LoginActivity login = agreedLogin();
        click(login.findViewById(R.id.t_use_username));
        click(login.findViewById(R.id.t_use_phone));
        assertEquals(View.VISIBLE, login.phoneLoginLayout.getVisibility());
        Button send = login.sendSmsButton;
        // The send button follows the typed number: it is disabled for both rejected numbers,
        // including one a digit short, and enabled again for PHONE.
        type(login.phoneInput, "12012345678");
        assertFalse(send.isEnabled());
        type(login.phoneInput, PHONE);
        assertTrue(send.isEnabled());
        type(login.phoneInput, "1381234567");
        assertFalse(send.isEnabled());
        type(login.phoneInput, PHONE);
        click(login.agreeCheckBox);
        click(login.loginButton);
        assertEquals("请输入手机号和验证码", toast());

        // Sending starts a countdown on the button itself, "60" at once and "59" after one second
        // of looper time, and disables the button; the code is read from the server once it has
        // been issued.
        click(send);
        assertEquals("60", send.getText().toString());
        assertFalse(send.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59", send.getText().toString());
        waitFor(() -> server.smsCode(PHONE) != null);

        // Picks a six-digit code that always differs from the issued one, so the wrong-code path
        // is hit whatever the server chose.
        type(login.smsCodeInput, server.smsCode(PHONE).equals("000000") ? "000001" : "000000");
        click(login.loginButton);
        waitForToast("验证码错误");
        assertFalse(login.isFinishing());

        type(login.smsCodeInput, server.smsCode(PHONE));
        click(login.loginButton);
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Only the code was typed, yet userInfo receives the account's username, password and id,
        // as for a password login.
        SharedPreferences user = app.getSharedPreferences("userInfo", 0);
        assertEquals("zhao", user.getString("username", ""));
        assertEquals("pw9", user.getString("password", ""));
        assertEquals(id, user.getInt("userId", 0));
    }

    @Test
    public void registerFromLogin() throws Exception {
        LoginActivity login = agreedLogin();
        click(login.registerButton);
        RegisterActivity register = next(login);
        type(register.phoneInput, "12012345678");
        // An invalid number sets an error on the input, sets its right-hand compound drawable, and
        // keeps the send button disabled.
        assertEquals("请输入正确的手机号", register.phoneInput.getError().toString());
        assertNotNull(register.phoneInput.getCompoundDrawables()[2]);
        assertFalse(register.sendCodeButton.isEnabled());
        type(register.phoneInput, PHONE);
        assertTrue(register.sendCodeButton.isEnabled());
        click(register.sendCodeButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The register countdown carries a seconds suffix, unlike the one on the login button.
        assertEquals("59秒", register.sendCodeButton.getText().toString());
        waitFor(() -> server.smsCode(PHONE) != null);

        type(register.usernameInput, "liu");
        type(register.passwordInput, "pw7");
        type(register.smsCodeInput, server.smsCode(PHONE));
        click(register.registerButton);
        waitForToast("注册成功");
        waitFor(register::isFinishing);
        // The new account is checked by signing in directly against the API, outside the UI.
        assertEquals("liu", post("api/user/signIn", "username", "liu", "password", "pw7").optJSONObject("data").optString("userName"));

        click(login.registerButton);
        RegisterActivity second = next(login);
        // A second sign-up that reuses the name fails with the duplicate-name toast and keeps the
        // screen open.
        type(second.usernameInput, "liu");
        type(second.passwordInput, "pw8");
        type(second.phoneInput, "13912345678");
        click(second.registerButton);
        waitForToast("用户名已存在");
        assertFalse(second.isFinishing());

        server.stop(); // the request fails: no reply, no crash
        click(second.registerButton);
        ended("/api/user/signUp");
        assertFalse(second.isFinishing());
    }

    @Test
    public void resetPasswordThenSignIn() {
        server.addUser("chen", "old1", PHONE);
        LoginActivity login = agreedLogin();
        click(login.findViewById(R.id.t_use_username));
        click(login.resetPasswordText);
        ResetActivity reset = next(login);
        type(reset.phoneInput, PHONE);
        click(reset.sendCodeButton);
        // The countdown text is waited on before the code is read, and by then the server has
        // issued one.
        waitFor(() -> "60秒".equals(reset.sendCodeButton.getText().toString()));
        assertFalse(reset.sendCodeButton.isEnabled());
        String code = server.smsCode(PHONE);
        assertNotNull(code);

        type(reset.codeInput, code.equals("000000") ? "000001" : "000000");
        click(reset.nextButton);
        waitForToast("验证码错误");
        // A wrong code keeps the password step hidden; the right code swaps the phone step for it.
        assertEquals(View.GONE, reset.passwordStepLayout.getVisibility());
        type(reset.codeInput, code);
        click(reset.nextButton);
        waitFor(() -> reset.passwordStepLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, reset.phoneStepLayout.getVisibility());
        assertFalse("no password typed yet", reset.resetButton.isClickable());

        // The reset button becomes clickable only once both fields hold the same password; a
        // mismatch also sets an error on the confirmation field.
        type(reset.passwordInput, "new2");
        type(reset.confirmInput, "new3");
        assertEquals("密码不一致", reset.confirmInput.getError().toString());
        assertFalse(reset.resetButton.isClickable());
        type(reset.confirmInput, "new2");
        assertTrue(reset.resetButton.isClickable());
        click(reset.resetButton);
        waitForToast("修改成功");
        waitFor(reset::isFinishing);

        // After the reset screen finishes, the original login screen is used again and accepts the
        // new password.
        type(login.usernameInput, "chen");
        type(login.passwordInput, "new2");
        click(login.agreeCheckBox);
        click(login.loginButton);
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
