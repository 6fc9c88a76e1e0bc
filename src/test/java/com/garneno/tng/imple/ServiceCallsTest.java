/*
 * Calls the imple classes' service methods directly, with no screen, and checks their parsed
 * results against the seeded data that Host.fresh resets before each test. Replies come either as
 * Handler messages or as CallbackReslut strings, and both land in the one got list. reply waits on
 * the main looper until that list grows past its size at the call. Each call must therefore be
 * followed by exactly one read of its reply before the next call, or replies pair with the wrong
 * step.
 */
package com.garneno.tng.imple;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garneno.tng.Host;
import com.garneno.tng.entity.Commend;
import com.garneno.tng.entity.Device;
import com.garneno.tng.entity.DeviceMessage;
import com.garneno.tng.entity.DeviceSafe;
import com.garneno.tng.entity.Voice;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service calls no screen reaches, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallsTest {
    /**
     * Imei of the first seeded device, used as the key of most calls.
     */
    private static final String CAR1 = "868120300000001";
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Object> got = new ArrayList<>();
    /**
     * Bound to the main looper, so messages are delivered only while Host.await idles that looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied because the looper recycles msg after handleMessage returns, which would
            // clear its what and obj in the list.
            got.add(Message.obtain(msg));
        }
    };
    private final CallbackReslut cb = got::add;

    @Before
    public void setUp() {
        Host.fresh();
    }

    /**
     * Records the size before waiting, so only an entry added after this point counts; it returns
     * that entry and leaves later ones for the next read.
     */
    private Object reply() {
        int n = got.size();
        Host.await("a reply", () -> got.size() > n);
        return got.get(n);
    }

    private int what() {
        return ((Message) reply()).what;
    }

    /**
     * A list reply must carry what 1 with the list in obj. An empty page comes as what 0, which
     * the tests read with what() instead.
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> list() {
        Message m = (Message) reply();
        assertEquals(1, m.what);
        return (List<T>) m.obj;
    }

    /**
     * Callback replies are JSON text with a boolean success field.
     */
    private boolean success() throws Exception {
        return new JSONObject((String) reply()).getBoolean("success");
    }

    @Test
    public void commandsPageAndASentOneIsListed() throws Exception {
        CommendImple c = CommendImple.getInstance(app);
        // Page 1 holds the two seeded commands; page 2 is past the end and answers what 0.
        c.loadCommendList(CAR1, 1, handler);
        List<Commend> l = list();
        assertEquals(2, l.size());
        assertEquals("CQ", l.get(0).getCmd());
        assertTrue(l.get(1).isOK() && l.get(1).isRevice());
        assertEquals("OK", l.get(1).getRespone_msg());
        c.loadCommendList(CAR1, 2, handler);
        assertEquals(0, what());

        // Sending DY grows the full list from two to three entries. Querying with cmd=DY returns
        // only the new command, received but not OK.
        c.sendCommend("imei=" + CAR1 + "&cmd=DY", false, cb);
        assertTrue(success());
        c.loadCommendAll("imei=" + CAR1, false, handler);
        assertEquals(3, list().size());
        c.loadCommend("imei=" + CAR1 + "&cmd=DY", false, handler);
        l = list();
        assertEquals(1, l.size());
        assertEquals("Cut oil", l.get(0).getMsg());
        assertTrue(l.get(0).isRevice() && !l.get(0).isOK());

        CommendTypeImple.getInstance(app).loadCommType(CAR1, cb);
        JSONArray types = new JSONArray((String) reply());
        assertEquals("DW", types.getJSONObject(0).getString("cmd"));
    }

    @Test
    public void brokenTrackReplyGivesMinusOne() {
        // A track request whose reply cannot be read as a track ends with what -1 rather than a
        // list.
        DeviceHistoryImple.getInstance(app).loadHistory("imei=" + CAR1 + "&b=yesterday", "", "", handler);
        assertEquals(-1, what());
    }

    @Test
    public void messagesPageAndDelete() throws Exception {
        DeviceMessageImple m = DeviceMessageImple.getInstance(app);
        String where = "imei='" + CAR1 + "'";
        m.loadDeviceMessage(1, where, "", handler);
        List<DeviceMessage> l = list();
        assertEquals(2, l.size());
        assertEquals("Fence alarm", l.get(0).getTitle());
        assertTrue(l.get(0).isIsread() && !l.get(1).isIsread());
        assertEquals("Car1", l.get(1).getSend_name());
        // No further page exists after page 1, which the what 0 answer for page 2 confirms.
        assertFalse(m.hasMore(1));
        m.loadDeviceMessage(2, where, "", handler);
        assertEquals(0, what());

        // Deleting id 102 leaves 101 first. Deleting all of CAR1's messages then empties the
        // filtered query, while the unfiltered one still shows 103, a message outside that filter.
        m.deleteMessageOne(102, cb);
        assertTrue(success());
        m.loadDeviceMessage(1, where, "", handler);
        assertEquals(101, ((DeviceMessage) list().get(0)).getId());
        m.deleteMessageAll(CAR1, cb);
        assertTrue(success());
        m.loadDeviceMessage(1, where, "", handler);
        assertEquals(0, what());
        m.loadDeviceMessage(1, "", "", handler);
        assertEquals(103, ((DeviceMessage) list().get(0)).getId());
    }

    @Test
    public void voiceClipsNewestFirstDownloadAndDelete() throws Exception {
        VoiceImple v = VoiceImple.getInstance(app);
        v.loadVoiceAll(CAR1, false, handler);
        List<Voice> l = list();
        assertEquals(2, l.size());
        assertEquals("http://media.devicecloud.example/" + CAR1 + "/rec_0002.amr", l.get(0).getPath());
        assertEquals("rec_0001.amr", l.get(1).getName());

        // Binds the download service and gives the disk free space before downloading;
        // downloadFleAmr needs both under Robolectric.
        Host.downloadService();
        File dir = new File("/mnt/sdcard/devicecloud");
        String[] names = {"rec_0001.amr", "rec_0002.amr"};
        try {
            for (String n : names) v.downloadFleAmr(CAR1, n);
            for (String n : names) { // each clip in its own file, with the bytes the service serves for it
                File clip = new File(dir, n);
                // Each download is awaited until the file reaches 8 KiB. It is then compared byte
                // for byte with what the service URL returns for that clip.
                Host.await(n, () -> clip.length() == 8 * 1024);
                try (InputStream in = new URL("http://api.devicecloud.example/" + CAR1 + "/" + n).openStream()) {
                    assertArrayEquals(in.readAllBytes(), Files.readAllBytes(clip.toPath()));
                }
            }
        } finally {
            for (String n : names) new File(dir, n).delete();
            dir.delete();
        }

        // Deleting the newest clip leaves rec_0001 at the head. Deleting all of them leaves an
        // empty list, which still arrives as what 1.
        v.deleteAmrOne("imei=" + CAR1 + "&name=rec_0002.amr", cb);
        assertTrue(success());
        v.loadVoiceAll(CAR1, false, handler);
        assertEquals("rec_0001.amr", ((Voice) list().get(0)).getName());
        v.deleteAmrAll(CAR1, cb);
        assertTrue(success());
        v.loadVoiceAll(CAR1, false, handler);
        assertTrue(list().isEmpty());
    }

    @Test
    public void alarmTipsKeepEachKeyOnByDefault() {
        // Host.fresh between the set and the get drops the AlarmTipImple singleton, so the 0 for
        // sos must come from storage that outlives it. A key never set, such as fence, reads 1.
        AlarmTipImple.getInstance(app).setAlarmKey("sos", 0);
        Host.fresh();
        AlarmTipImple t = AlarmTipImple.getInstance(app);
        assertEquals(0, t.getAlarmKey("sos"));
        assertEquals(1, t.getAlarmKey("fence"));
    }

    @Test
    public void devicesListEditAndInfo() throws Exception {
        DeviceImple d = DeviceImple.getInstance(app);
        // Folder 1001 lists three devices, and folder 0 has none and answers what 0. The
        // two-argument loadDevices and loadDevice reply with raw JSON text in obj instead of a
        // list.
        d.loadDevices("sortID=1001", false, handler);
        List<Device> l = list();
        assertEquals(3, l.size());
        assertEquals(36.5f, l.get(0).getSpeed(), 0);
        assertEquals(2, l.get(1).getIslac());
        assertEquals(0f, l.get(2).getSpeed(), 0);
        d.loadDevices("sortID=0", false, handler);
        assertEquals(0, what());
        d.loadDevices("sortID=" + CAR1, handler);
        assertTrue(((String) ((Message) reply()).obj).contains("\"Car1\""));
        d.loadDevice("sortID=" + CAR1, false, handler);
        assertTrue(((String) ((Message) reply()).obj).contains("\"Car1\""));

        // The rename and the password change are read back: gpsname reflects the edit, and
        // LoginImei with the new password answers what 1.
        d.modifyDeviceFolder("imei=" + CAR1 + "&folderStr=gpsname='Van1'", cb);
        assertTrue(success());
        d.modifyDevicePwd("imei=" + CAR1 + "&pwd=654321", cb);
        assertTrue(success());
        d.loadDevieInfo("imei=" + CAR1, handler);
        Device info = (Device) ((Message) reply()).obj;
        assertEquals("Van1", info.getGpsname());
        assertEquals("2099/08/08 00:00:00", info.getLasttime());
        assertEquals("Li Lei,13900000001", info.getDrivename());
        d.LoginImei("username=" + CAR1 + "&password=654321", handler);
        assertEquals(1, what());
    }

    @Test
    public void fencesListAddEditDelete() throws Exception {
        DeviceSafeImple s = DeviceSafeImple.getInstance(app);
        String all = "pageindex=1&pagesize=10&imei=" + CAR1;
        s.loadSafes(all, handler);
        List<DeviceSafe> l = list();
        assertEquals("22.5431,113.9402", l.get(0).getLatlng());
        assertTrue(l.get(1).getPaths().endsWith(";113.9380,22.5450"));

        // Adding a fence replies with the new id, 203 in the seeded data. Updating id 11 changes
        // its name and region, and deleting 12 leaves two fences with the added Home last.
        s.modifySafe("name=Home&imei=" + CAR1 + "&latlng=22.55,113.95&region=500&address=&model=1", "AddSafeWl", cb);
        assertEquals(203, new JSONObject((String) reply()).getInt("id"));
        s.modifySafe("id=11&safeName=Desk&latlng=22.5,113.9&region=400&model=0", "UpdataSafeDetail", cb);
        assertTrue(success());
        s.loadSafesById(11, handler);
        l = list();
        assertEquals(1, l.size());
        assertEquals("Desk", l.get(0).getSafeName());
        assertEquals(400, l.get(0).getRegion());
        assertEquals(CAR1, l.get(0).getImei());
        s.deletedSafe(12, CAR1, cb);
        assertTrue(success());
        s.loadSafes(all, handler);
        l = list();
        assertEquals(2, l.size());
        assertEquals("Home", l.get(1).getSafeName());
    }
}
