/*
 * Starts TianMapHistoryActivity under Robolectric with an imei and a gpsname extra, then checks
 * the URL its WebView loaded last. The bottom-right popup holds a start field and an end field. A
 * click on either opens an AlertDialog with four NumberPickers, which pick() fills and confirms.
 * OK then reloads the page with the chosen range. The last test calls
 * DeviceHistoryImple.loadHistory directly and records what its Handler receives.
 */
package com.garneno.tng.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garneno.tng.Host;
import com.garneno.tng.R;
import com.garneno.tng.entity.DeviceHistory;
import com.garneno.tng.imple.DeviceHistoryImple;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Track playback on Tianditu, and DeviceHistoryImple.loadHistory. */
@RunWith(RobolectricTestRunner.class)
public class TianMapHistoryActivityTest {
    /**
     * Used both as the intent extra and inside the expected URL from page(), so the two always
     * match.
     */
    private static final String IMEI = "868120300000001";
    /**
     * The order here is the order of the values pick() takes: year, month, day, hour.
     */
    private static final int[] PICKERS = {R.id.year, R.id.month, R.id.day, R.id.hour};
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private TianMapHistoryActivity a;
    /**
     * Null until field() first runs. JUnit builds a new instance for each test, so each test opens
     * the popup at most once.
     */
    private PopupWindow pop;

    @Before
    public void setUp() {
        Host.fresh();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TianMapHistoryActivity.class)
                .putExtra("imei", IMEI).putExtra("gpsname", "Car1");
        // setup() runs the lifecycle through resume, so the activity's first page load has already
        // happened before any test reads url().
        a = Robolectric.buildActivity(TianMapHistoryActivity.class, i).setup().get();
    }

    private String url() {
        // Only the most recent loadUrl is visible here, so each check sees just the page loaded
        // last.
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Date and time are joined by '$', not a space. For example, page("2024-03-05$14:00:00", …)
     * ends with "&e=…&imei=868120300000001&islac=1".
     */
    private static String page(String b, String e) {
        return "file:///android_asset/td_huifang.html?b=" + b + "&e=" + e + "&imei=" + IMEI + "&islac=1";
    }

    /** The page's button, as the bridge calls it; then the popup's field: opens its picker. */
    private TextView field(int id) {
        // The popup is opened the way the page's bridge would open it, then taken from the shadow
        // application as the latest PopupWindow.
        if (pop == null) {
            a.showButtomRightPopMenu();
            pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        return (TextView) pop.getContentView().findViewById(id);
    }

    private AlertDialog open(TextView field) {
        field.performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * ymdh needs at least four values, in PICKERS order. The return value is the field's text
     * after the dialog is confirmed.
     */
    private String pick(int id, int... ymdh) {
        AlertDialog d = open(field(id));
        for (int k = 0; k < PICKERS.length; k++) {
            ((NumberPicker) d.findViewById(PICKERS[k])).setValue(ymdh[k]);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button queued on the main looper, so the field text is up to
        // date before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return field(id).getText().toString();
    }

    @Test
    public void playsTodayThenTheRangePicked() throws Exception {
        // Fails the test with an IOException if the td_huifang.html asset is missing.
        a.getAssets().open("td_huifang.html").close();
        assertEquals(page(today + "$00:00:00", today + "$23:59:59"), url());
        assertEquals("2024-03-05 14:00:00", pick(R.id.edtStartDate, 2024, 3, 5, 14));
        assertTrue(pop.isShowing());
        // Reopening the start field's dialog must show the pickers set to the values confirmed
        // before.
        AlertDialog d = open(field(R.id.edtStartDate));
        for (int k = 0; k < PICKERS.length; k++) {
            assertEquals(new int[]{2024, 3, 5, 14}[k], ((NumberPicker) d.findViewById(PICKERS[k])).getValue());
        }
        // Dismissing without pressing the positive button leaves the start text as it was.
        d.dismiss();
        assertEquals("2024-03-06 09:59:59", pick(R.id.edtEndDate, 2024, 3, 6, 9));
        field(R.id.btnOK).performClick();
        assertEquals(page("2024-03-05$14:00:00", "2024-03-06$09:59:59"), url());
        assertFalse(pop.isShowing());
    }

    @Test
    public void okWithAnEmptyDateKeepsTheRange() {
        // Only the end date is set. OK with an empty start must show the data_error toast, keep
        // the URL for today's range and leave the popup open.
        pick(R.id.edtEndDate, 2024, 3, 6, 9);
        field(R.id.btnOK).performClick();
        assertEquals(a.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
        assertEquals(page(today + "$00:00:00", today + "$23:59:59"), url());
        assertTrue(pop.isShowing());
    }

    @Test
    public void loadHistoryListsThePoints() {
        List<Object> got = new ArrayList<>();
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // what == 1 stores the point list from obj. Any other code is stored as a boxed
                // Integer, which is why got.get(1) is compared with 0.
                got.add(m.what == 1 ? m.obj : m.what);
            }
        };
        // Unlike the page URL, the query here separates date and time with a space. The begin and
        // end times are also passed on their own.
        DeviceHistoryImple.getInstance(a).loadHistory("imei=" + IMEI + "&b=" + today + " 00:00:00&e=" + today
                + " 23:59:59&islac=1", today + " 00:00:00", today + " 23:59:59", h);
        Host.await("track", () -> got.size() == 1);
        @SuppressWarnings("unchecked")
        List<DeviceHistory> l = (List<DeviceHistory>) got.get(0);
        assertEquals(8, l.size());
        assertEquals(22.54, l.get(0).getLat(), 1e-4);
        assertEquals(113.9402, l.get(7).getLon(), 1e-4);
        assertEquals(1, l.get(3).getIslac());
        // The first point is earlier than the last, so the list is expected in ascending gpstime
        // order.
        assertTrue(l.get(0).getGpstime().compareTo(l.get(7).getGpstime()) < 0);
        // A 2020 range is expected to send what 0 instead of a list.
        DeviceHistoryImple.getInstance(a).loadHistory("imei=" + IMEI + "&b=2020-01-01 00:00:00&e=2020-01-01 23:59:59&islac=1",
                "2020-01-01 00:00:00", "2020-01-01 23:59:59", h);
        Host.await("empty range", () -> got.size() == 2);
        assertEquals(0, got.get(1));
    }
}
