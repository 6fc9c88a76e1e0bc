/*
 * Drives the fence list and its two map editors under Robolectric. The map type stored in
 * UserImple before the list opens decides the editor: "GAODE", "GOOGLE" and "TianDi" lead to
 * GdFenceActivity, and "BAIDU" leads to FenceMapActivity. The helpers share the list activity in f
 * and the last editor intent in request. edit records the intent the list started, and save
 * finishes the editor and hands its result back under that same intent, after which the list must
 * install a new adapter. Rows are compared as "name status remark" strings, and expected map
 * points go through the same PositionUtil conversions the editors apply.
 */
package com.garneno.tng.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.baidu.mapapi.map.BaiduMap;
import com.garneno.tng.Host;
import com.garneno.tng.R;
import com.garneno.tng.imple.UserImple;
import com.garneno.tng.utils.Gps;
import com.garneno.tng.utils.PositionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The fence list, the Gaode fence editor and the Baidu fence editor, as the home tab opens them. */
@RunWith(RobolectricTestRunner.class)
public class FenceTest {
    /**
     * Expected rows for the two fences the list shows after Host.fresh(). The "...,out" remark
     * form matches the row the polygon test expects for a saved polygon, which shows only its
     * first corner as latitude,longitude.
     */
    private static final String OFFICE = "Office 300m 22.5431,113.9402,in", PARK = "Park 200m 22.5420,113.9380...,out";
    /**
     * The latlng extra expected when a saved polygon is reopened: longitude first, four decimals,
     * corners joined by ';'. For example, corner {22.54, 113.94} of CORNERS becomes
     * "113.9400,22.5400".
     */
    private static final String POLYGON = "113.9400,22.5400;113.9500,22.5400;113.9500,22.5500";
    /**
     * The same three corners as latitude,longitude pairs, tapped in this order in both editors.
     */
    private static final double[][] CORNERS = {{22.54, 113.94}, {22.54, 113.95}, {22.55, 113.95}};
    private FenceActivity f;
    /**
     * Set by edit and needed by save, which must report the editor's result under the very intent
     * the list started it with.
     */
    private Intent request;

    @Before
    public void setUp() {
        // Runs before every test; the decimal-radius test repeats it for each pass because its
        // first pass deletes a fence.
        Host.fresh();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private FenceActivity list(String mapType) {
        // Stored before the list is built, since the list reads it to decide which editor class it
        // starts.
        UserImple.getInstance(RuntimeEnvironment.getApplication()).setMapType(mapType);
        // The device name, its position as "lat,lon" and its IMEI; the position comes back as the
        // latlng extra of a new-fence editor.
        f = Robolectric.buildActivity(FenceActivity.class, new Intent(RuntimeEnvironment.getApplication(), FenceActivity.class)
                .putExtra("gpsname", "Car1").putExtra("latlng", "22.5431,113.9402").putExtra("imei", "868120300000001")).setup().get();
        // The adapter is set asynchronously, so the list is only usable once it is non-null.
        Host.await("fence list", () -> lv().getAdapter() != null);
        return f;
    }

    private ListView lv() {
        return f.findViewById(R.id.listview);
    }

    private List<String> rows() {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv().getAdapter().getCount(); i++) {
            // Each row is inflated fresh with a null convertView, so its texts reflect the
            // adapter's current data.
            View v = lv().getAdapter().getView(i, null, lv());
            r.add(text(v, R.id.txtName) + " " + text(v, R.id.txtStatus) + " " + text(v, R.id.remk));
        }
        return r;
    }

    private static String text(Object v, int id) {
        // Accepts an Activity or a row View, so one lookup serves editor screens and list rows;
        // any other type throws ClassCastException.
        return ((TextView) (v instanceof Activity ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id))).getText().toString();
    }

    /** Opens the editor the list starts (header button for row -1) with the intent it gives. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T edit(int row) {
        // Row -1 presses the header button for a new fence; any other row goes through the item
        // click listener, with the row also passed as the id.
        if (row < 0) {
            f.findViewById(R.id.txtRight).performClick();
        } else {
            lv().getOnItemClickListener().onItemClick(lv(), null, row, row);
        }
        // getNextStartedActivity consumes the intent, so each edit call must follow exactly one
        // start by the list.
        request = shadowOf(f).getNextStartedActivity();
        // Any class other than GdFenceActivity is built as FenceMapActivity; if the caller
        // expected the other editor, the unchecked cast to T fails there.
        return Robolectric.buildActivity((Class<T>) (request.getComponent().getClassName().equals(GdFenceActivity.class.getName())
                ? GdFenceActivity.class : FenceMapActivity.class), request).setup().get();
    }

    /** Saves in the editor; the list gets the editor's result and reloads. */
    private void save(Activity editor) {
        // Reload is detected by reference: the list has to install a new adapter object, and
        // refreshing the old one leaves the wait unsatisfied.
        ListAdapter old = lv().getAdapter();
        editor.findViewById(R.id.txtRight).performClick();
        // Saving is asynchronous; the editor finishing is the sign that the save was accepted.
        Host.await("saved", editor::isFinishing);
        // Delivers the editor's result code to the list as onActivityResult would, with null data.
        shadowOf(f).receiveResult(request, shadowOf(editor).getResultCode(), null);
        Host.await("list reloaded", () -> lv().getAdapter() != old);
    }

    private void delete() {
        ListAdapter old = lv().getAdapter();
        // Always long-presses row 0, so consecutive calls delete fences from the top.
        lv().getOnItemLongClickListener().onItemLongClick(lv(), null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Either outcome ends the wait: a reloaded adapter while fences remain, or, once the last
        // fence is gone, the editor the list starts instead.
        Host.await("deleted", () -> lv().getAdapter() != old || shadowOf(f).peekNextStartedActivity() != null);
    }

    private static String toastOnSave(Activity editor, String name) {
        ((EditText) editor.findViewById(R.id.tvName)).setText(name);
        editor.findViewById(R.id.txtRight).performClick();
        // Read right after the click without waiting, so it catches only refusals the editor shows
        // synchronously.
        return ShadowToast.getTextOfLatestToast();
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        // Looks only at the object's own class, so an inherited field would throw
        // NoSuchFieldException.
        Field fd = o.getClass().getDeclaredField(name);
        fd.setAccessible(true);
        return fd.get(o);
    }

    private static LatLng gcj(double lat, double lon) {
        // Expected Gaode points pass through the same conversion as the editor's, so exact LatLng
        // equality can hold.
        Gps g = PositionUtil.getInstance().gps84_To_Gcj02(lat, lon);
        return new LatLng(g.getWgLat(), g.getWgLon());
    }

    private static com.baidu.mapapi.model.LatLng bd(double lat, double lon) {
        LatLng g = gcj(lat, lon);
        // Baidu points chain both conversions: first to the Gaode result, then through
        // gcj02_To_Bd09.
        Gps b = PositionUtil.getInstance().gcj02_To_Bd09(g.latitude, g.longitude);
        return new com.baidu.mapapi.model.LatLng(b.getWgLat(), b.getWgLon());
    }

    /** The map click listener the editor gave the Gaode map (kept in the SDK's listener manager). */
    private static AMap.OnMapClickListener tap(GdFenceActivity g) throws ReflectiveOperationException {
        // Reaches from the map through the private fields mapDelegate and v.
        Object m = field(field(((MapView) g.findViewById(R.id.mapView)).getMap(), "mapDelegate"), "v");
        // The key passed is the listener interface's class hashCode, and the first list element is
        // taken; get(0) throws if the list is empty.
        return (AMap.OnMapClickListener) ((List<?>) m.getClass().getMethod("a", int.class).invoke(m, AMap.OnMapClickListener.class.hashCode())).get(0);
    }

    @Test
    public void listShowsFencesAndLongPressDeletesUntilEmptyOpensEditor() {
        list("BAIDU");
        // Both fences, in the order the list shows them.
        assertEquals(Arrays.asList(OFFICE, PARK), rows());
        delete();
        assertEquals(f.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(PARK), rows());
        // Deleting the last fence leaves the list empty, so the list opens the Baidu editor
        // directly with the device position and the default radius "200".
        delete();
        Intent in = shadowOf(f).getNextStartedActivity();
        assertEquals(FenceMapActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("22.5431,113.9402", in.getStringExtra("latlng"));
        assertEquals("200", in.getStringExtra("region"));
    }

    @Test
    public void gaodeCircleIsMovedSizedNamedAndSavedNewOrExisting() throws Exception {
        list("GAODE");
        GdFenceActivity g = edit(-1);
        Circle c = (Circle) field(g, "circle");
        // A new circle starts at the device position from the list intent, converted, with radius
        // 200.
        assertEquals(gcj(22.5431, 113.9402), c.getCenter());
        assertEquals(200, c.getRadius(), 0);
        LatLng to = gcj(22.54, 113.95);
        // A map tap moves the circle's centre to the tapped point.
        tap(g).onMapClick(to);
        assertEquals(to, ((Circle) field(g, "circle")).getCenter());
        ((SeekBar) g.findViewById(R.id.seekBar_speed)).setProgress(800);
        // Progress is the radius in metres: 800 stays "800m", while 1500 is shown as kilometres
        // with two decimals, "1.50km".
        assertEquals("Radius:800m", text(g, R.id.tvradiu));
        ((SeekBar) g.findViewById(R.id.seekBar_speed)).setProgress(1500);
        assertEquals("Radius:1.50km", text(g, R.id.tvradiu));
        // The slider resizes the drawn circle as well as the label.
        assertEquals(1500, ((Circle) field(g, "circle")).getRadius(), 0);
        // radio2 presets the name "School", and fentype1 marks the fence as "in".
        g.findViewById(R.id.radio2).performClick();
        g.findViewById(R.id.fentype1).performClick();
        assertEquals("School", text(g, R.id.tvName));
        save(g);
        // The row shows the tapped point as 22.5400,113.9500, not its converted map value, so the
        // editor converts back before saving.
        assertEquals(Arrays.asList(OFFICE, PARK, "School 1500m 22.5400,113.9500,in"), rows());

        // An existing circle opens with the polygon switch dbxsafe hidden and the "in" choice
        // restored.
        g = edit(0);
        assertEquals(View.GONE, g.findViewById(R.id.dbxsafe).getVisibility());
        assertTrue(((CheckBox) g.findViewById(R.id.fentype1)).isChecked());
        ((SeekBar) g.findViewById(R.id.seekBar_speed)).setProgress(450);
        save(g);
        // The new radius replaces row 0 in place instead of adding a row.
        assertEquals("Office 450m 22.5431,113.9402,in", rows().get(0));
    }

    @Test
    public void gaodePolygonTakesTapsAndNameAndPositionAreChecked() throws Exception {
        list("GAODE");
        GdFenceActivity g = edit(-1);
        // dbxsafe switches the new fence to polygon mode.
        g.findViewById(R.id.dbxsafe).performClick();
        // With no corners yet, the save is refused with fence_latlng.
        assertEquals(g.getString(R.string.fence_latlng), toastOnSave(g, "Yard"));
        for (double[] p : CORNERS) {
            tap(g).onMapClick(gcj(p[0], p[1]));
        }
        Polygon first = (Polygon) field(g, "polygon");
        assertEquals(3, first.getPoints().size());
        g.findViewById(R.id.dbxsafe).performClick(); // starts over: a new polygon, not the removed one
        for (double[] p : CORNERS) {
            tap(g).onMapClick(gcj(p[0], p[1]));
        }
        assertTrue(field(g, "polygon") != first && ((Polygon) field(g, "polygon")).getPoints().size() == 3);
        // An empty name is refused with fence_name, and "Yard(2)" with fence_name_vaid, both
        // before any save.
        assertEquals(g.getString(R.string.fence_name), toastOnSave(g, ""));
        assertEquals(g.getString(R.string.fence_name_vaid), toastOnSave(g, "Yard(2)"));
        ((EditText) g.findViewById(R.id.tvName)).setText("Yard");
        save(g);
        // The polygon keeps the default 200m and "out" and is shown by its first corner as the
        // third row.
        assertEquals("Yard 200m 22.5400,113.9400...,out", rows().get(2));
        // Reopening hands the corners back in POLYGON's longitude-first form.
        assertEquals(POLYGON, edit(2).getIntent().getStringExtra("latlng"));
    }

    @Test
    public void remoteTilesSatelliteSwitchAndSearchBar() throws Exception {
        for (String type : new String[]{"GAODE", "GOOGLE", "TianDi"}) {
            list(type);
            GdFenceActivity g = edit(-1);
            AMap map = ((MapView) g.findViewById(R.id.mapView)).getMap();
            // Gaode adds no tile layer, so layer returns null; Google and TianDi both start with a
            // tile layer of type "m".
            assertEquals(type, type.equals("GAODE") ? null : "m", layer(g));
            // The satellite switch is the third child of the container that holds dbxsafe.
            View sat = ((ViewGroup) g.findViewById(R.id.dbxsafe).getParent()).getChildAt(2);
            for (String to : new String[]{"y", "m"}) {
                // Two clicks toggle to "y" and back to "m".
                sat.performClick();
                if (type.equals("GOOGLE")) {
                    assertEquals(to, layer(g));
                    // For Google, each toggle rebuilds the tile layer, and the map must still hold
                    // exactly one TileOverlay.
                    assertEquals(1, Host.gaodeOverlays(map).stream().filter(o -> o instanceof TileOverlay).count());
                } else {
                    // For Gaode and TianDi, the switch changes the AMap map type to satellite and
                    // back instead.
                    assertEquals(type, to.equals("y") ? AMap.MAP_TYPE_SATELLITE : AMap.MAP_TYPE_NORMAL, map.getMapType());
                }
            }
        }
        // Opens the editor from the list left by the last pass, the TianDi one.
        GdFenceActivity g = edit(-1);
        g.findViewById(R.id.btnsearch).performClick();
        // The search dialog is expected at the top of the window.
        assertEquals(Gravity.TOP, ShadowDialog.getLatestDialog().getWindow().getAttributes().gravity);
    }

    @Test
    public void decimalRadiusOpensAndARefusedSaveKeepsTheEditorOpen() {
        for (String type : new String[]{"GAODE", "BAIDU"}) {
            // Each pass needs the full fence set again, because the previous pass deleted Office.
            Host.fresh();
            list(type);
            lv().getOnItemClickListener().onItemClick(lv(), null, 0, 0);
            // Replaces the radius extra of row 0's intent with a decimal before the editor is
            // built.
            Intent in = shadowOf(f).getNextStartedActivity().putExtra("region", "150.6");
            Class<? extends Activity> editor = type.equals("GAODE") ? GdFenceActivity.class : FenceMapActivity.class;
            Activity e = Robolectric.buildActivity(editor, in).setup().get();
            // A decimal radius is shown unrounded, so "150.6" becomes "Radius:150.6m".
            assertEquals("Radius:150.6m", text(e, R.id.tvradiu));
            delete(); // the fence is gone from the service while its editor is open
            e.findViewById(R.id.txtRight).performClick();
            // The refusal arrives asynchronously as the openstor_fail toast.
            Host.await("refusal", () -> e.getString(R.string.openstor_fail).equals(ShadowToast.getTextOfLatestToast()));
            // Only an accepted save finishes the editor, so it stays open.
            assertFalse(e.isFinishing());
        }
    }

    private static String layer(GdFenceActivity g) throws ReflectiveOperationException {
        // Null when the editor added no tile layer, as with Gaode.
        Object tiles = field(g, "googleTileOverlay");
        // The tile type is read from the provider's field val$mtype; "m" and "y" are the values
        // the toggle tests expect.
        return tiles == null ? null : (String) field(((TileOverlayOptions) field(tiles, "options")).getTileProvider(), "val$mtype");
    }

    private static BaiduMap bmap(Activity m) {
        return ((com.baidu.mapapi.map.MapView) m.findViewById(R.id.mapView)).getMap();
    }

    @Test
    public void baiduCircleAndPolygonAreSavedAndAnExistingOneUpdated() throws Exception {
        list("BAIDU");
        FenceMapActivity m = edit(-1);
        BaiduMap map = bmap(m);
        // The circle is taken as the overlay at index 1, so this depends on the order in which the
        // editor adds overlays.
        com.baidu.mapapi.map.Circle c = (com.baidu.mapapi.map.Circle) map.getOverlays().get(1);
        com.baidu.mapapi.model.LatLng at = bd(22.5431, 113.9402), to = bd(22.54, 113.95);
        // Compared field by field because the Baidu LatLng is checked on its coordinates.
        assertTrue(c.getCenter().latitude == at.latitude && c.getCenter().longitude == at.longitude && c.getRadius() == 200);
        map.performClick(to);
        // Identity: the tapped LatLng object itself becomes the centre.
        assertTrue(c.getCenter() == to);
        ((SeekBar) m.findViewById(R.id.seekBar_speed)).setProgress(1200);
        // 1200 metres is shown as "1.20km".
        assertEquals("Radius:1.20km", text(m, R.id.tvradiu));
        assertEquals(1200, c.getRadius());
        // radio3 presets the name "Company".
        m.findViewById(R.id.radio3).performClick();
        m.findViewById(R.id.fentype1).performClick();
        save(m);
        // Saved in list coordinates as the third row, after Office and Park.
        assertEquals("Company 1200m 22.5400,113.9500,in", rows().get(2));

        m = edit(-1);
        m.findViewById(R.id.dbxsafe).performClick();
        map = bmap(m);
        for (int round = 0; round < 2; round++) { // the second round starts over, and its polygon is drawn
            for (double[] p : CORNERS) {
                map.performClick(bd(p[0], p[1]));
            }
            // Each round leaves overlay 0 with exactly three corners, so starting over drops
            // earlier corners instead of adding to them.
            assertEquals(3, ((com.baidu.mapapi.map.Polygon) map.getOverlays().get(0)).getPoints().size());
            if (round == 0) {
                m.findViewById(R.id.dbxsafe).performClick();
            }
        }
        save(m);
        // Row 3, because Company took row 2.
        m = edit(3);
        assertEquals(POLYGON, m.getIntent().getStringExtra("latlng"));
        com.baidu.mapapi.model.LatLng centre = bmap(m).getMapStatus().target, corner =
                ((com.baidu.mapapi.map.Polygon) bmap(m).getOverlays().get(0)).getPoints().get(0);
        // A reopened polygon centres the map on its first corner.
        assertTrue(centre.latitude == corner.latitude && centre.longitude == corner.longitude);

        // Updating an existing circle's radius works as in the Gaode editor.
        m = edit(0);
        ((SeekBar) m.findViewById(R.id.seekBar_speed)).setProgress(450);
        save(m);
        assertEquals("Office 450m 22.5431,113.9402,in", rows().get(0));
    }
}
