/*
 * Runs DiskActivity as a logged-in user reaches it. open writes the login state into the UserImple
 * singleton that Host.fresh cleared, builds the activity and waits for the title, so every test
 * calls open before using a. Tabs are picked through the bottom navigation with the main looper
 * idled, and shown returns the one fragment not hidden. Started screens are read back as intents.
 * DiskActivity's static currImei and txtRight are shared with its fragments, so tests set or click
 * them directly. Map tabs are checked per MapType; the Gaode map is read through
 * Host.gaodeOverlays.
 */
package com.garneno.tng.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.amap.api.maps.AMap;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.garneno.tng.Host;
import com.garneno.tng.R;
import com.garneno.tng.fragment.*;
import com.garneno.tng.gps.MapType;
import com.garneno.tng.imple.DeviceImple;
import com.garneno.tng.imple.UserImple;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;
import java.util.*;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** DiskActivity and its tabs, with the account as a login leaves it, against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiskActivityTest {
    private static final String CAR1 = "868120300000001", CAR2 = "868120300000002";
    /**
     * Kept so a test can drive the lifecycle, as the push test does when it pauses the activity.
     */
    private ActivityController<DiskActivity> c;
    private DiskActivity a;

    @Before
    public void setUp() {
        Host.fresh();
    }

    /** Leaves UserImple as LoginActivity's login of this type does, opens DiskActivity and waits for its title. */
    private void open(int type, String sortId, MapType map) {
        UserImple u = UserImple.getInstance(RuntimeEnvironment.getApplication());
        u.setLogType(type);
        u.setSortId(sortId);
        // Type 1 is the account login with a user name; any other type logs in by device, so the
        // sortId imei doubles as the account.
        u.setAccount(type == 1 ? "demo" : sortId);
        u.setPwd("123456");
        u.setMapType(map.toString());
        c = Robolectric.buildActivity(DiskActivity.class).setup();
        a = c.get();
        Host.await("title", () -> title().length() > 0);
    }

    private String title() {
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    private BottomNavigationView nav() {
        return a.findViewById(R.id.navigation);
    }

    /** Picks a tab of the bottom bar; returns the one fragment then shown. */
    private Fragment tab(int item) {
        nav().setSelectedItemId(item);
        // Idling runs the fragment change the selection posts, so shown sees the new tab.
        ShadowLooper.idleMainLooper();
        return shown();
    }

    private Fragment shown() {
        Fragment s = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Fails as soon as a second fragment is visible, so switching tabs must hide the
            // previous one.
            if (!f.isHidden()) {
                assertNull("one fragment shown", s);
                s = f;
            }
        }
        return s;
    }

    private Intent next(Class<?> screen) {
        // Consumes the next started intent and asserts its target, so consecutive calls check
        // launches in order.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private void confirmQuit() {
        // The latest dialog must be the quit prompt. Its positive button must start LoginActivity
        // and finish DiskActivity.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        next(LoginActivity.class);
        assertTrue(a.isFinishing());
    }

    /** Clicks a button of the view and waits for the toast it brings. */
    private void click(View v, int button, int toast) {
        // Reset first, so a toast with the same text left by an earlier click cannot satisfy the
        // wait.
        ShadowToast.reset();
        v.findViewById(button).performClick();
        Host.await(a.getString(toast), () -> a.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void accountLoginTitleRefreshesTabsSwitchBackQuits() {
        open(1, "1001", MapType.BAIDU);
        assertEquals("Car1 online battery:80%", title());
        assertEquals(View.VISIBLE, nav().getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.relat).getVisibility());
        String[] r = {null};
        // The rename leaves the title unchanged at first. Only after the looper clock moves ten
        // seconds does a refresh show Car9.
        DeviceImple.getInstance(a).modifyDeviceFolder("imei=" + CAR1 + "&folderStr=gpsname='Car9'", x -> r[0] = x);
        Host.await("rename", () -> r[0] != null);
        assertEquals("Car1 online battery:80%", title());
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Host.await("refresh", () -> title().equals("Car9 online battery:80%"));
        assertTrue(tab(R.id.navigation_list) instanceof CarListFragment);
        assertTrue(tab(R.id.navigation_monitor) instanceof MoreMonitorFragment);
        // txtRight is visible on the monitor tab and hidden on the settings tab.
        assertEquals(View.VISIBLE, DiskActivity.txtRight.getVisibility());
        assertTrue(tab(R.id.navigation_setting) instanceof SettingFragment);
        assertEquals(View.GONE, DiskActivity.txtRight.getVisibility());
        assertTrue(tab(R.id.navigation_home) instanceof HomeFragment);
        // The back key is consumed and asks to quit instead of finishing; confirmQuit then accepts
        // the prompt.
        assertTrue(a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(a.isFinishing());
        confirmQuit();
    }

    @Test
    public void imeiLoginShowsHomeAlone() {
        // A device login hides the bottom bar, shows relat and adds only the home fragment.
        open(0, CAR2, MapType.BAIDU);
        assertEquals("Car2 offline battery:45%", title());
        assertEquals(View.GONE, nav().getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.relat).getVisibility());
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void refreshTagsTheImeiAndPushedMessagesAreToastedInFront() {
        // Clears the push tags first, so the assertion sees only what open set, the current imei.
        JPushInterface.setTags(RuntimeEnvironment.getApplication(), 0, Collections.emptySet());
        open(1, "1001", MapType.BAIDU);
        assertEquals(Collections.singleton(CAR1), JPushInterface.getTags());
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "hi");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        ShadowLooper.idleMainLooper();
        // The toast lists the message, then the extras when present, each ending in a newline.
        assertEquals("message : hi\n", ShadowToast.getTextOfLatestToast());
        RuntimeEnvironment.getApplication().sendBroadcast(push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"k\":1}"));
        ShadowLooper.idleMainLooper();
        assertEquals("message : hi\nextras : {\"k\":1}\n", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Once paused, the same broadcast shows no toast, so the receiver toasts only while the
        // activity is resumed.
        c.pause();
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void homeOpensTheCurrentDevicesScreensAndQuits() {
        open(1, "1001", MapType.BAIDU);
        View home = shown().getView();
        home.findViewById(R.id.home_info).performClick();
        assertEquals(CAR1, next(DeviceInfoActivity.class).getStringExtra("imei"));
        // Fence and track each receive the imei, name and position of the current device, Car1
        // here.
        for (int id : new int[]{R.id.home_fence, R.id.home_track}) {
            home.findViewById(id).performClick();
            Intent i = next(id == R.id.home_fence ? FenceActivity.class : TianMapHistoryActivity.class);
            assertEquals(CAR1, i.getStringExtra("imei"));
            assertEquals("Car1", i.getStringExtra("gpsname"));
            assertEquals("22.5431,113.9402", i.getStringExtra("latlng"));
        }
        home.findViewById(R.id.home_quit).performClick();
        confirmQuit();
    }

    @Test
    public void listShowsDevicesAndPickingOneRetitlesToHome() {
        open(1, "1001", MapType.BAIDU);
        // The list tab's view is the ListView itself. Its adapter is set once the devices arrive,
        // and each row is a map with name and state.
        ListView list = (ListView) tab(R.id.navigation_list).getView();
        Host.await("list", () -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            rows.add(row.get("name") + " " + row.get("state"));
        }
        assertEquals(Arrays.asList("Car1 online", "Car2 offline", "Bike3 not located"), rows);
        // Picking the third row makes Bike3 current, retitles the screen and returns to the home
        // tab with the first menu item checked.
        shadowOf(list).performItemClick(2);
        Host.await("title", () -> title().equals("Bike3 not located battery:0%"));
        assertEquals("868120300000003", DiskActivity.currImei);
        assertTrue(shown() instanceof HomeFragment);
        assertTrue(nav().getMenu().getItem(0).isChecked());
    }

    @Test
    public void baiduMonitorMarksEachDeviceCentresTheCurrentAndRefreshes() {
        open(1, "1001", MapType.BAIDU);
        // Setting the static current imei before the tab opens makes the map centre on Car2, the
        // second marker.
        DiskActivity.currImei = CAR2;
        BaiduMap map = ((com.baidu.mapapi.map.MapView) tab(R.id.navigation_monitor).getView()).getMap();
        Host.await("markers", () -> map.getOverlays().size() == 3);
        Marker car2 = (Marker) map.getOverlays().get(1);
        assertEquals(car2.getPosition().latitude, map.getMapStatus().target.latitude, 0);
        assertEquals(car2.getPosition().longitude, map.getMapStatus().target.longitude, 0);
        assertEquals(22.5480, car2.getPosition().latitude, 0.01);
        // txtRight reloads the markers; the wait passes once there are three again and the second
        // is a new object.
        DiskActivity.txtRight.performClick();
        Host.await("reload", () -> map.getOverlays().size() == 3 && map.getOverlays().get(1) != car2);
        assertTrue(map.getOverlays().get(0) instanceof Marker && map.getOverlays().get(2) instanceof Marker);
    }

    @Test
    public void gaodeMonitorMarksEachDeviceAndRefreshes() {
        open(1, "1001", MapType.GAODE);
        AMap map = ((com.amap.api.maps.MapView) tab(R.id.navigation_monitor).getView()).getMap();
        // Overlays are read by reflection from the map's overlay table. Titles are compared as a
        // set, so the table's order does not matter.
        Host.await("markers", () -> Host.gaodeOverlays(map).size() == 3);
        Set<String> titles = new HashSet<>();
        for (Object m : Host.gaodeOverlays(map)) titles.add(((com.amap.api.maps.model.Marker) m).getTitle());
        assertEquals(new HashSet<>(Arrays.asList("Car1", "Car2", "Bike3")), titles);
        Object one = Host.gaodeOverlays(map).iterator().next();
        DiskActivity.txtRight.performClick();
        Host.await("reload", () -> Host.gaodeOverlays(map).size() == 3 && !Host.gaodeOverlays(map).contains(one));
        // A second open with MapType.GOOGLE checks that its monitor tab is a GdMoreFragment.
        open(1, "1001", MapType.GOOGLE);
        assertTrue(tab(R.id.navigation_monitor) instanceof GdMoreFragment);
    }

    @Test
    public void tiandiMonitorLoadsThePageForTheCurrentDevice() {
        open(1, "1001", MapType.TianDi);
        WebView w = (WebView) tab(R.id.navigation_monitor).getView();
        // For this type the monitor tab is a WebView loading a bundled page with the current imei
        // and sortID in its query. txtRight reloads it with whatever currImei holds at that
        // moment.
        assertEquals("file:///android_asset/td_more.html?imei=" + CAR1 + "&sortID=1001", shadowOf(w).getLastLoadedUrl());
        DiskActivity.currImei = CAR2;
        DiskActivity.txtRight.performClick();
        assertEquals("file:///android_asset/td_more.html?imei=" + CAR2 + "&sortID=1001", shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void settingsChangePasswordAndNameAndLogOut() {
        open(1, "1001", MapType.BAIDU);
        View s = tab(R.id.navigation_setting).getView();
        TextView old = s.findViewById(R.id.edtOldPwd), pwd = s.findViewById(R.id.edtNewPwd);
        // Each click is judged by its toast, in order. An empty old password fails first, then an
        // empty new one, then a wrong old one that keeps 123456. The right old password finally
        // stores 654321 and clears the old field.
        click(s, R.id.btnPwd, R.string.old_pwd_empty);
        old.setText("bad");
        click(s, R.id.btnPwd, R.string.new_pwd_empty);
        pwd.setText("654321");
        click(s, R.id.btnPwd, R.string.openstor_fail);
        assertEquals("123456", UserImple.getInstance(a).getPwd());
        old.setText("123456");
        click(s, R.id.btnPwd, R.string.openstor_suc);
        assertEquals("654321", UserImple.getInstance(a).getPwd());
        assertEquals("", old.getText().toString());
        // Saving a name needs a non-empty value; logout then starts LoginActivity and finishes
        // this activity.
        click(s, R.id.btnName, R.string.user_name_empty);
        ((TextView) s.findViewById(R.id.edtName)).setText("Neo");
        click(s, R.id.btnName, R.string.openstor_suc);
        s.findViewById(R.id.btnLogout).performClick();
        next(LoginActivity.class);
        assertTrue(a.isFinishing());
    }
}
