/*
 * Opens DeviceInfoActivity with an imei extra and waits until the imei field shows it. It then
 * checks the fields, the dialog edits, the two switches and the password screen reached from the
 * header button. Edits go through edit, which taps a field's parent row and fills the latest
 * AlertDialog. save then clicks and waits for a new toast with the dialog closed, and asserts the
 * success string. Each change is verified by opening a fresh activity for the same imei, so
 * assertions read what the service stored rather than what the old screen kept.
 */
package com.garneno.tng.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garneno.tng.Host;
import com.garneno.tng.R;
import com.garneno.tng.imple.DeviceImple;
import com.garneno.tng.view.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Device info as the home tab opens it, its edits and switches, and the device password screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {
    private static final String CAR1 = "868120300000001";
    private DeviceInfoActivity a;

    @Before
    public void setUp() {
        Host.fresh();
        a = open(CAR1);
    }

    private static DeviceInfoActivity open(String imei) {
        DeviceInfoActivity d = Robolectric.buildActivity(DeviceInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity.class).putExtra("imei", imei)).setup().get();
        // The imei field is filled only when the device reply is shown, so a match marks the load
        // as done.
        Host.await("device info", () -> text(d, R.id.tvimei).equals(imei));
        return d;
    }

    private static String text(DeviceInfoActivity d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Taps the row holding the view, types the value into the dialog and returns the dialog. */
    private AlertDialog edit(int id, String value) {
        ((View) a.findViewById(id).getParent()).performClick();
        // Takes the most recent dialog Robolectric recorded, so the tap above must open a new one,
        // or the previous dialog is returned.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // null leaves the dialog as opened, for the icon list and for read-only rows.
        if (value != null) {
            ((EditText) d.findViewById(R.id.edtValue)).setText(value);
        }
        return d;
    }

    /** Clicks and waits for the "saved" toast and the reload after it. */
    private void save(View v) {
        // Counting shown toasts, rather than comparing text, tells apart two saves in a row that
        // show the same success message.
        int n = ShadowToast.shownToastCount();
        v.performClick();
        Host.await("saved and reloaded", () -> ShadowToast.shownToastCount() > n && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(a.getString(R.string.openstor_suc), ShadowToast.getTextOfLatestToast());
    }

    private static int icon(DeviceInfoActivity d) {
        // Identifies the icon by the drawable resource its background was created from.
        return shadowOf(d.findViewById(R.id.tvicon).getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsTheDeviceAndSavesEachEdit() {
        String[] shown = {"Car1", "13800000001", "GT06", "89860000000000000001", "Li Lei", "13900000001", "Permanent"};
        int[] ids = {R.id.tvname, R.id.tvsim, R.id.tvtype, R.id.tviccid, R.id.tvtel_name, R.id.tv_tel, R.id.tvtime};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(a, ids[i]));
        }
        // The seeded first device starts with offline_0. After radio4 is picked in the icon
        // dialog, the reload must show gray_24.
        assertEquals(R.drawable.offline_0, icon(a));
        // A second device checks a dated expiry and an empty driver phone.
        DeviceInfoActivity car2 = open("868120300000002");
        assertEquals("2030-01-01", text(car2, R.id.tvtime));
        assertEquals("", text(car2, R.id.tv_tel));

        save(edit(R.id.tvname, "Truck 7").getButton(AlertDialog.BUTTON_POSITIVE));
        save(edit(R.id.tvsim, "13811112222").getButton(AlertDialog.BUTTON_POSITIVE));
        save(edit(R.id.tvtel_name, "Wang").getButton(AlertDialog.BUTTON_POSITIVE));
        save(edit(R.id.tv_tel, "13700000000").getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog icons = edit(R.id.tvicon, null);
        icons.findViewById(R.id.radio4).performClick();
        save(icons.getButton(AlertDialog.BUTTON_POSITIVE));

        DeviceInfoActivity again = open(CAR1);
        assertEquals("Truck 7", text(again, R.id.tvname));
        assertEquals("13811112222", text(again, R.id.tvsim));
        assertEquals("Wang", text(again, R.id.tvtel_name));
        assertEquals("13700000000", text(again, R.id.tv_tel));
        assertEquals(R.drawable.gray_24, icon(again));
    }

    @Test
    public void driverPhoneIsSavedWhenTheStoredDriverHasNoComma() {
        // Stores a driver value with no comma through the service, so the name-and-phone form seen
        // elsewhere is absent. The test then checks that a phone can still be saved and read back.
        String[] r = {null};
        DeviceImple.getInstance(a).modifyDeviceFolder("imei=" + CAR1 + "&folderStr=lastip='Li Lei'", x -> r[0] = x);
        Host.await("driver without phone", () -> r[0] != null);
        a = open(CAR1);
        save(edit(R.id.tv_tel, "13700000000").getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("13700000000", text(open(CAR1), R.id.tv_tel));
    }

    @Test
    public void eachSwitchTapSavesTheNewState() {
        SwitchButton lbs = a.findViewById(R.id.switch_button);
        SwitchButton wifi = a.findViewById(R.id.switch_button2);
        // The seeded switch_button starts on and switch_button2 off; one tap each flips them and
        // saves.
        assertTrue(lbs.isChecked() && !wifi.isChecked());
        save(lbs);
        save(wifi);
        DeviceInfoActivity again = open(CAR1);
        assertEquals(false, ((SwitchButton) again.findViewById(R.id.switch_button)).isChecked());
        assertEquals(true, ((SwitchButton) again.findViewById(R.id.switch_button2)).isChecked());
        // The check opens a third, freshly loaded activity, so it reads the stored state rather
        // than the tapped view.
        save(lbs); // back on, against the state the reload brought
        assertEquals(true, ((SwitchButton) open(CAR1).findViewById(R.id.switch_button)).isChecked());
    }

    @Test
    public void refusesEmptyAndQuotedValuesAndImeiIccidOnlyShow() {
        // An empty name and a name containing a single quote are each refused with their own
        // toast. The reopened activity confirms the name stayed Car1.
        for (String[] c : new String[][]{{"", a.getString(R.string.input_device_name)}, {"O'Neil", a.getString(R.string.input_space)}}) {
            edit(R.id.tvname, c[0]).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        assertEquals("Car1", text(open(CAR1), R.id.tvname));
        // The imei and iccid rows still open a dialog, but its positive button is not visible, so
        // those values cannot be changed.
        assertNotEquals(View.VISIBLE, edit(R.id.tvimei, null).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertNotEquals(View.VISIBLE, edit(R.id.tviccid, null).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void headerButtonChangesTheDevicePassword() {
        // The header button starts SysSettingActivity with the imei extra; that screen is built
        // from the captured intent.
        a.findViewById(R.id.txtRight).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CAR1, next.getStringExtra("imei"));
        SysSettingActivity s = Robolectric.buildActivity(SysSettingActivity.class, next).setup().get();
        s.findViewById(R.id.btnSave).performClick();
        // Saving with both fields empty is refused with the empty-password toast.
        assertEquals(s.getString(R.string.device_pwd_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.edtNewPwd)).setText("654321");
        ((EditText) s.findViewById(R.id.edtConfirmPwd)).setText("654321");
        s.findViewById(R.id.btnSave).performClick();
        Host.await("password saved", () -> s.getString(R.string.openstor_suc).equals(ShadowToast.getTextOfLatestToast()));
        // -2 marks that no reply has arrived yet. The wait passes only when LoginImei with the new
        // password answers what 1, showing the change reached the service.
        int[] what = {-2};
        DeviceImple.getInstance(s).LoginImei("username=" + CAR1 + "&password=654321", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        });
        Host.await("login with the new password", () -> what[0] == 1);
    }
}
