/*
 * Exercises helpers against the Robolectric application. MapIconUtil supplies heading text, age
 * text and marker drawables. A shadow-registered package is checked and launched through
 * LoginActivity.startAPP. A view is drawn to a bitmap and encoded to Base64 with HttpUtil.
 * HttpUtil GET/POST and a FileUtils download report through callbacks. The network test collects
 * every result in one list and waits on its size, so each step's entry index follows the order of
 * the calls.
 */
package com.garneno.tng.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;

import com.garneno.tng.Host;
import com.garneno.tng.R;
import com.garneno.tng.ui.LoginActivity;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cz.msebera.android.httpclient.Header;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Map icons and times, other apps, view bitmaps, HttpUtil and FileUtils. */
@RunWith(RobolectricTestRunner.class)
public class MapIconUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MapIconUtil u;

    @Before
    public void setUp() {
        Host.fresh();
        u = MapIconUtil.getInstance(app);
    }

    @Test
    public void headingAndAgeText() {
        // The expected texts come from the R.array.hangxiang resource, so only the indexes are
        // fixed here, not the wording.
        String[] h = app.getResources().getStringArray(R.array.hangxiang);
        assertEquals(h[0], u.getDirectionIcon(20, "358", "True"));
        assertEquals(h[5], u.getDirectionIcon(0, "90", "False"));
        assertEquals("......", u.getDirectionIcon(20, "", "True"));
        // A fixed "now" keeps diffStr deterministic. 2024-04-28 08:00 to 05-01 12:00 is 3 days 4
        // hours, giving "3d4h". 09:55 to 12:00 gives "2h5min". Fifteen days gives ">2w", and two
        // months gives ">2mo".
        String now = "2024-05-01 12:00:00";
        assertEquals(">2mo", u.diffStr("2024-03-01 12:00:00", now));
        assertEquals(">2w", u.diffStr("2024-04-16 12:00:00", now));
        assertEquals("3d4h", u.diffStr("2024-04-28 08:00:00", now));
        assertEquals("2h5min", u.diffStr("2024-05-01 09:55:00", now));
        assertEquals("7min", u.diffStr("2024-05-01 11:53:00", now));
    }

    @Test
    public void iconByTypeHeadingAndAge() throws Exception {
        // Both times go through dateToStr. In these checks the current time selects online or
        // green drawables and the hour-old time selects offline or gray ones.
        String fresh = u.dateToStr(new Date()), old = u.dateToStr(new Date(System.currentTimeMillis() - 3600000));
        assertEquals(R.drawable.online_90, u.getIconResourceId(30, "90", 22, fresh));
        assertEquals(R.drawable.offline_0, u.getIconResourceId(30, "90", 22, old));
        // A first argument of -1 gives offline_0 even with a current time.
        assertEquals(R.drawable.offline_0, u.getIconResourceId(-1, "90", 22, fresh));
        assertEquals(R.drawable.green_26, u.getIconResourceId(30, "90", 26, fresh));
        assertEquals(R.drawable.gray_26, u.getIconResourceId(30, "90", 26, old));
        assertEquals(R.drawable.gray_24, u.getIconResourceId(-1, "0", 24, ""));
        assertEquals(R.drawable.offline_270, u.getIconResourceId(30, "90", 25, fresh));
        // The four-argument overload has no 22/26 type value and still returns a heading-specific
        // online drawable.
        assertEquals(R.drawable.online_180, u.getIconResourceId(30, "180", fresh));
    }

    @Test
    public void anotherAppIsFoundAndOpened() {
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Main");
        // The activity and its MAIN/LAUNCHER filter make the shadow package manager report
        // com.example.maps as installed. com.example.none is never registered.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, f);
        assertTrue(u.isAvilible("com.example.maps"));
        assertFalse(u.isAvilible("com.example.none"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.startAPP("com.example.maps");
        // startAPP launches the component registered above. For the missing package it shows the
        // innstall_fail toast instead.
        assertEquals(maps, shadowOf(login).getNextStartedActivity().getComponent());
        login.startAPP("com.example.none");
        assertEquals(login.getString(R.string.innstall_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewBitmapAsBase64Png() {
        Bitmap b = u.getViewBitmap(LayoutInflater.from(app).inflate(R.layout.layout_marker, null));
        assertTrue(b.getWidth() > 0 && b.getHeight() > 0);
        byte[] png = Base64.decode(HttpUtil.BitmapToString(b), Base64.DEFAULT);
        // Byte 0 of a PNG signature is 0x89, and bytes 1 to 3 spell "PNG".
        assertEquals("PNG", new String(png, 1, 3));
    }

    @Test
    public void httpGetPostAndFileDownload() {
        List<String> got = new ArrayList<>();
        AsyncHttpResponseHandler h = new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            public void onSuccess(int code, Header[] headers, byte[] body) {
                got.add(new String(body));
            }

            // A failure still adds an entry, so the waits below finish and the content assertions
            // fail instead.
            public void onFailure(int code, Header[] headers, byte[] body, Throwable e) {
                got.add("failed");
            }
        };
        HttpUtil.get(HttpUtil.HTTP_SERVER2 + "?method=GetVersion", h);
        Host.await("get", () -> got.size() == 1);
        // Each reply is appended in order: GET at index 0, POST at 1 and the download at 2.
        assertTrue(got.get(0).contains("\"1.1\""));
        HttpUtil.post(HttpUtil.HTTP_SERVER2, new RequestParams("method", "logUser", "username", "demo", "pwd", "123456"), h);
        Host.await("post", () -> got.size() == 2);
        assertTrue(got.get(1).contains("\"Demo\""));

        Host.downloadService();
        File apk = new File(app.getCacheDir(), "new.apk");
        // Holds the last total size reported by downLoadProgress, so it can be compared with the
        // file length afterwards.
        int[] total = {0};
        FileUtils.getInstance().startDownLoadFileSingle(HttpUtil.HTTP_SERVER + "tng_new.apk", apk.getPath(), new FileDownLoaderCallBack() {
            public void downLoadProgress(BaseDownloadTask task, int soFar, int all) {
                total[0] = all;
            }

            public void downLoadCompleted(BaseDownloadTask task) {
                got.add("done");
            }

            public void downLoadError(BaseDownloadTask task, Throwable e) {
                got.add("error");
            }
        });
        Host.await("download", () -> got.size() == 3);
        assertEquals("done", got.get(2));
        // 200 × 1024 = 204,800 bytes, the expected size both on disk and as the reported total.
        assertEquals(200 * 1024, apk.length());
        assertEquals(200 * 1024, total[0]);
    }
}
