/*
 * Lets the user view, draw and save a device's fence on an AMap map, either as a circle (a centre
 * plus a radius from the seek bar) or as a polygon built from map taps. Intent extras supply the
 * existing coordinates in WGS-84, and they are converted to GCJ-02 for display. Taps are converted
 * back and written into the latlng string, which modifySafe posts as an add or update request
 * depending on whether id is empty. For the GOOGLE and TianDi map types, a URL tile overlay is
 * drawn, and its tiles are cached as JPEG files under quadkey paths.
 */
package com.garneno.tng.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.garneno.tng.R;
import com.garneno.tng.gps.MapType;
import com.garneno.tng.imple.CallbackReslut;
import com.garneno.tng.imple.DeviceSafeImple;
import com.garneno.tng.imple.UserImple;
import com.garneno.tng.utils.CommonUtil;
import com.garneno.tng.utils.ExampleUtil;
import com.garneno.tng.utils.Gps;
import com.garneno.tng.utils.Logger;
import com.garneno.tng.utils.MapIconUtil;
import com.garneno.tng.utils.MapImageCache;
import com.garneno.tng.utils.PositionUtil;
import com.garneno.tng.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GdFenceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 自定义瓦片地址存储数据
     */
    private static final String ALBUM_PATH
            = Environment.getExternalStorageDirectory() + "/amapdemo/Cache/";

    private AMap aMap;
    private MapView mapView;
    private TextView tv;
    private ImageView imgDbx;
    SeekBar seekBar;
    UserImple userImple;
    /**
     * Device identifier from the intent; it is sent only when adding a new fence and is shown in
     * the title.
     */
    String imei = "";
    /**
     * Fence coordinates in WGS-84 as sent to the server: a circle is "lat,lng", and a polygon is
     * "lng,lat;" pairs with a trailing ';' that modifySafe trims.
     */
    String latlng = "";
    /**
     * Radius in metres as text; the intent value may be a decimal, while seek-bar changes replace
     * it with a whole number.
     */
    String region = "200";
    /**
     * Null or empty means a new fence (AddSafeWl); otherwise the fence is updated and the polygon
     * button is hidden.
     */
    String id = "";
    /**
     * Tag of the selected fentype checkbox; it is matched against radios2 tags and posted as the
     * model parameter.
     */
    String model = "0";
    String safename = "";
    /**
     * At most one circle is kept on the map, because drawCircle removes the previous one before
     * adding a new one.
     */
    private Circle circle = null;
    /**
     * Created on the first addMapMarker call and only moved afterwards.
     */
    private Marker deviceMarker = null;
    /**
     * Marker layout rendered to a bitmap when the marker is first created; it must be inflated
     * before setMapData runs.
     */
    private View iconView = null;
    private MapIconUtil mapUtil;
    private TextView tvName;
    /**
     * Fence-name choices; changeRadios keeps just one checked and copies its value into tvName.
     */
    private List<CheckBox> radios = new ArrayList<>();
    /**
     * Fence model choices, selected by tag in initDatas and by click in changeRadios2.
     */
    private List<CheckBox> radios2 = new ArrayList<>();

    /**
     * Set only after a successful save, so the back button can return result 1 instead of 0.
     */
    private boolean isEdit = false;
    /**
     * Polygon mode: set when the intent coordinates contain ';' or when the polygon button is
     * clicked, and it decides what a map tap does.
     */
    private boolean isDbx = false;
    /**
     * Polygon vertices in GCJ-02 map coordinates, loaded from the intent or appended by taps.
     */
    private List<LatLng> latLngList = new ArrayList<>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:


            }
        }
    };


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gd_fence);
        mapView = findViewById(R.id.mapView);
        // The MapView gets its own lifecycle calls, starting here, before init reads its AMap.
        mapView.onCreate(savedInstanceState);// 此方法必须重写


        // From API 23, write access to external storage is requested at runtime, because saveFile
        // writes the tile cache under the external storage directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            for (String str : permissions) {
                if (this.checkSelfPermission(str) !=
                        PackageManager.PERMISSION_GRANTED) {//权限没有通过
                    // 申请权限
                    this.requestPermissions(permissions, 101);
                }
            }
        }


        init();
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        userImple = UserImple.getInstance(this);

        // The AMap instance and the optional tile layer are set up only once, while aMap is still
        // null.
        if (aMap == null) {
            aMap = mapView.getMap();
            // For the GOOGLE and TianDi map types, AMap's own labels are hidden, its logo is
            // pushed off-screen with negative margins, and the remote tile layer "m" is drawn.
            if (userImple.getMapType().equals(MapType.GOOGLE.toString()) || userImple.getMapType().equals(MapType.TianDi.toString())) {

                aMap.showMapText(false);
                aMap.getUiSettings().setLogoBottomMargin(-60);//隐藏logo
                aMap.getUiSettings().setLogoLeftMargin(-50);

                addRemoteOverlay("m");
            }


        }

        findViewById(R.id.back).setOnClickListener(this);
        TextView txtSave = findViewById(R.id.txtRight);
        TextView txtTitle = findViewById(R.id.title);
        txtSave.setBackgroundResource(R.drawable.selector_bg_edit_save);
        txtSave.setOnClickListener(this);
        seekBar = findViewById(R.id.seekBar_speed);
        ImageView btnsearch = findViewById(R.id.btnsearch);
        btnsearch.setOnClickListener(this);
        imgDbx = findViewById(R.id.dbxsafe);
        Intent in = getIntent();
        txtTitle.setVisibility(View.VISIBLE);
        imei = in.getStringExtra("imei");
        latlng = in.getStringExtra("latlng");
        region = in.getStringExtra("region");
        id = in.getStringExtra("id");
        safename = in.getStringExtra("safename");
        // The intent gives an int, which is turned into text so it can be compared with the
        // checkbox tags; a missing extra becomes "0".
        model = in.getIntExtra("model", 0) + "";
        txtTitle.setText(in.getStringExtra("gpsname") + "(" + imei + ")");
        // The seek bar takes a whole number of metres, so "150.6" becomes 151; region itself keeps
        // "150.6" until the bar moves.
        int rg = Math.round(Float.parseFloat(region));
        seekBar.setProgress(rg);
        // Must run after safename and model are read, because it picks the name and the checked
        // model from them; it also sets mapUtil, which setMapData needs.
        initDatas();

        iconView = LayoutInflater.from(this).inflate(R.layout.layout_marker,
                null);
        iconView.findViewById(R.id.mk_title).setVisibility(View.GONE);

        // tv must be found before setMapData, because setRegion writes the radius label into it.
        tv = findViewById(R.id.tvradiu);
        imgDbx.setOnClickListener(this);

        // A ';' anywhere in the coordinates marks a polygon fence.
        if (latlng.indexOf(";") != -1) {
            isDbx = true;
        }
        if (id != null && !id.equals("")) {//修改不能有多边形
            imgDbx.setVisibility(View.GONE);
        }


        // Without a comma in the coordinates, nothing is drawn and no tap listener is installed.
        if (latlng.indexOf(",") != -1) {
            String[] ll = latlng.split(",");

            // For a polygon, the first "lng,lat" pair is swapped into ll as lat then lng, so the
            // camera centres on the first vertex.
            if (latlng.indexOf(";") != -1) {
                String[] positions = latlng.split(";");
                ll[0] = positions[0].split(",")[1];
                ll[1] = positions[0].split(",")[0];

                // Each stored pair is "lng,lat", so index 1 is passed first as latitude.
                for (int i = 0; i < positions.length; i++) {
                    String[] latlngs = positions[i].split(",");
                    Gps gcj = PositionUtil.getInstance().gps84_To_Gcj02(Double.parseDouble(latlngs[1]), Double.parseDouble(latlngs[0]));
                    latLngList.add(new LatLng(gcj.getWgLat(), gcj.getWgLon()));
                }
                drawPolygon(latLngList);
                // A polygon loaded from the intent has its save button hidden.
                txtSave.setVisibility(View.GONE);
            }

            Gps gps = PositionUtil.getInstance().gps84_To_Gcj02(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
            LatLng llb = new LatLng(gps.getWgLat(), gps.getWgLon());

            CameraUpdate camralUpdate = CameraUpdateFactory.newLatLngZoom(llb, 16);

            aMap.moveCamera(camralUpdate);//移动视角
            // Only circle fences get a marker and a circle at the centre.
            if (!isDbx) {


                setMapData(llb);
            }
            // Taps are handled only when no polygon was loaded.
            if (latLngList.size() == 0) {
                aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng ll) {
                        // In polygon mode each tap adds a vertex; the shape is drawn once there
                        // are at least three vertices, and the WGS-84 pair is appended to latlng.
                        if (isDbx) {
                            latLngList.add(ll);

                            if (latLngList.size() > 2) {
                                drawPolygon(latLngList);

                            }
                            Gps gps = PositionUtil.getInstance().gcj_To_Gps84(ll.latitude, ll.longitude);
                            // Polygon pairs are written longitude first, each ending in ';', for
                            // example "113.1234,22.5678;".
                            latlng += StringUtils.getFormateDouble(gps.getWgLon(), "0.0000") + "," + StringUtils.getFormateDouble(gps.getWgLat(), "0.0000") + ";";
                        } else {

                            // In circle mode a tap moves the fence only if a circle already
                            // exists, and it rewrites latlng as a single "lat,lng".
                            if (circle != null) {
                                Gps gps = PositionUtil.getInstance().gcj_To_Gps84(ll.latitude, ll.longitude);
                                latlng = StringUtils.getFormateDouble(gps.getWgLat(), "0.0000") + "," + StringUtils.getFormateDouble(gps.getWgLon(), "0.0000");
                                setMapData(ll);
                            }
                        }

                    }
                });
            }
        }

        txtTitle.setText(in.getStringExtra("gpsname") + "(" + imei + ")");
        // The listener is attached after setProgress, so the initial value does not overwrite the
        // intent's region.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The radius follows the bar's progress and resizes the circle, if there is one,
                // along with the label.
                region = String.valueOf(seekBar.getProgress());
                setCircleRadius(Integer.parseInt(region));
            }
        });


    }

    private void initDatas() {

        tvName = findViewById(R.id.tvName);


        CheckBox radio1 = findViewById(R.id.radio1);
        CheckBox radio2 = findViewById(R.id.radio2);
        CheckBox radio3 = findViewById(R.id.radio3);
        radio1.setOnClickListener(this);
        radio2.setOnClickListener(this);
        radio3.setOnClickListener(this);
        radios.add(radio1);
        radios.add(radio2);
        radios.add(radio3);


        CheckBox model1 = findViewById(R.id.fentype1);
        CheckBox model2 = findViewById(R.id.fentype2);
        radios2.add(model1);
        radios2.add(model2);
        model1.setOnClickListener(this);
        model2.setOnClickListener(this);

        // The first name option is the default, and a non-empty intent safename replaces it.
        tvName.setText(radios.get(0).getText().toString());
        if (!ExampleUtil.isEmpty(safename)) {
            tvName.setText(safename);
        }

        // The first checkbox whose tag equals model is checked; if none matches, none is checked.
        for (int i = 0; i < radios2.size(); i++) {
            if (radios2.get(i).getTag().toString().equals(model)) {
                changeRadios2(radios2.get(i));
                break;
            }
        }

        mapUtil = MapIconUtil.getInstance(this);
    }

    /**
     * The button's current background tells which way to switch: the satellite icon means switch
     * to satellite, and the icon is then flipped so the next tap switches back.
     */
    public void onSwitchMapType(View view) {
        // Reads the background resource id by reflection; if it is not found, the result is 0 and
        // the else branch runs.
        int id = getV7ImageResourceId(view);

        if (id == R.drawable.map_type_satellite) {
            if (userImple.getMapType().equals(MapType.GOOGLE.toString())) {
                addRemoteOverlay("y");
            } else {
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            }

            view.setBackgroundResource(R.drawable.map_type_normal);
        } else {
            if (userImple.getMapType().equals(MapType.GOOGLE.toString())) {
                addRemoteOverlay("m");
            } else {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            }

            view.setBackgroundResource(R.drawable.map_type_satellite);
        }


    }

    void changeRadios(CheckBox cb) {

        // Clears every option before checking the tapped one, so exactly one stays checked.
        CommonUtil.unCheck(radios);

        cb.setChecked(true);
        String val = CommonUtil.getOne(radios);
        Log.d("选择的值：", val);
        tvName.setText(val);

    }

    void changeRadios2(CheckBox cb) {

        CommonUtil.unCheck(radios2);

        cb.setChecked(true);
        String val = CommonUtil.getOne(radios2);
        Log.d("选择的值：", val);
        // The checked box's value becomes the model sent by modifySafe.
        model = val;

    }

    /**
     * Updates the radius label, sets the default marker icon, then places the marker and redraws
     * the circle at the point.
     */
    private void setMapData(LatLng llb) {

        ImageView iv = iconView.findViewById(R.id.icon_mk);
        setRegion(region);
        iv.setBackgroundResource(mapUtil.getIconResourceId(-1, "0", ""));
        addMapMarker(llb, iconView);
        // The radius is rounded up for the circle, so "150.2" draws 151 metres.
        drawCircle((int) Math.ceil(Double.parseDouble(region)), llb);


    }

    private void setRegion(String val) {

        // Above 1000 the radius is shown divided by 1000 with two decimals, e.g. 1500 → "1.50".
        // Otherwise it is shown as given, a decimal radius from the intent included.
        if (Float.parseFloat(val) > 1000) {
            tv.setText(getString(R.string.redius_title) + ":" + String.format("%.2f", Float.parseFloat(val) / 1000) + getString(R.string.qm));
        } else {
            tv.setText(getString(R.string.redius_title) + ":" + val + getString(R.string.mm));
        }
    }

    private void addMapMarker(LatLng llb, View iconView) {

        // The icon bitmap is built only when the marker is first created; later calls only move
        // it.
        if (this.deviceMarker == null) {
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(mapUtil.getViewBitmap(iconView));

            MarkerOptions options = new MarkerOptions().position(llb).icon(bitmap)
                    .zIndex(1000).draggable(true);
            this.deviceMarker = aMap.addMarker(options);
        } else {

            this.deviceMarker.setPosition(llb);
        }

    }


    private void panTo(LatLng llb) {


        CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLng(llb);
        aMap.moveCamera(mCameraUpdate);//移动地图


    }

    /**
     * 绘制多边形
     */
    Polygon polygon = null;

    private void drawPolygon(List<LatLng> list) {
        // The first call creates the polygon, and later calls replace its points; the polygon
        // button resets polygon to null after aMap.clear so that a new one is created.
        if (polygon == null) {
            PolygonOptions ops = new PolygonOptions();
            ops.strokeColor(0xAA00FF00);
            ops.strokeWidth(5);
            ops.fillColor(0xAAFFFF00);
            ops.zIndex(1000);
            ops.setPoints(list);
            polygon = aMap.addPolygon(ops);

        } else {
            polygon.setPoints(list);
        }

    }

    private void drawCircle(int region, LatLng llb) {

        // The new circle is built first, and any previous circle is removed before the new one is
        // added.
        CircleOptions cOps = new CircleOptions()
                .fillColor(0x384D73B3)
                .center(llb)
                .strokeColor(0x784D73B3).strokeWidth(3)
                .radius(region).zIndex(10000);
        if (this.circle != null) {
            this.circle.remove();
            this.circle = null;
        }
        this.circle = aMap.addCircle(cOps);

    }

    private void setCircleRadius(int region) {


        // In polygon mode there is no circle, so only the region label changes.
        if (this.circle != null) {

            this.circle.setRadius(region);
        }
        setRegion(region + "");
    }

    private Handler handler2 = new Handler();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The result tells the caller whether a save succeeded (1) or not (0).
                if (isEdit) {
                    setResult(1);
                } else {
                    setResult(0);
                }
                finish();
                break;
            case R.id.btnsearch:
                show();
                break;
            case R.id.radio1:
                changeRadios((CheckBox) v);
                break;
            case R.id.radio2:
                changeRadios((CheckBox) v);
                break;
            case R.id.radio3:
                changeRadios((CheckBox) v);
                break;
            case R.id.fentype1:
                changeRadios2((CheckBox) v);
                break;
            case R.id.fentype2:
                changeRadios2((CheckBox) v);
                break;
            // Switches to polygon drawing from a clean state and then shows a tip dialog.
            case R.id.dbxsafe:
                isDbx = true;
                // Removes every overlay from the map, including the marker, circle and any
                // polygon.
                aMap.clear();
                // Nulling polygon makes the next drawPolygon call create a new shape instead of
                // updating the one just cleared.
                polygon = null;
                latLngList.clear();
                latlng = "";
                // The radius goes back to the 200-metre default.
                region = "200";
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.dbxtip));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog mDialog = builder.create();

                mDialog.show();
                break;
            case R.id.txtRight:
                modifySafe();
                break;

            default:
                break;
        }
    }

    private void modifySafe() {

        // Three checks run before sending: a name is present, the name has no parentheses, and
        // coordinates exist; each failure shows a toast and stops.
        if (ExampleUtil.isEmpty(tvName.getText().toString())) {
            ExampleUtil.showToast(getString(R.string.fence_name), this);
            return;
        }
        if (tvName.getText().toString().indexOf("(") != -1 || tvName.getText().toString().indexOf(")") != -1) {
            ExampleUtil.showToast(getString(R.string.fence_name_vaid), this);
            return;
        }
        if (ExampleUtil.isEmpty(latlng)) {
            ExampleUtil.showToast(getString(R.string.fence_latlng), this);
            return;
        }
        // Removes the trailing ';' left by polygon taps, so "1,2;3,4;" becomes "1,2;3,4".
        latlng = StringUtils.endTrim(latlng, ';');
        safename = tvName.getText().toString();

        String param;
        String url = "";
        // A new fence posts the imei to AddSafeWl; an existing one posts its id to
        // UpdataSafeDetail.
        if (ExampleUtil.isEmpty(id)) {
            url = "AddSafeWl";
            // Both requests send a fixed all-day schedule from 00:00 to 23:59 on days 0 to 6.
            param = "name=" + safename + "&imei=" + imei + "&latlng=" + latlng + "&region=" + region + "&address=&model=" + model + "&etime=23:59&btime=00:00&haoWeek=0,1,2,3,4,5,6";
        } else {
            url = "UpdataSafeDetail";
            param = "id=" + id + "&safeName=" + safename + "&latlng=" + latlng + "&region=" + region + "&model=" + model + "&etime=23:59&btime=00:00&haoWeek=0,1,2,3,4,5,6";


        }
        // The server reply arrives as a string in the callback and decides whether the screen
        // closes.
        DeviceSafeImple.getInstance(this).modifySafe(param, url, new CallbackReslut() {
            @Override
            public void onCallResultStr(String result) {

                Logger.d("修改围栏返回：", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // "success" true closes the screen with result 1; false shows the failure and
                    // keeps it open. A reply with only "id" also counts as saved, and anything else
                    // keeps the screen open.
                    if (jsonObject.has("success")) {

                        if (!jsonObject.getBoolean("success")) {
                            ExampleUtil.showToast(getString(R.string.openstor_fail), GdFenceActivity.this);
                            return;
                        }
                        ExampleUtil.showToast(getString(R.string.openstor_suc), GdFenceActivity.this);

                        isEdit = true;
                        setResult(1);
                        finish();
                    } else {
                        if (jsonObject.has("id")) {
                            ExampleUtil.showToast(getString(R.string.openstor_suc), GdFenceActivity.this);
                            isEdit = true;
                            setResult(1);
                            finish();

                        } else {
                            ExampleUtil.showToast(getString(R.string.openstor_fail), GdFenceActivity.this);
                        }


                    }
                } catch (Exception e) {
                    // Unparseable replies show the failure, and the screen stays open.
                    Logger.e("GdFenceActivity.onCallResultStr", e.toString());
                    ExampleUtil.showToast(getString(R.string.openstor_fail), GdFenceActivity.this);
                }
            }
        });
    }


    /**
     * Shows the searchbar layout as a borderless, full-width dialog pinned to the top of the
     * screen.
     */
    private void show() {
        View layout = LayoutInflater.from(this).inflate(R.layout.searchbar,
                null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        // The dialog is created before its window is changed, because the window is only available
        // from the created dialog.
        AlertDialog dialog = builder.create();
        //得到窗口对象
        Window window = dialog.getWindow();
        //设置窗口在屏幕上方显示
        window.setGravity(Gravity.TOP);
        //去除默认的padding值
        window.getDecorView().setPadding(0, 0, 0, 0);
        //判断版本对系统背景进行设置，去除dialog边框的颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        //设置宽度全屏，高度自适应
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width fills the screen and the height wraps its content.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.show();


    }

    /**
     * Looks for a field named mBackgroundTintHelper among the fields declared on the view's own
     * class, then reads its mBackgroundResId.
     */
    public static int getV7ImageResourceId(View v) {

        int resourceId = 0;
        // Superclass fields are not searched, so a view whose class does not declare the field
        // returns 0.
        Field[] f = v.getClass().getDeclaredFields();
        for (Field field : f) {


            if (field.getName().equals("mBackgroundTintHelper")) {
                field.setAccessible(true);
                try {
                    Object tintHelper = field.get(v);


                    Field[] ff = tintHelper.getClass().getDeclaredFields();
                    for (Field f2 : ff) {
                        if (f2.getName().equals("mBackgroundResId")) {
                            f2.setAccessible(true);

                            // If the field appears more than once, the last value read wins.
                            resourceId = f2.getInt(tintHelper);
                            Log.d("1111", "Image ResourceId:" + resourceId);
                        }
                    }

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }


            }

        }
        return resourceId;
    }

    /**
     * Replaces any existing remote tile layer with one for the given layer type, "m" or "y", whose
     * provider serves each tile from the local cache or from the remote template.
     */
    private void addRemoteOverlay(String mtype) {
        //远程地址
        String remoteUrlTemplate = "http://tiles.example/vt/?lyrs=" + mtype + "@194&hl=zh-CN&gl=cn&x=%d&y=%d&z=%d";


        TileOverlayOptions options = new TileOverlayOptions().tileProvider(new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                try {

                    // The directory level is the zoom plus one, followed by the layer type; for
                    // z=3 and type "m" it is "L04/m/".
                    String key0 = String.format("L%02d/%s/", z + 1, mtype);


                    String key = TileXYToQuadKey(x, y, z);

                    String filePath = ALBUM_PATH + key0 + key;


                    // A cached tile is served from its local file path instead of the network.
                    if (MapImageCache.getInstance().isBitmapExit(key0 + key)) {//判断本地缓存是否存在

                        return new URL("file://" + filePath);

                    } else {
                        // On a cache miss the tile is fetched and decoded here, saved in the
                        // background, and the remote URL is still returned.
                        String s = String.format(remoteUrlTemplate, x, y, z);
                        Bitmap image = getImageBitmap(getImageStream(s));// 字节-->位图

                        try {
                            // The cache key's quadkey is the file name and key0 is the directory,
                            // matching the path checked above.
                            saveFile(image, key, key0);// 保存图片
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        return new URL(s);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        });
        // AMap's own disk cache is turned off, so only the quadkey files above persist tiles,
        // while AMap's memory cache stays on.
        options.diskCacheEnabled(false);
        options.diskCacheDir("/storage/emulated/0/amap/OMCcache");
        options.diskCacheSize(1000 * 1024);
        options.memoryCacheEnabled(true);
        options.memCacheSize(100 * 1024);
        options.zIndex(-9999.0f);
        // The layer it replaces is removed, so only one loads tiles.
        if (googleTileOverlay != null) {
            googleTileOverlay.remove();
        }
        // Only the newest overlay is kept in googleTileOverlay, so the next call can remove it.
        googleTileOverlay = aMap.addTileOverlay(options);
    }

    private TileOverlay googleTileOverlay = null;

    /**
     * 谷歌瓦片计算
     */
    private String TileXYToQuadKey(int tileX, int tileY, int zoom) {
        // Builds one digit per zoom level, from the highest bit down: '0' plus 1 for the x bit
        // plus 2 for the y bit. For x=3, y=5, z=3 the digits are '2', '1', '3', giving "213"; zoom
        // 0 gives "".
        StringBuilder quadKey = new StringBuilder();
        for (int i = zoom; i > 0; i--) {
            char digit = '0';
            // Selects the bit of x and y that belongs to the current level, starting from the top.
            int mask = 1 << (i - 1);
            if ((tileX & mask) != 0) {
                digit++;
            }
            if ((tileY & mask) != 0) {
                digit++;
                digit++;
            }
            quadKey.append(digit);
        }
        return quadKey.toString();
    }

    public Bitmap getImageBitmap(InputStream inputStream) {
        // Reads the stream in 4096-byte chunks, growing the array by each chunk read, then decodes
        // the whole array.
        Bitmap bitmap = null;
        byte[] bt = null;
        byte[] buffer = new byte[4096];
        try {
            int len;

            while ((len = inputStream.read(buffer)) != -1) {
                byte[] newbuf = new byte[(bt == null ? 0 : bt.length) + len];
                if (bt != null) {
                    System.arraycopy(bt, 0, newbuf, 0, bt.length);
                    System.arraycopy(buffer, 0, newbuf, bt.length, len);
                } else {
                    System.arraycopy(buffer, 0, newbuf, 0, len);
                }
                bt = newbuf;
            }
            // The stream is closed here only when reading finishes without an exception.
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // BitmapFactory returns null when the bytes are not an image it can decode, and the null
        // is passed on to saveFile.
        bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);


        return bitmap;
    }

    public InputStream getImageStream(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Only connecting is limited, to 5 seconds; reading has no timeout set here.
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        // Any response other than 200 returns null instead of a stream.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return conn.getInputStream();
        } else {
            return null;
        }
    }

    /**
     * 在后台线程中保存瓦片图片
     */
    public void saveFile(final Bitmap bm, final String fileName, final String fileDirName) throws IOException {

        // Writing runs on a new thread, so the tile provider returns its URL without waiting for
        // the file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null bitmap writes nothing.
                    if (bm != null) {
                        File dirFile = new File(ALBUM_PATH + fileDirName);//保存路径
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }
                        // If mkdirs did not create the directory, a single-level mkdir is tried
                        // once more.
                        if (!dirFile.exists()) {
                            dirFile.mkdir();
                        }
                        File myCaptureFile = new File(ALBUM_PATH + fileDirName + fileName);
                        try (BufferedOutputStream bos = new BufferedOutputStream(
                                new FileOutputStream(myCaptureFile))) {
                            // Tiles are stored as JPEG at quality 80, whatever the server's format
                            // was.
                            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                            bos.flush();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle callback is passed to the MapView, so its state follows the activity.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
