/*
 * Lets the user create or edit a device's geofence on a Baidu map, either as a circle (a centre
 * plus a seek-bar radius) or as a polygon built from map taps. The intent supplies the starting
 * fence. Its coordinate text is WGS-84, either "lat,lon" for a circle or "lon,lat;lon,lat;…" for a
 * polygon. It is converted to BD-09 for drawing, and taps are converted back into the same text.
 * The text field latlng, the radius text region and the type tag model are shared by the map
 * listeners, the seek bar, the check boxes and the save step. Saving sends them through
 * DeviceSafeImple and, on success, finishes with result 1. The lifecycle callbacks are passed on
 * to the MapView.
 */
package com.garneno.tng.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.garneno.tng.R;
import com.garneno.tng.imple.CallbackReslut;
import com.garneno.tng.imple.DeviceSafeImple;
import com.garneno.tng.utils.CommonUtil;
import com.garneno.tng.utils.ExampleUtil;
import com.garneno.tng.utils.Gps;
import com.garneno.tng.utils.Logger;
import com.garneno.tng.utils.MapIconUtil;
import com.garneno.tng.utils.PositionUtil;
import com.garneno.tng.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FenceMapActivity extends AppCompatActivity implements View.OnClickListener {
    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Identifies the device; it is sent only when a new fence is added.
     */
    String imei = "";
    /**
     * Fence coordinates as WGS-84 text in the format sent on save; while a polygon is being drawn
     * it keeps a trailing ';'.
     */
    String latlng = "";
    /**
     * Radius in metres as text; it is replaced by the intent value in init and by each seek-bar
     * move.
     */
    String region = "200";
    /**
     * Empty for a new fence; non-empty means the save updates that fence instead of adding one.
     */
    String id = "";
    /**
     * Tag of the checked fence-type box, kept as text so it can be compared with the box tags.
     */
    String model = "0";
    String safename = "";
    /**
     * The circle overlay and the marker are created on first use and then moved or resized, so
     * there is at most one of each.
     */
    private Circle circle = null;
    private Marker deviceMarker = null;
    /**
     * Inflated marker layout that is rendered into a bitmap for the marker icon.
     */
    private View iconView = null;
    SeekBar seekBar;
    private TextView tv;
    private TextView tvName;
    private MapIconUtil mapUtil;
    private List<CheckBox> radios = new ArrayList<>();
    private List<CheckBox> radios2 = new ArrayList<>();
    /**
     * Set after a successful save, so that a later back press returns result 1.
     */
    private boolean isEdit = false;
    private ImageView imgDbx;
    /**
     * Polygon mode: true when the loaded latlng contains ';' or after the polygon button is
     * tapped.
     */
    private boolean isDbx = false;
    /**
     * Polygon vertices in BD-09, filled when a polygon loads or when the map is tapped in polygon
     * mode.
     */
    private List<LatLng> latLngList = new ArrayList<>();

    Polygon polygon;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    break;


                case 1:
                    break;
            }
        }
    };
    private Handler handler2 = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_map);
        init();
    }

    /**
     * The order matters here. model is read before initDatas so the matching type box can be
     * checked, and mapUtil must exist before setMapData runs. The seek bar gets its progress
     * before its listener is attached and before tv is found, so that first change does not call
     * setRegion.
     */
    private void init() {
        findViewById(R.id.back).setOnClickListener(this);
        TextView txtRight = findViewById(R.id.txtRight);
        TextView title = findViewById(R.id.title);
        txtRight.setBackgroundResource(R.drawable.selector_bg_edit_save);
        txtRight.setOnClickListener(this);
        ImageView btnsearch = findViewById(R.id.btnsearch);
        seekBar = findViewById(R.id.seekBar_speed);
        btnsearch.setOnClickListener(this);
        mapView = findViewById(R.id.mapView);
        baiduMap = mapView.getMap();
        Intent intent = getIntent();
        imgDbx = findViewById(R.id.dbxsafe);
        title.setVisibility(View.VISIBLE);
        // latlng and region are used without a null check, so the intent must carry both.
        imei = intent.getStringExtra("imei");
        latlng = intent.getStringExtra("latlng");
        region = intent.getStringExtra("region");
        id = intent.getStringExtra("id");
        safename = intent.getStringExtra("safename");
        // A missing int extra gives model "0".
        model = intent.getIntExtra("model", 0) + "";
        title.setText(intent.getStringExtra("gpsname") + "(" + imei + ")");
        // A fractional radius such as "150.6" rounds to 151 for the seek bar, while region keeps
        // "150.6".
        int region_i = Math.round(Float.parseFloat(region));
        seekBar.setProgress(region_i);
        initDatas();
        iconView = LayoutInflater.from(this).inflate(R.layout.layout_marker, null);
        iconView.findViewById(R.id.mk_title).setVisibility(View.GONE);
        tv = findViewById(R.id.tvradiu);
        imgDbx.setOnClickListener(this);
        if (latlng.indexOf(";") != -1) {
            isDbx = true;
        }
        // A stored fence keeps its shape: the polygon button is hidden whenever an id is given.
        if (id != null && !id.equals("")) {
            imgDbx.setVisibility(View.GONE);
        }
        // Without a comma, nothing is centred or drawn and no tap listener is added.
        if (latlng.indexOf(",") != -1) {
            String[] targetLatLng = latlng.split(",");
            // For a polygon, the view centres on the first vertex, with its fields swapped into
            // lat, lon order. For example, "114.0579,22.5431;…" gives targetLatLng
            // {"22.5431","114.0579"}.
            if (latlng.indexOf(";") != -1) {
                String[] positons = latlng.split(";");
                targetLatLng[0] = positons[0].split(",")[1];
                targetLatLng[1] = positons[0].split(",")[0];
                for (int i = 0; i < positons.length; i++) {
                    String[] latlngs = positons[i].split(",");
                    // Polygon vertices are stored longitude first, so index 1 is the latitude and
                    // index 0 the longitude. Each is converted from WGS-84 to GCJ-02 and then to
                    // BD-09 before it goes to the map, as the centre is below.
                    Gps gcj = PositionUtil.getInstance().gps84_To_Gcj02(Double.parseDouble(latlngs[1]), Double.parseDouble(latlngs[0]));
                    Gps bd = PositionUtil.getInstance().gcj02_To_Bd09(gcj.getWgLat(), gcj.getWgLon());
                    latLngList.add(new LatLng(bd.getWgLat(), bd.getWgLon()));
                }
                drawPolygon(latLngList);
                // A loaded polygon can only be viewed, because the save button is hidden.
                txtRight.setVisibility(View.GONE);

            }

            // The centre goes through the same WGS-84 → GCJ-02 → BD-09 chain as the polygon
            // vertices.
            Gps gps = PositionUtil.getInstance().gps84_To_Gcj02(Double.parseDouble(targetLatLng[0]), Double.parseDouble(targetLatLng[1]));
            Gps bd = PositionUtil.getInstance().gcj02_To_Bd09(gps.getWgLat(), gps.getWgLon());
            LatLng point = new LatLng(bd.getWgLat(), bd.getWgLon());
            //设置可视区域，point为目标点，16为地图缩放级别
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                    .target(point)
                    .zoom(16)
                    .build());
            baiduMap.setMapStatus(mapStatusUpdate);
            if (!isDbx) {
                setMapData(point);
            }
            // Taps are only handled when no polygon was loaded, that is, for a circle.
            if (latLngList.size() == 0)
                baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // In polygon mode, each tap adds a vertex, and the shape is drawn once
                        // there are three. The tap is converted back to WGS-84 and appended as
                        // "lon,lat;" with four decimals. For example, a point at lon 114.0579, lat
                        // 22.5431 appends "114.0579,22.5431;".
                        if (isDbx) {
                            latLngList.add(latLng);
                            if (latLngList.size() > 2){
                                drawPolygon(latLngList);
                            }
                            Gps gps = PositionUtil.getInstance().bd09_To_Gps84(latLng.latitude, latLng.longitude);
                            latlng = latlng + StringUtils.getFormateDouble(gps.getWgLon(), "0.0000") + "," + StringUtils.getFormateDouble(gps.getWgLat(), "0.0000") + ";";
                        } else {
                            // In circle mode, a tap moves the centre only once a circle exists.
                            // latlng is then replaced by "lat,lon" and the marker and circle move
                            // to the tap.
                            if (circle != null) {
                                Gps gps = PositionUtil.getInstance().bd09_To_Gps84(latLng.latitude, latLng.longitude);
                                latlng = StringUtils.getFormateDouble(gps.getWgLat(), "0.0000") + "," + StringUtils.getFormateDouble(gps.getWgLon(), "0.0000");
                                setMapData(latLng);
                            }

                        }

                    }

                    @Override
                    public void onMapPoiClick(MapPoi mapPoi) {

                    }
                });
        }

        title.setText(intent.getStringExtra("gpsname") + "(" + imei + ")");
        // Every progress change, including one made in code, becomes the new radius text and
        // resizes the circle.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {//移动监听事件
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                region = String.valueOf(seekBar.getProgress());
                setCircleRadius(Integer.parseInt(region));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });
    }


    /**
     * Binds the three name boxes and the two type boxes. The name shows the first box's text
     * unless safename was given. The type box whose tag equals model is checked. If no tag
     * matches, no box is checked and model stays as given.
     */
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

        CheckBox fentype1 = findViewById(R.id.fentype1);
        CheckBox fentype2 = findViewById(R.id.fentype2);
        radios2.add(fentype1);
        radios2.add(fentype2);

        fentype1.setOnClickListener(this);
        fentype2.setOnClickListener(this);


        tvName.setText(radios.get(0).getText().toString());
        if (!ExampleUtil.isEmpty(safename)) {
            tvName.setText(safename);
        }

        for (int i = 0; i < radios2.size(); i++) {
            if (radios2.get(i).getTag().toString().equals(model)) {
                changeRadios2(radios2.get(i));
                break;
            }
        }

        mapUtil = MapIconUtil.getInstance(this);
    }

    /**
     * Keeps one name box checked. The text CommonUtil.getOne returns becomes tvName, which
     * modifySafe later validates and sends.
     */
    void changeRadios(CheckBox radio) {
        CommonUtil.unCheck(radios);
        radio.setChecked(true);
        String value = CommonUtil.getOne(radios);
        Log.d("选择的值：", value);
        tvName.setText(value);
    }

    /**
     * Keeps one type box checked. The value CommonUtil.getOne returns becomes model for the save.
     */
    void changeRadios2(CheckBox radio) {
        CommonUtil.unCheck(radios2);
        radio.setChecked(true);
        String value = CommonUtil.getOne(radios2);
        Log.d("选择的值：", value);
        model = value;
    }

    /**
     * 设置地图数据
     */
    private void setMapData(LatLng point) {

        ImageView icon = iconView.findViewById(R.id.icon_mk);
        setRegion(region);
        icon.setBackgroundResource(mapUtil.getIconResourceId(-1, "0", ""));
        addMapMarker(point, iconView);
        drawCircle((int) Math.ceil(Double.parseDouble(region)), point);
    }

    private void setRegion(String region) {
        // Radii over 1000 are shown in kilometres with two decimals, so 1500 shows as "1.50".
        // Exactly 1000 still shows in metres. A radius with a fraction, as the intent may give, shows
        // as given.
        if (Float.parseFloat(region) > 1000) {
            tv.setText(getString(R.string.redius_title) + ":" + String.format("%.2f", (Float.parseFloat(region) / 1000)) + getString(R.string.qm));
        } else {
            tv.setText(getString(R.string.redius_title) + ":" + region + getString(R.string.mm));
        }
    }

    /**
     * 往地图上添加一个标记
     *
     * @param point 点
     * @param view  创建覆盖物图标的视图
     */
    private void addMapMarker(LatLng point, View view) {
        // The icon bitmap is taken from iconView only here, when the marker is first created;
        // later calls just move the marker.
        if (deviceMarker == null) {
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(mapUtil.getViewBitmap(view));
            OverlayOptions options;
            options = new MarkerOptions().position(point).icon(bitmap).zIndex(9).draggable(true);
            //在地图上添加Marker，并显示
            deviceMarker = (Marker) baiduMap.addOverlay(options);
            baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {//覆盖物点击事件
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });
        } else {
            deviceMarker.setPosition(point);
        }
    }

    /**
     * 地图移动到某个点
     */
    private void panTo(LatLng latLng) {

        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    /***
     * 画圆形围栏
     */
    private void drawCircle(int radius, LatLng point) {

        // Both colours are ARGB in the same hue: the fill has alpha 0x38 and the 3-pixel outline
        // has alpha 0x78, so the outline is more opaque.
        OverlayOptions ooCircle = new CircleOptions().fillColor(0x384D73B3)
                .center(point).stroke(new Stroke(3, 0x784D73B3))
                .radius(radius);
        // Reuses the existing circle so that repeated taps and seek-bar moves do not stack
        // overlays.
        if (circle == null) {
            circle = (Circle) baiduMap.addOverlay(ooCircle);
        } else {
            circle.setCenter(point);
            circle.setRadius(radius);
        }
    }

    /***
     * 画多边形围栏
     * @param points 多边形顶点
     */
    private void drawPolygon(List<LatLng> points) {
        // The first call creates the overlay. Later calls pass the same, now longer, vertex list
        // to the existing polygon. The polygon button sets polygon to null after clearing the map,
        // so the next call creates a new one.
        if (polygon == null) {
            OverlayOptions ooPolygon = new PolygonOptions().points(points)
                    .stroke(new Stroke(5, 0xAA00FF00)).fillColor(0xAAFFFF00);
            polygon = (Polygon) baiduMap.addOverlay(ooPolygon);
        } else {
            polygon.setPoints(points);
        }
    }

    /**
     * In polygon mode there is no circle, but the label still shows the new radius.
     */
    private void setCircleRadius(int radius) {
        if (circle != null) {
            circle.setRadius(radius);
        }
        setRegion(radius + "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Result 1 tells the caller a save succeeded during this visit; otherwise it gets
                // 0.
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
            case R.id.txtRight:
                modifySafe();
                break;

            case R.id.radio1:
                changeRadios((CheckBox) view);
                break;

            case R.id.radio2:
                changeRadios((CheckBox) view);
                break;
            case R.id.radio3:
                changeRadios((CheckBox) view);
                break;

            case R.id.fentype1:
                changeRadios2((CheckBox) view);
                break;

            case R.id.fentype2:
                changeRadios2((CheckBox) view);
                break;
            // Starts a new polygon. It removes every overlay, empties the vertex list and latlng
            // so taps build a fresh "lon,lat;" string, and resets region to "200". The dialog only
            // explains this, and its OK button just closes it.
            case R.id.dbxsafe:
                isDbx = true;
                baiduMap.clear();
                polygon = null;
                latLngList.clear();
                latlng = "";
                region = "200";
                AlertDialog.Builder builder = new AlertDialog.Builder(FenceMapActivity.this);
                builder.setMessage(getString(R.string.dbxtip));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
        }

    }

    /**
     * The checks run in order: name present, name without parentheses, coordinates present. The
     * first failing check shows a toast and nothing is sent. A polygon's trailing ';' is trimmed,
     * so "a,b;c,d;e,f;" is sent as "a,b;c,d;e,f".
     */
    private void modifySafe() {

        if (ExampleUtil.isEmpty(tvName.getText().toString())) {//名称
            ExampleUtil.showToast(getString(R.string.fence_name), this);
        } else if (tvName.getText().toString().indexOf("(") != -1 || tvName.getText().toString().indexOf(")") != -1) {
            ExampleUtil.showToast(getString(R.string.fence_name_vaid), this);
        } else if (ExampleUtil.isEmpty(latlng)) {
            ExampleUtil.showToast(getString(R.string.fence_latlng), this);
        } else {
            latlng = StringUtils.endTrim(latlng, ';');
            safename = tvName.getText().toString();
            String param = "";
            String url = "";
            // A new fence is sent to "AddSafeWl" with the imei and an empty address. An existing
            // one goes to "UpdataSafeDetail" by id, without the imei. Both send the same
            // 00:00–23:59 schedule for week days 0 to 6.
            if (ExampleUtil.isEmpty(id)) {
                param = "name=" + safename + "&imei=" + imei + "&latlng=" + latlng + "&region=" + region + "&address=&model=" + model + "&etime=23:59&btime=00:00&haoWeek=0,1,2,3,4,5,6";
                url = "AddSafeWl";
            } else {

                param = "id=" + id +
                        "&safeName=" + safename +
                        "&latlng=" + latlng +
                        "&region=" + region +
                        "&model=" + model +
                        "&etime=23:59&btime=00:00&haoWeek=0,1,2,3,4,5,6";
                url = "UpdataSafeDetail";


            }

            DeviceSafeImple.getInstance(FenceMapActivity.this).modifySafe(param, url, new CallbackReslut() {
                @Override
                public void onCallResultStr(String jsonData) {
                    Logger.d("修改围栏返回：", jsonData);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        // "success" true closes the screen with result 1; false shows the failure
                        // and keeps it open.
                        if (jsonObject.has("success")) {
                            if (!jsonObject.getBoolean("success")) {
                                ExampleUtil.showToast(getString(R.string.openstor_fail), FenceMapActivity.this);
                                return;
                            }
                            ExampleUtil.showToast(getString(R.string.openstor_suc), FenceMapActivity.this);
                            isEdit = true;
                            setResult(1);
                            finish();
                        } else if (jsonObject.has("id")) {
                            ExampleUtil.showToast(getString(R.string.openstor_suc), FenceMapActivity.this);
                            isEdit = true;
                            setResult(1);
                            finish();
                        } else {
                            ExampleUtil.showToast(getString(R.string.openstor_fail), FenceMapActivity.this);
                        }

                    } catch (Exception e) {
                        Logger.e("FenceMapActivity.onCallResultStr", e.toString());
                        ExampleUtil.showToast(getString(R.string.openstor_fail), FenceMapActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Shows the search bar layout as a dialog pinned to the top of the screen, at full width and
     * content height.
     */
    private void show() {
        View layout = LayoutInflater.from(this).inflate(R.layout.searchbar, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);//builder创建
        builder.setView(layout);//添加视图布局
        AlertDialog dialog = builder.create();//创建弹窗
        Window win = dialog.getWindow();//获取window对象
        win.setGravity(Gravity.TOP);// 设置窗口的内容页面,顶部对齐
        //获取window的decorView 并且设置padding值为0
        win.getDecorView().setPadding(0, 0, 0, 0);
        //设置window背景，默认的背景会有Padding值，不能全屏。16是4.1以后的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            win.setBackgroundDrawableResource(android.R.color.transparent);
        }
        //获取window的属性，修改宽高
        WindowManager.LayoutParams layoutParams = win.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //一定要重新设置, 设置生效
        win.setAttributes(layoutParams);
        dialog.show();//记着显示，不然界面不显示
    }

    /**
     * The MapView's own onResume, onPause and onDestroy must be called from the matching activity
     * callbacks, so that the map resumes, pauses and frees its resources along with the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
