/*
 * Runs the login screen. It restores the saved login type, saved account list and last credentials
 * through UserImple, then lets the user pick a saved login from a dropdown, pick a map type from a
 * top-right menu and toggle the agreement mark. LoginUser sends either a user login or a device
 * (IMEI) login, and both report back on handler; on success the credentials are saved and
 * DiskActivity opens. After the agreement is accepted, an update check runs on handlerDownload,
 * which can download an APK with a progress dialog and hand it to the system installer.
 */
package com.garneno.tng.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.garneno.tng.R;
import com.garneno.tng.dialog.LoadingDialog;
import com.garneno.tng.gps.MapType;
import com.garneno.tng.imple.DeviceImple;
import com.garneno.tng.imple.UserImple;
import com.garneno.tng.utils.CommonUtil;
import com.garneno.tng.utils.DownloadInstallAppUtills;
import com.garneno.tng.utils.ExampleUtil;
import com.garneno.tng.utils.FileDownLoaderCallBack;
import com.garneno.tng.utils.FileUtils;
import com.garneno.tng.utils.Logger;
import com.garneno.tng.view.LoginSelectAdapter;
import com.garneno.tng.view.TopPopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText edtUser, edtPwd;
    private UserImple userImple;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
     * newer instance is never wiped by an older one being destroyed.
     */
    public static LoginActivity instance;
    private TopPopWindow topPopWindow = null;
    /**
     * Each map holds the string keys username, pwd and type from the saved login JSON. Positions
     * are kept in step with userImple's stored list, because the delete callback removes the same
     * index from both.
     */
    private List<Map<String, String>> logins = new ArrayList<Map<String, String>>();
    /**
     * Path of the app-specific external directory "aloe"; downloaded APKs are written here and
     * checkPermissioin creates it when missing.
     */
    private String dirStr = "";
    /**
     * Doubles as the agreement state: R.drawable.proto means agreed and R.drawable.proto_err means
     * not agreed. LoginUser only sends a request while it equals proto.
     */
    private int drawable_proto_id = 0;
    /**
     * The two checkboxes act as one radio group. initDatas and the saved-login click both pair
     * login type 1 with radio2 and any other type with radio1.
     */
    List<CheckBox> radios = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login);
            // The back button from the shared title bar is hidden on this screen.
            findViewById(R.id.back).setVisibility(View.GONE);
            tvRight = findViewById(R.id.txtRight);
        edtUser = findViewById(R.id.edtUser);
        edtPwd = findViewById(R.id.edtPwd);
        CheckBox radio1 = findViewById(R.id.radio1);
        // This is only the default; initDatas replaces it through changeRadios with the stored
        // login type.
        radio1.setChecked(true);
        CheckBox radio2 = findViewById(R.id.radio2);

        // The agreement starts in the accepted state, so a user who never taps tvProto can log in.
        drawable_proto_id = R.drawable.proto;
        findViewById(R.id.tvProto).setBackgroundResource(drawable_proto_id);
        radios.add(radio1);
        radios.add(radio2);
        dirStr = this.getExternalFilesDir("aloe").toString();
        radio1.setOnClickListener(this);
        radio2.setOnClickListener(this);
        instance = this;
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTopRightPopMenu();
            }
        });
        // The arrow drawable on the right of the account field opens the saved-login dropdown.
        // Only an ACTION_UP whose x lies within the right drawable's width counts: with a 600 px
        // field and a 48 px drawable, taps at x ≥ 552 match. Returning true consumes the tap so
        // the field does not also react to it. The icon switches to the up arrow even when no
        // saved logins exist, and then no popup opens.
        edtUser.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (event.getX() >= edtUser.getWidth()
                            - edtUser.getCompoundDrawables()[2]
                            .getBounds().width()) {// 判断是否点击了右侧图片
                        edtUser.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                getResources().getDrawable(R.drawable.login_up), null);
                        if (logins.size()>0)
                            showListPopulWindow();
                        return true;
                    }
                }
                return false;
            }

        });
        // Runs last because it fills edtUser, edtPwd and the radios, which must already be bound
        // above.
        initDatas();

    }
TextView tvRight;
    /**
     * Builds the agreement dialog. Accepting stores 1 through userImple and starts the update
     * check. Refusing stores 0 and closes the activity. A touch outside the dialog cannot close
     * it.
     */
    private void DialogTip(){
        View view = LayoutInflater.from(this).inflate(R.layout.layout_tksm_dialog,null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
                .setTitle("服务协议和隐私政策")
                .setPositiveButton("同意并使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        userImple.setDisplayYs(1);
                        initDownloadApk();
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        userImple.setDisplayYs(0);
                        finish();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * userImple must be fetched first because every later step reads or writes it. The dialog
     * appears only when the stored value is 0 and the locale language contains "zh". If the value
     * is already 1, the update check runs here directly. A non-Chinese locale with a stored 0
     * shows no dialog and runs no update check.
     */
    void initDatas(){
        userImple = UserImple.getInstance(this);
        String lang=  Locale.getDefault().getLanguage();
        if (userImple.getDisplayYs()==0&&lang.indexOf("zh")!=-1) {
            DialogTip();
        }
        // The layout block relat is shown only for Chinese locales; other locales keep whatever
        // visibility the layout gives it.
        if (lang.indexOf("zh")!=-1)
            findViewById(R.id.relat).setVisibility(View.VISIBLE);


            if (userImple.getLogType() == 1) {
                changeRadios(findViewById(R.id.radio2));
            } else {
                changeRadios(findViewById(R.id.radio1));
            }
            initUserList(userImple.getLogInfo());
        edtUser.setText(userImple.getAccount());
            edtPwd.setText(userImple.getPwd());
        if (userImple.getDisplayYs()==1)
            initDownloadApk();
    }
    /**
     * Expects JSON shaped like {"list":[{"username":…,"pwd":…,"type":…}]}. Entries are added one
     * at a time, so a malformed entry stops the loop but keeps those already parsed. A malformed
     * outer object leaves logins empty. getString also turns a numeric type such as 1 into "1",
     * which the item click later parses back.
     */
    private void initUserList(String listJson) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(listJson);
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for (int i =0;i<jsonArray.length();i++) {
                jsonObject = jsonArray.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                map.put("username", jsonObject.getString("username"));
                map.put("pwd", jsonObject.getString("pwd"));
                map.put("type", jsonObject.getString("type"));
                logins.add(map);
            }

        } catch (JSONException e) {

        }
    }
    /**
     * Clears every radio, checks the chosen one, then stores the group's value as the login type.
     * The result is that the displayed radio and the stored type always change together.
     */
    void changeRadios(CheckBox radio){
        CommonUtil.unCheck(radios);
        radio.setChecked(true);
        String value =CommonUtil.getOne(radios);
        Log.d("选择的值：",value);
        userImple.setLogType(Integer.parseInt(value));
    }
    /**
     * Flips the agreement state and its image. Tapping twice returns to the accepted state.
     */
    public void CheckProtocol(View v){
        if (drawable_proto_id == R.drawable.proto_err)
            drawable_proto_id = R.drawable.proto;
        else
            drawable_proto_id = R.drawable.proto_err;
        v.setBackgroundResource(drawable_proto_id);
    }

    /**
     * Opens ProtocolActivity with key "service"; YsProto below does the same with key "ys".
     */
    public void ServiceProto(View v){
        Intent it = new Intent(this, ProtocolActivity.class);
        it.putExtra("key","service");
        startActivity(it);
    }
    public void YsProto(View v){
        Intent it = new Intent(this, ProtocolActivity.class);
        it.putExtra("key","ys");
        startActivity(it);
    }
    /**
     * 显示弹出菜单
     */
    private void showTopRightPopMenu() {
        // The menu is built once, sized 400 × 450, and reused on later taps. Its initial selection
        // comes from the stored map type when it is first built.
        if (topPopWindow == null) {
            topPopWindow = new TopPopWindow(this, 400, 450  ,userImple.getMapType());
            topPopWindow.getContentView().setOnFocusChangeListener( new View.OnFocusChangeListener(){

                @Override
                public void onFocusChange(View v, boolean hasFocus){
                    // Closes the menu when its content loses focus.
                    if(hasFocus == false)
                    {
                        topPopWindow.dismiss();
                    }
                }});
            topPopWindow.setOnTopItemClick(new TopPopWindow.OnTopItemClick() {
                @Override
                public void onClick(View v, View topItem) {



                    // Each item highlights its own icon inside the menu view v and stores the
                    // matching MapType name. The chosen map type is saved immediately, not on
                    // login.
                    switch (topItem.getId()) {
                        case R.id.ll_popmenu_book:
                            unMapTypeIcon(v,R.id.imgGd,R.drawable.icon_gdmap);
                            userImple.setMapType(MapType.GAODE.toString());

                            break;
                        case R.id.ll_popmenu_record:
                            userImple.setMapType(MapType.BAIDU.toString());
                            unMapTypeIcon(v,R.id.imgBd,R.drawable.icon_bdmap);
                            break;
                        case R.id.ll_popmenu_td:
                            unMapTypeIcon(v,R.id.imgTd,R.drawable.icon_tdmap);
                            userImple.setMapType(MapType.TianDi.toString());
                            break;
                        case R.id.ll_popmenu_search:
                            unMapTypeIcon(v,R.id.imgGg,R.drawable.icon_googlemap);
                            userImple.setMapType(MapType.GOOGLE.toString());

                            break;

                    }
                }
            });
        }
        // Focus is set before showing so that the menu takes focus and the focus listener above
        // can close it.
        topPopWindow.setFocusable(true);
        topPopWindow.showAsDropDown(tvRight, 0, 0);
        topPopWindow.update();
    }
    /**
     * A new ListView and popup are built on every open, so the adapter always reflects the current
     * logins list. The popup matches the account field's width and is 400 px tall.
     */
    private void showListPopulWindow() {
        final ListView contentView = new ListView(this);
        contentView.setBackgroundColor(Color.WHITE);
        contentView.setFastScrollEnabled(true);
        contentView.setFocusable(true);
        final LoginSelectAdapter adapter = new LoginSelectAdapter(this,logins);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                edtUser.getWidth(),400);
        contentView.setAdapter(adapter);
        // A background drawable is set together with outside-touchable so that a tap outside the
        // popup closes it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置好参数之后再show
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(edtUser);

        // Deleting a row removes the same index from logins and from userImple's store, then
        // refreshes the list. The popup stays open, even when the list becomes empty.
        adapter.setOnClickMyTextView(new LoginSelectAdapter.onClickMyTextIndex() {
            @Override
            public void itemIndex(int index) {
                logins.remove(index);
                userImple.removeLoginInfo(index);
                adapter.notifyDataSetChanged();

            }
        });
        // Picking a row fills both fields and sets the radio from the row's type ("1" selects
        // radio2), which also stores that type, then closes the popup.
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> login = logins.get(position);
                edtUser.setText(login.get("username"));
                edtPwd.setText(login.get("pwd"));
                if (Integer.parseInt(login.get("type")) == 1) {
                    changeRadios(findViewById(R.id.radio2));
                } else {
                    changeRadios(findViewById(R.id.radio1));
                }
                popupWindow.dismiss();
            }
        });
        // Puts back the down-arrow icon that the touch listener swapped out when the popup opened.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                edtUser.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.login_down), null);
                popupWindow.dismiss();
            }
        });
    }
    /**
     * Checks in order: account not empty, password not empty, agreement accepted. Type 1 sends
     * username, pwd and type=1 through userImple; any other type sends username and password
     * through DeviceImple. Both answer on handler. Uri.encode percent-escapes the values, so a
     * password such as a&b is sent as a%26b and cannot split the parameters.
     */
    public void LoginUser(View view) {

        if (ExampleUtil.isEmpty(edtUser.getText().toString())) {
            ExampleUtil.showToast(getString(R.string.account_empty), this);
            return;
        }
        if (ExampleUtil.isEmpty(edtPwd.getText().toString())) {
            ExampleUtil.showToast(getString(R.string.pwd_empty), this);
            return;
        }
        if (drawable_proto_id == R.drawable.proto) {
            if (userImple.getLogType() == 1) {

                String param = "username=" + Uri.encode(edtUser.getText().toString()) + "&pwd=" + Uri.encode(edtPwd.getText().toString()) + "&type=1";
                userImple.Login(param, handler);
            } else {
                String param = "username=" + Uri.encode(edtUser.getText().toString()) + "&password=" + Uri.encode(edtPwd.getText().toString());
                DeviceImple.getInstance(this).LoginImei(param, handler);
            }
        }
        else
            ExampleUtil.showToast("请先勾选并同意服务以及隐私协议",this);

    }
    /**
     * Result codes: 0 is a response error, 1 is success, and any other value shows the general
     * data error. On success the record is built with the same username, pwd and type keys that
     * initUserList reads. JSONObject.quote escapes quotes in the text, so the stored JSON stays
     * valid. The type is written as a number.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ExampleUtil.showToast(getString(R.string.data_res_error), LoginActivity.this);
                    break;
                case 1:
                    userImple.setLoginInfo("{\"username\":" + JSONObject.quote(edtUser.getText().toString()) + ",\"pwd\":" + JSONObject.quote(edtPwd.getText().toString()) + ",\"type\":" + userImple.getLogType() + "}");
                    userImple.setAccount(edtUser.getText().toString());
                    userImple.setPwd(edtPwd.getText().toString());
                    startActivity(new Intent(LoginActivity.this, DiskActivity.class));
                    finish();
                    break;
                default:
                    ExampleUtil.showToast(getString(R.string.data_error), LoginActivity.this);
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onClick(View view) {
        // Both radios take the same path; the switch only limits it to these two ids.
        switch (view.getId()) {
            case R.id.radio1:
                changeRadios((CheckBox) view);
                break;
            case R.id.radio2:
                changeRadios((CheckBox) view);
                break;


        }
    }

    /**
     * Resets all four map icons to their normal images, then highlights the chosen one, so exactly
     * one icon looks selected. The root must be the menu view that contains all four image ids.
     */
    private void unMapTypeIcon(View root, int resId, int drawNormId){
        root.findViewById(R.id.imgBd).setBackgroundResource(R.drawable.icon_bdmap_normal);
        root.findViewById(R.id.imgGd).setBackgroundResource(R.drawable.icon_gdma_normal);
        root.findViewById(R.id.imgGg).setBackgroundResource(R.drawable.icon_googlemap_normal);
        root.findViewById(R.id.imgTd).setBackgroundResource(R.drawable.icon_tdmap_normal);
        root.findViewById(resId).setBackgroundResource(drawNormId);
    }
    /**
     * These four fields are set only after the user accepts an update and are read by
     * handlerDownload's later messages.
     */
    LoadingDialog loadingDialog = null;
    private String distUrl = "";
    AlertDialog dialog = null;
    View progressView;
/**
 * The permission check may request permissions asynchronously, but the version check starts at
 * once without waiting for the answer.
 */
private void initDownloadApk(){
    checkPermissioin();
    DownloadInstallAppUtills.getInstance(this).getNewCodeName(dirStr, handlerDownload);
}

    /**
     * Handles the update flow by message code. Code 0 is a new version whose String[] gives the
     * message text at indexes 4 and 0 and the download URL at index 2. Code 2 is progress as
     * int[]{done, total}. Code 3 is completion and code 4 is failure. The download callbacks post
     * these codes here, so every dialog change happens on this handler's thread.
     */
    private Handler handlerDownload = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    final String[] verInfo = (String[]) msg.obj;
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle(getString(R.string.history_tip));
                    builder.setMessage(String.format(getString(R.string.software_sj), verInfo[4], verInfo[0]));

                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            progressView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.layout_download_prograss, null);
                            loadingDialog = new LoadingDialog(LoginActivity.this);
                            loadingDialog.setMessage(getString(R.string.wait_response), R.mipmap.round_spinner_fade_07);
                            loadingDialog.show();
                            // Naming the file by the current time in milliseconds gives each
                            // download a fresh name, e.g. dirStr + "/123456.apk".
                            distUrl = dirStr + "/" + System.currentTimeMillis() + ".apk";
                            AlertDialog.Builder b2 = new AlertDialog.Builder(LoginActivity.this);
                            b2.setView(progressView);
                            // Qualified with LoginActivity.this because the onClick parameter is
                            // also named dialog; case 3 and case 4 dismiss this field.
                            LoginActivity.this.dialog = b2.create();
                            LoginActivity.this.dialog.show();
                            FileUtils.getInstance().startDownLoadFileSingle(verInfo[2], distUrl, new FileDownLoaderCallBack() {
                                @Override
                                public void downLoadProgress(BaseDownloadTask task, int process, int total) {
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.obj = new int[]{process, total};
                                    handlerDownload.sendMessage(msg);
                                }

                                @Override
                                public void downLoadCompleted(BaseDownloadTask task) {
                                    handlerDownload.sendEmptyMessage(3);
                                }

                                @Override
                                public void downLoadError(BaseDownloadTask task, Throwable exception) {
                                    handlerDownload.sendEmptyMessage(4);
                                }
                            });
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                    break;
                // progressView is inflated before the download starts, so it exists here. A report
                // of 512 of 2048 sets max 2048 and progress 512, a quarter-filled bar.
                case 2:
                    int[] progress = (int[]) msg.obj;
                    ProgressBar progressBar = progressView.findViewById(R.id.lownload_pro);
                    progressBar.setMax(progress[1]);
                    progressBar.setProgress(progress[0]);
                    break;
                // Closes both dialogs and installs only if a target path was recorded.
                case 3:
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    if (dialog != null)
                        dialog.dismiss();
                    if (!ExampleUtil.isEmpty(distUrl)) {
                        File file = new File(distUrl);
                        installApk(file);
                    }
                    break;
                // On failure the dialogs are closed with no message, and any partial file stays in
                // dirStr.
                case 4:
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    if (dialog != null)
                        dialog.dismiss();
                    break;
            }

        }
    };

    private void installApk(final File file) {
        if (file.exists()) {
            Intent in = new Intent(Intent.ACTION_VIEW);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置标记
            in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                in.setDataAndType(FileProvider.getUriForFile(LoginActivity.this, "com.garneno.tng.fileprovider", file), "application/vnd.android.package-archive");
            } else {
                in.setDataAndType(Uri.parse("file://" + file), "application/vnd.android.package-archive");
            }

            startActivityForResult(in, 119);
        }
    }

    /**
     * Launches another installed app by package name. Any exception thrown while looking it up or
     * starting it shows the install-failure toast.
     */
    public void startAPP(String appPackageName) {
        try {

            startActivity(getPackageManager().getLaunchIntentForPackage(appPackageName));

        } catch (Exception e) {
            ExampleUtil.showToast(getString(R.string.innstall_fail), this);
        }
    }

    /**
     * When all three permissions are granted, the download directory is created now. Otherwise all
     * three are requested together with request code 1, and the directory is created in
     * onRequestPermissionsResult.
     */
    private void checkPermissioin() {
        int permissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionStatus2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionStatus3 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionStatus == PackageManager.PERMISSION_GRANTED && permissionStatus2 == PackageManager.PERMISSION_GRANTED &&
                permissionStatus3 == PackageManager.PERMISSION_GRANTED) {

            File path = new File(dirStr);
            if (!path.exists()) {
                boolean mFlag = path.mkdirs();// 创建文件夹
                Logger.d("bb", mFlag + "");
            }

        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Code 1 matches the request made in checkPermissioin.
        if (requestCode == 1) {

            // Index 2 is WRITE_EXTERNAL_STORAGE, the permission the folder needs; a cancelled
            // request gives no results.
            if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                // The directory is created only while external storage is mounted.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {

                    File path1 = new File(dirStr);
                    if (!path1.exists()) {
                        Logger.d("jim", "path1 create:" + path1.mkdirs());
                    }
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        // The check keeps a newer LoginActivity's reference intact if an older instance is
        // destroyed after it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // No request code, including the installer's 119, gets handling beyond the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
