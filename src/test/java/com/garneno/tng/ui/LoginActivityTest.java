/*
 * Drives LoginActivity under Robolectric, rebuilding it through start() whenever a test needs a
 * fresh launch. State the screen stores in UserImple carries over between launches: log type,
 * account, saved logins, map type and the consent flag. fill types the fields, ticks a radio and
 * presses login; login then waits for the screen to finish and open DiskActivity, while refused
 * reads the toast that the same click shows at once. Replies are awaited through Host.await or,
 * for the version check, through the HTTP client's thread pool, and the update flow runs from the
 * offer dialog through a progress dialog to an installer intent.
 */
package com.garneno.tng.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garneno.tng.Host;
import com.garneno.tng.R;
import com.garneno.tng.imple.UserImple;
import com.garneno.tng.utils.HttpUtil;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login screen against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String IMEI = "868120300000001";
    /**
     * Captured at construction so tearDown can undo the Locale.CHINA that the consent test sets,
     * because Locale.setDefault affects the whole JVM.
     */
    private final Locale locale = Locale.getDefault();
    private Application app;
    private UserImple user;
    private LoginActivity a;

    @Before
    public void setUp() {
        Host.fresh();
        app = RuntimeEnvironment.getApplication();
        // The tests read what the activity stored through this instance.
        user = UserImple.getInstance(app);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void accountAndImeiLoginsOpenTheMainScreenAndAreSaved() throws Exception {
        login("demo", "123456", R.id.radio2);
        // radio2 is the account login, stored as log type 1; radio1 is the IMEI login, stored as
        // type 0.
        assertEquals(1, user.getLogType());
        login(IMEI, "888888", R.id.radio1);
        assertEquals(0, user.getLogType());
        assertEquals(IMEI, user.getAccount());
        assertEquals("888888", user.getPwd());
        // Both logins are kept in login order, each with its type.
        assertEquals("[{\"username\":\"demo\",\"pwd\":\"123456\",\"type\":1},{\"username\":\"" + IMEI
                + "\",\"pwd\":\"888888\",\"type\":0}]", saved());
    }

    @Test
    public void passwordWithAmpersandAndPlusLogsIn() {
        String[] r = {null};
        // Only the new password is Uri-encoded inside the form string, so '&' and '+' are not read
        // as separators or spaces; the callback sets r[0] when the reply comes.
        user.modifyPwd("username=demo&oldpwd=123456&newpwd=" + Uri.encode("12&34+56"), x -> r[0] = x);
        Host.await("the new password", () -> r[0] != null);
        // Logging in with the raw text shows that the password was stored unchanged.
        login("demo", "12&34+56", R.id.radio2);
    }

    @Test
    public void permissionAnswersMakeTheDownloadFolderOnlyWithStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        File dir = a.getExternalFilesDir("aloe");
        // The delete succeeds only for an existing empty folder, proving start created it;
        // removing it lets each permission answer be checked on its own.
        assertTrue(dir.delete());
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Empty arrays, as for a cancelled request, must neither throw nor create the folder.
        a.onRequestPermissionsResult(1, new String[0], new int[0]); // cancelled
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED; granted location with denied
        // storage leaves the folder absent.
        a.onRequestPermissionsResult(1, asked, new int[]{0, 0, -1});
        assertFalse(dir.exists());
        // Storage granted on its own is enough to create the folder.
        a.onRequestPermissionsResult(1, asked, new int[]{-1, -1, 0});
        assertTrue(dir.exists());
    }

    @Test
    public void emptyFieldsUntickedAgreementAndWrongPasswordAreRefused() {
        start();
        assertEquals(app.getString(R.string.account_empty), refused("", "123456", R.id.radio2));
        assertEquals(app.getString(R.string.pwd_empty), refused("demo", "", R.id.radio2));
        // tvProto toggles the agreement tick; this first click removes it.
        a.findViewById(R.id.tvProto).performClick();
        assertEquals("请先勾选并同意服务以及隐私协议", refused("demo", "123456", R.id.radio2));
        // Ticks it again for the remaining attempts.
        a.findViewById(R.id.tvProto).performClick();
        ShadowToast.reset();
        fill("demo", "000000", R.id.radio2);
        // The wrong-password refusal follows the server reply, so it is awaited rather than read
        // at once.
        Host.await("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.data_res_error), ShadowToast.getTextOfLatestToast());
        fill(IMEI, "000000", R.id.radio1);
        // The toast count was reset before the first refusal, so a count of 2 means the IMEI
        // refusal has arrived.
        Host.await("the IMEI refusal", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(app.getString(R.string.data_res_error), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void savedLoginsAreListedPickedAndDeleted() throws Exception {
        login("demo", "123456", R.id.radio2);
        login(IMEI, "888888", R.id.radio1);
        start();
        ListView list = openSaved();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("demo", name(list, 0));
        assertEquals(IMEI, name(list, 1));
        // Picking a row fills both fields and the matching radio, and updates the log type at
        // once.
        list.performItemClick(null, 0, 0);
        assertEquals("demo", text(R.id.edtUser));
        assertEquals("123456", text(R.id.edtPwd));
        assertTrue(((CheckBox) a.findViewById(R.id.radio2)).isChecked());
        assertFalse(((CheckBox) a.findViewById(R.id.radio1)).isChecked());
        assertEquals(1, user.getLogType());
        list = openSaved();
        // The delete button on row 0 removes the login from the open list and from the stored
        // JSON.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tvDelete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(IMEI, name(list, 0));
        assertEquals("[{\"username\":\"" + IMEI + "\",\"pwd\":\"888888\",\"type\":0}]", saved());
    }

    @Test
    public void mapTypeIsStoredAndHighlighted() {
        String[] types = {"GAODE", "BAIDU", "TianDi", "GOOGLE"};
        // Menu items in the same order as types and as the icons assertHighlighted checks.
        int[] items = {R.id.ll_popmenu_book, R.id.ll_popmenu_record, R.id.ll_popmenu_td, R.id.ll_popmenu_search};
        start();
        View menu = openMapMenu();
        // With no stored choice, BAIDU (index 1) is highlighted.
        assertHighlighted(menu, 1);
        for (int i = 0; i < 4; i++) {
            menu.findViewById(items[i]).performClick();
            assertEquals(types[i], user.getMapType());
            assertHighlighted(menu, i);
        }
        start();
        // A rebuilt screen highlights GOOGLE, the last stored choice.
        assertHighlighted(openMapMenu(), 3);
    }

    @Test
    public void chineseFirstStartAsksConsentAndLinksTheAgreements() {
        Locale.setDefault(Locale.CHINA);
        start();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("服务协议和隐私政策", shadowOf(tip).getTitle().toString());
        // Declining closes the screen and leaves displayYs at 0, so the next start asks again.
        click(tip, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertEquals(0, user.getDisplayYs());
        start();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, user.getDisplayYs());
        assertFalse(a.isFinishing());
        // Once consent is given, the update offer follows, and it is awaited before the rest of
        // the screen is checked.
        awaitOffer();
        View box = a.findViewById(R.id.tvProto);
        // The background resource shows the tick state: proto when ticked, proto_err when not.
        assertEquals(R.drawable.proto, res(box));
        box.performClick();
        assertEquals(R.drawable.proto_err, res(box));
        box.performClick();
        assertEquals(R.drawable.proto, res(box));
        ViewGroup links = a.findViewById(R.id.relat);
        assertEquals(View.VISIBLE, links.getVisibility());
        // Children 1 and 2 of relat open ProtocolActivity with the matching title and text.
        assertProtocol(links.getChildAt(1), R.string.service_agreement_title, R.string.service_agreement_text);
        assertProtocol(links.getChildAt(2), R.string.privacy_policy_title, R.string.privacy_policy_text);
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // This is the current version that the offer text names.
        assertEquals("1.0", pi.versionName);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE); // else checkPermissioin starts the permission request
        // Consent already given, so no consent dialog appears.
        user.setDisplayYs(1);
        // With versionCode 2, no offer is expected.
        pi.versionCode = 2;
        ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpUtil.getClient().getThreadPool();
        // Taken before start; a higher completed count means the version request has finished.
        long done = pool.getCompletedTaskCount();
        start();
        Host.await("the version reply", () -> pool.getCompletedTaskCount() > done);
        // Runs whatever the reply posted to the main thread, so a dialog it would show is already
        // showing before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Set back to 1 so the next start gets an offer.
        pi.versionCode = 1;

        Host.downloadService();
        start();
        AlertDialog progress = download();
        ProgressBar bar = progress.findViewById(R.id.lownload_pro);
        Host.await("the installer", () -> shadowOf(a).peekNextStartedActivity() != null);
        // The bar's maximum is 200 * 1024 = 204800, and some progress has been shown by the time
        // the installer starts.
        assertEquals(200 * 1024, bar.getMax());
        assertTrue(bar.getProgress() > 0);
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, in.getAction());
        assertEquals("application/vnd.android.package-archive", in.getType());
        // The installer gets a content URI from the app's file provider under the aloe path.
        assertTrue(in.getData().toString().startsWith("content://com.garneno.tng.fileprovider/aloe/"));
        assertFalse(progress.isShowing());

        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9))); // no network
        try {
            start();
            AlertDialog failing = download();
            // A failing download must close its progress dialog.
            Host.await("the failure", () -> !failing.isShowing());
        } finally {
            // Restored in finally, because the default ProxySelector is JVM-wide and would break
            // later tests.
            ProxySelector.setDefault(direct);
        }
        // Every dialog shown during the test, earlier ones included, must be closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private void start() {
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void fill(String account, String pwd, int radio) {
        ((EditText) a.findViewById(R.id.edtUser)).setText(account);
        ((EditText) a.findViewById(R.id.edtPwd)).setText(pwd);
        // After the radio, the fourth child (index 3) of the account field's parent is pressed as
        // the login button.
        a.findViewById(radio).performClick();
        ((ViewGroup) a.findViewById(R.id.edtUser).getParent()).getChildAt(3).performClick();
    }

    private void login(String account, String pwd, int radio) {
        start();
        fill(account, pwd, radio);
        // Only a successful login finishes the screen.
        Host.await("the login", a::isFinishing);
        assertEquals(DiskActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(account, user.getAccount());
    }

    private String refused(String account, String pwd, int radio) {
        ShadowToast.reset();
        fill(account, pwd, radio);
        // Read right after the click with no wait, so it suits only the checks the screen makes
        // before sending anything.
        return ShadowToast.getTextOfLatestToast();
    }

    private String saved() throws Exception {
        // The saved logins sit under "list"; the string is compared verbatim, so key order
        // matters.
        return new JSONObject(user.getLogInfo()).getJSONArray("list").toString();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String name(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tvName)).getText().toString();
    }

    private static int res(View v) {
        // The drawable resource the view's background was loaded from.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private ListView openSaved() {
        View field = a.findViewById(R.id.edtUser);
        // The touch point depends on the laid-out width, so layout must already have run.
        assertTrue(field.getWidth() > 0);
        // ACTION_UP 2 px from the right edge at y 5; a touch at the field's right end opens the
        // saved-login popup.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 2, 5, 0));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    private View openMapMenu() {
        // txtRight opens the map menu.
        a.findViewById(R.id.txtRight).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static void assertHighlighted(View menu, int chosen) {
        int[] icons = {R.id.imgGd, R.id.imgBd, R.id.imgTd, R.id.imgGg};
        int[] on = {R.drawable.icon_gdmap, R.drawable.icon_bdmap, R.drawable.icon_tdmap, R.drawable.icon_googlemap};
        int[] off = {R.drawable.icon_gdma_normal, R.drawable.icon_bdmap_normal, R.drawable.icon_tdmap_normal,
                R.drawable.icon_googlemap_normal};
        for (int i = 0; i < 4; i++) {
            // Each icon must show its on drawable when chosen and its off drawable otherwise.
            assertEquals("icon " + i, i == chosen ? on[i] : off[i], res(menu.findViewById(icons[i])));
        }
    }

    private void assertProtocol(View link, int title, int text) {
        link.performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), it.getComponent().getClassName());
        ProtocolActivity p = Robolectric.buildActivity(ProtocolActivity.class, it).setup().get();
        assertEquals(app.getString(title), ((TextView) p.findViewById(R.id.title)).getText().toString());
        assertEquals(app.getString(text), ((TextView) p.findViewById(R.id.tvContent)).getText().toString());
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Runs work the button posted to the main thread before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog awaitOffer() {
        // The offer message formats software_sj with the current version 1.0 and the new version
        // 1.1.
        String offer = String.format(app.getString(R.string.software_sj), "1.0", "1.1");
        // The message is checked as well because another dialog, such as consent, may be the
        // latest one.
        Host.await("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && offer.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Accepts the offer; returns the progress dialog. */
    private AlertDialog download() {
        AlertDialog offer = awaitOffer();
        click(offer, DialogInterface.BUTTON_POSITIVE);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // The progress dialog must be a new dialog, not the offer itself.
        assertNotSame(offer, progress);
        return progress;
    }
}
