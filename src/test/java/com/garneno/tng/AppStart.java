/*
 * Launches the login screen under Robolectric with native graphics, saves a PNG of it and prints
 * its visible texts. When the account system property is set, it fills in the form, taps the login
 * button and waits for a toast or a started activity. Host.fresh must run first, so that the
 * service is up and the app's singletons are cleared. If the login starts DiskActivity, that
 * screen is built from the same intent and rendered the same way once its title has text.
 */
package com.garneno.tng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garneno.tng.ui.DiskActivity;
import com.garneno.tng.ui.LoginActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): LoginActivity under Robolectric, its host, with the service stand-in.
 * With -Daccount=... -Dpassword=... [-Dlogin=imei] it types them in and taps the login button, as a
 * user would, then shows what follows. Not a test: surefire runs it only when named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.fresh();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The condition is already true, so this idles the main looper once, letting pending
        // layout and posted work settle before the screenshot.
        Host.await("the first frame", () -> true);
        show(login, "login");
        String account = System.getProperty("account");
        // Without -Daccount the run ends after the login screenshot; when the account is given,
        // the password falls back to an empty string.
        if (account == null) {
            return;
        }
        // -Dlogin=imei picks radio1; any other value, or none, picks radio2.
        login.findViewById("imei".equals(System.getProperty("login")) ? R.id.radio1 : R.id.radio2).performClick();
        ((EditText) login.findViewById(R.id.edtUser)).setText(account);
        ((EditText) login.findViewById(R.id.edtPwd)).setText(System.getProperty("password", ""));
        ((ViewGroup) login.findViewById(R.id.edtUser).getParent()).getChildAt(3).performClick(); // the login button
        try {
            // Either kind of reply ends the wait. After 15 seconds Host.await fails with an
            // AssertionError, which is caught here so the run reports and ends instead of failing.
            Host.await("an answer", () -> ShadowToast.getLatestToast() != null || shadowOf(login).peekNextStartedActivity() != null);
        } catch (AssertionError e) {
            System.out.println("No answer: " + e.getMessage());
            return;
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // getNextStartedActivity consumes the intent, unlike the peek used while waiting, so this
        // reads it once.
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next != null) {
            DiskActivity disk = Robolectric.buildActivity(DiskActivity.class, next).setup().get();
            TextView title = disk.findViewById(R.id.title);
            Host.await("the device title", () -> title.getText().length() > 0);
            show(disk, "disk");
        }
    }

    /**
     * Draws the decor view into an ARGB bitmap of its laid-out size and writes it as a PNG under
     * target/. A zero width or height would make createBitmap throw.
     */
    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " shows:");
        print(root);
        System.out.println("Screen saved to target/screen-" + name + ".png");
    }

    /**
     * Depth-first walk that prints each visible TextView's text, or its hint when the text is
     * empty. A view that is not visible hides its whole subtree.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
