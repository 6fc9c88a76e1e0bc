/*
 * Runs the main screen after login. A repeating timer queries the server for one device and shows
 * its name, online state and battery in the title bar. The device's identifier, name, coordinates
 * and type are copied into public static fields so other code can read them. For login type 1 a
 * bottom navigation bar switches among four fragments, and a local broadcast can pick a different
 * device and return to the home tab. Pressing back opens a dialog that confirms going back to the
 * login screen.
 */
package com.garneno.tng.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.garneno.tng.R;
import com.garneno.tng.entity.Device;
import com.garneno.tng.fragment.CarListFragment;
import com.garneno.tng.fragment.GdMoreFragment;
import com.garneno.tng.fragment.HomeFragment;
import com.garneno.tng.fragment.MoreMonitorFragment;
import com.garneno.tng.fragment.SettingFragment;
import com.garneno.tng.fragment.TianMpaMoreFragment;
import com.garneno.tng.gps.MapType;
import com.garneno.tng.imple.DeviceImple;
import com.garneno.tng.imple.UserImple;
import com.garneno.tng.utils.ExampleUtil;
import com.garneno.tng.utils.TagAliasOperatorHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DiskActivity extends AppCompatActivity {

    /**
     * Index into fragments of the tab now shown: 0 home, 1 car list, 2 map-dependent monitor page,
     * 3 settings. It is static, so it outlives this activity instance, and initFragment resets it
     * to 0.
     */
    private static int lastfragment;// 用于记录上个选择的Fragment
    private Fragment[] fragments;
    private HomeFragment homeFragment;
    Fragment fragment = null;
    private UserImple logUser;
    /**
     * Set from the user's sort ID in initUI, then overwritten by each title refresh and by the
     * settitle broadcast. The next refresh queries with this value.
     */
    public static String currImei = "";//当前选择远程监控的设备
    public static String gpsName = "";//当前选择远程监控的设备名称
    public static String latlngStr = "";//经纬度
    public static String oldLatLng = "";//经纬度
    public static String device_type = "";//设备类型
    //判断是否是前台
    public static boolean isForeground = false;
    /**
     * Both MessageReceiver and registerMessageReceiver use this action string, so the broadcast
     * sender must use the same value.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.garneno.tng.RECEIVE_MESSAGE";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    private MessageReceiver mMessageReceiver = null;
    private TextView txtTitle;
    public static TextView txtRight;
    private BottomNavigationView navigation;
    private static boolean isNodw = true;
    MySetTitle receiver = null;
    private Handler handlerTime = new Handler();
    /**
     * True only until the first successful device load. After that, the ten-second refreshes call
     * loadDevices with false as its dialog flag.
     */
    private boolean isDialog=true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disk);
        initUI();

    }

    /**
     * Order matters here: logUser must exist before currImei and the timer, and the navigation
     * listener is set before initFragment fills the fragments that it switches.
     */
    void initUI() {

        findViewById(R.id.back).setVisibility(View.GONE);
        txtRight = findViewById(R.id.txtRight);
        txtRight.setVisibility(View.GONE);

        txtTitle = findViewById(R.id.title);
        txtTitle.setVisibility(View.VISIBLE);
        logUser = UserImple.getInstance(this);
        currImei = logUser.getSortId();

        //定时刷新标题数据
        handlerTime.post(new Runnable() {
            @Override
            public void run() {
                initData();
                // Re-posts the same runnable, so initData runs once right away and then every
                // 10000 ms until onDestroy clears handlerTime.
                handlerTime.postDelayed(this, 10000);
            }
        });

        navigation = findViewById(R.id.navigation);
        navigation.setVisibility(View.GONE);
        // Only login type 1 hides the relat view and shows the bottom navigation. It is also the
        // only case that registers MySetTitle, so onDestroy checks receiver for null.
        if (logUser.getLogType() == 1) {
            findViewById(R.id.relat).setVisibility(View.GONE);
            navigation.setVisibility(View.VISIBLE);
            navigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
            navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
            receiver = new MySetTitle();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.garneno.settitle");
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        }
        initFragment();
        // The push-message receiver is registered for every login type, unlike MySetTitle.
        registerMessageReceiver();//注册消息接收

    }

    /**
     * Opens ProtocolActivity with key "service". YsProto below differs only in passing "ys".
     */
    public void ServiceProto(View view) {
        Intent intent = new Intent(this, ProtocolActivity.class);
        intent.putExtra("key", "service");
        startActivity(intent);
    }

    public void YsProto(View view) {
        Intent intent = new Intent(this, ProtocolActivity.class);
        intent.putExtra("key", "ys");
        startActivity(intent);
    }

    //标题数据
    private void initData() {
        DeviceImple imple = DeviceImple.getInstance(this);
        // Builds a query for page 1 with page size 1, so at most one device comes back for
        // currImei, plus the user's map type. The result arrives on handler.
        String strwh="sortID="+currImei+"&pageindex=1&pagesize=1&mapType="+logUser.getMapType();
        imple.loadDevices(strwh,isDialog, handler);
    }

    /**
     * Receives loadDevices results. Only what == 1 is handled, and an empty list leaves the title
     * and static fields unchanged.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                isDialog=false;
                List<Device> list = (List<Device>) msg.obj;
                if (list.size() > 0) {
                    Device device = list.get(0);
                    StringBuilder sb = new StringBuilder(device.getGpsname() + " ");
                    // Three-way status: "True" gives the online string, "False" the offline
                    // string, and any other value the nodw string. A device named A at 80% online
                    // reads "A <online> <battery>:80%".
                    if (device.getIsOnline().equals("True")) {
                        sb.append(getString(R.string.online));
                    } else if (device.getIsOnline().equals("False")) {
                        sb.append(getString(R.string.offline));
                    } else {
                        sb.append(getString(R.string.nodw));
                    }

                    sb.append(" " + getString(R.string.battery) + ":" + device.getVol() + "%");
                    txtTitle.setText(sb);
                    // Writes the device's fields back into the statics. The next timer tick then
                    // queries by the returned IMEI, and other screens read coordinates from
                    // latlngStr (new) and oldLatLng.
                    currImei = device.getImei();
                    gpsName = device.getGpsname();
                    logUser.setIconType(device.getIcotype());
                    device_type = device.getDeviceType();
                    latlngStr = device.getNewlat() + "," + device.getNewlon();
                    oldLatLng = device.getLat() + "," + device.getLon();

                    // Rebinds the push tag on every successful refresh, so roughly every ten
                    // seconds while the screen is alive.
                    setTags(currImei);//设置标签

                }

            }

        }
    };

    private void initFragment() {
        homeFragment = new HomeFragment();
        CarListFragment carListFragment = new CarListFragment();
        // The monitor tab's fragment depends on the stored map type: GAODE or GOOGLE use
        // GdMoreFragment, TianDi uses TianMpaMoreFragment, and any other value uses
        // MoreMonitorFragment.
        if (logUser.getMapType().equals(MapType.GAODE.toString()) || logUser.getMapType().equals(MapType.GOOGLE.toString())) {
            fragment = new GdMoreFragment();
        } else if (logUser.getMapType().equals(MapType.TianDi.toString())) {
            //天地图
            fragment=new TianMpaMoreFragment();
        } else {
            fragment = new MoreMonitorFragment();
        }
        SettingFragment settingFragment = new SettingFragment();

        // The array order must match the indexes used by the navigation listener and by
        // lastfragment.
        fragments = new Fragment[]{homeFragment, carListFragment, fragment, settingFragment};
        lastfragment = 0;
        // Only the home fragment is attached up front. The others are added lazily by
        // switchFragment the first time they are chosen.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, homeFragment)
                .show(homeFragment).commit();

        // The home fragment's quit callback opens the same exit dialog as the back key.
        homeFragment.setOnCallQuitSys(new HomeFragment.CallQuitSys() {
            @Override
            public void onBack() {
                exitSys();
            }
        });

    }

    // 切换Fragment
    public void switchFragment(int lastfragment, int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[lastfragment]);//隐藏上个Fragment
        // A fragment is added to frameLayout only on its first visit. Later visits just show it
        // again, so each fragment keeps its state between tab switches.
        if (fragments[index].isAdded() == false) {
            transaction.add(R.id.frameLayout, fragments[index]);
        }
        // commitAllowingStateLoss lets a switch go through even if it comes from a broadcast after
        // the state has been saved.
        transaction.show(fragments[index]).commitAllowingStateLoss();

    }

    /**
     * Each branch switches only when the chosen tab differs from lastfragment, then records the
     * new index. Returning true marks the item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // The right-hand button is hidden for every tab and shown again only for the monitor
            // tab below.
            txtRight.setVisibility(View.GONE);
            switch (item.getItemId()) {
                case R.id.navigation_home:

                    if (lastfragment != 0) {
                        switchFragment(lastfragment, 0);
                        lastfragment = 0;
                    }
                    return true;
                case R.id.navigation_list:
                    if (lastfragment != 1) {
                        switchFragment(lastfragment, 1);
                        lastfragment = 1;
                    }
                    return true;
                case R.id.navigation_monitor:

                    if (lastfragment != 2) {
                        // Only the monitor tab shows txtRight, drawn with the resh background.
                        // txtRight is static, so the fragments can reach it too.
                        txtRight.setVisibility(View.VISIBLE);
                        txtRight.setBackgroundResource(R.drawable.resh);
                        switchFragment(lastfragment, 2);
                        lastfragment = 2;
                    }
                    return true;
                case R.id.navigation_setting:
                    if (lastfragment != 3) {
                        switchFragment(lastfragment, 3);
                        lastfragment = 3;
                    }
                    return true;
            }
            return false;
        }

    };

    /**
     * 绑定Tag
     */
    private void setTags(String imei) {
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
        // Increments the shared static sequence before passing it, so each tag request carries a
        // new number. The tag set holds only the given IMEI.
        TagAliasOperatorHelper.sequence++;
        Set<String> tags = new HashSet<>();
        tags.add(imei);
        tagAliasBean.tags = tags;
        tagAliasBean.isAliasAction = false;
        TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);

    }

    @Override
    protected void onResume() {
        // Static foreground flag: true between onResume and onPause, so code outside this activity
        // can check whether it is visible.
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (null != receiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        // Passing null removes every pending callback, which stops the ten-second title refresh
        // loop.
        handlerTime.removeCallbacksAndMessages(null);
        if (null != mMessageReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }
        super.onDestroy();
    }

    //注册自定义的消息广播
    public void registerMessageReceiver() {
        //添加自定义的广播于IntentFilter,将本地广播机制进行绑定。
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority is set on the filter, though delivery goes through LocalBroadcastManager.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up and always consumed, so the activity never closes straight
        // away. The user must confirm in exitSys.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            exitSys();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    AlertDialog dialog = null;

    /**
     * Confirming starts LoginActivity and finishes this activity. Cancelling dismisses the dialog
     * saved in the dialog field.
     */
    void exitSys() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(DiskActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();

            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DiskActivity.this.dialog != null) {
                    DiskActivity.this.dialog.dismiss();

                }
            }
        });
        dialog = builder.create();
        dialog.setTitle(getString(R.string.history_tip));
        dialog.setMessage(getString(R.string.conf_quit));
        dialog.show();
    }

    /**
     * Shows a pushed message as a long Toast. It is registered for the whole life of the activity,
     * not only while in the foreground.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    // The text is "message : <text>", followed by an "extras : <text>" line only
                    // when extras is not empty, as judged by ExampleUtil.isEmpty.
                    showMsg.append(KEY_MESSAGE + " : " + messge + "\n");

                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                    setCostomMsg(showMsg.toString());
                }
            } catch (Exception e) {
            }
        }

        private void setCostomMsg(String msg) {

            Toast.makeText(DiskActivity.this, msg, Toast.LENGTH_LONG).show();

        }
    }

    //监听广播
    class MySetTitle extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {

            if (data.getAction().equals("com.garneno.settitle")) {

                // Takes the chosen device from the broadcast and reloads the title right away,
                // instead of waiting for the next timer tick.
                currImei = data.getStringExtra("imei");
                gpsName = data.getStringExtra("gpsname");
                initData();
                //切换到首页
                switchFragment(lastfragment, 0);
                lastfragment = 0;
                // Checks the first menu item by hand so the bottom bar matches the home fragment
                // that was just shown.
                navigation.getMenu().getItem(0).setChecked(true);


            }
        }
    }


}
