/*
 * Starts the app under Robolectric and checks the first screen. With no saved user it is the login
 * screen with its privacy dialog; when userInfo holds a user it is the home tabs.
 * startShowsLoginOrHome doubles as a launcher steered by the start.mode and start.png system
 * properties. show prints the visible texts of the screen and of any open dialog and can save a
 * 480 by 800 PNG of them.
 */
package com.example.crackdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.Session;

import com.example.crackdetection.ui.home.HomeFragment;
import com.example.crackdetection.ui.myInfo.MyInfoFragment;
import com.example.velsaren.AppTest;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's start; also the host of the README's start command (run.sh). */
public class StartTest extends AppTest {

    @Test
    public void startShowsLoginOrHome() throws Exception {
        // With start.mode "signed-in", a saved user is seeded and home is shown. With the empty
        // default, login is shown and its dialog is asserted; any other value shows login without
        // that assertion.
        String mode = System.getProperty("start.mode", "");
        if (mode.equals("signed-in")) {
            app.getSharedPreferences("userInfo", 0).edit().putString("username", "demo")
                    .putString("password", "demo123").putInt("userId", 1).commit();
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        if (mode.equals("signed-in")) {
            // navView being set marks the home screen as ready.
            waitFor(() -> main.navView != null);
            show(main.getWindow().getDecorView());
            return;
        }
        waitFor(main::isFinishing);
        LoginActivity login = next(main);
        show(login.getWindow().getDecorView());
        if (!mode.isEmpty()) return;
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signedInHomeTabsAndDoubleBack() {
        app.getSharedPreferences("userInfo", 0).edit().putString("username", "li")
                .putString("password", "pw1").putInt("userId", 7).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.navView != null);
        // The saved userInfo values reach Session during start.
        assertEquals("li", Session.userName);
        assertEquals(7, Session.userId);
        assertTrue(main.homeFragment.isVisible());
        main.navView.setSelectedItemId(R.id.navigation_myInfo);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.myInfoFragment.isVisible());
        assertTrue(main.homeFragment.isHidden());
        main.navView.setSelectedItemId(R.id.navigation_home);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.homeFragment.isVisible());
        // Pressing back twice: the first press toasts and keeps the screen, and the second
        // finishes it.
        main.onBackPressed();
        assertEquals("双击退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Prints the texts the screen shows (and its dialog's) and, when asked, saves a PNG of it. */
    public static void show(View decor) throws Exception {
        List<View> roots = new ArrayList<>();
        roots.add(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog is added only while it is still showing, after the screen, so output and
        // drawing go screen first with the dialog on top.
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        for (View root : roots) {
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            System.out.println("screen: " + String.join(" | ", texts));
        }
        String png = System.getProperty("start.png");
        // Without start.png, only the texts are printed.
        if (png == null) return;
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        for (View root : roots) {
            // The screen is measured to exactly 480 by 800. A dialog may be at most 800 tall and
            // is centred vertically, so a 300-pixel dialog starts at (800 - 300) / 2 = 250, over a
            // translucent dark fill that dims the screen beneath it.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, root == decor ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 480, root.getMeasuredHeight());
            int top = root == decor ? 0 : (800 - root.getMeasuredHeight()) / 2;
            // save and restore undo the translation before the next root is drawn.
            canvas.save();
            canvas.translate(0, top);
            if (root != decor) canvas.drawColor(0x66000000);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped with all its children. Other views are walked
        // depth first, adding each non-empty TextView text, buttons and inputs included, with
        // newlines turned into spaces so each text stays on one output line.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
