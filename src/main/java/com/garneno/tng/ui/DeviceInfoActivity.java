/*
 * Shows one tracked device's details, looked up by the IMEI passed in the starting Intent, and
 * lets the user edit some of its fields. loadDevice asks DeviceImple for the record, and the
 * Handler hands the returned Device to updateUI, which fills the views, the two switches and the
 * icontype and drivename fields. Each onShow* method inflates an edit or icon layout and opens
 * showMenuDialog with a field key. The OK button or a switch toggle builds a "field='value'"
 * string for modifyDeviceInfo. When the server reports success, the device is loaded again so the
 * screen shows the saved values.
 */
package com.garneno.tng.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garneno.tng.R;
import com.garneno.tng.entity.Device;
import com.garneno.tng.imple.CallbackReslut;
import com.garneno.tng.imple.DeviceImple;
import com.garneno.tng.imple.UserImple;
import com.garneno.tng.utils.DatesUtil;
import com.garneno.tng.utils.ExampleUtil;
import com.garneno.tng.utils.Logger;
import com.garneno.tng.utils.MapIconUtil;
import com.garneno.tng.view.SwitchButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class DeviceInfoActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView tvname;
    /**
     * Read from the "imei" Intent extra in onCreate. It is sent unencoded in every request and
     * passed on to SysSettingActivity.
     */
    private String imei="";

    private TextView tviccid;
    private TextView tvtype;
    private  TextView tvtime;
    private  TextView tvimei;
    private  TextView tv_tel;
    private  TextView tvicon;
    private TextView tvtel_name;
    private  TextView tvsim;
    private DeviceImple deviceImple;
    private UserImple userImple;
    private  SwitchButton lbsSwitch;
    private  SwitchButton wifiSwitch;

    /**
     * Holds the "name,tel" pair taken from Device.getDrivename(). The two drivename dialogs
     * rebuild the pair from this cached copy, so it must come from the latest updateUI.
     */
    private  String drivename="";

    /**
     * Starts at 22 until a device loads. The radio listener also overwrites it, so it can hold a
     * choice that has not been saved yet.
     */
    private  int icontype=22;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

         lbsSwitch= findViewById(R.id.switch_button);
        wifiSwitch= findViewById(R.id.switch_button2);

        TextView txtRight = findViewById(R.id.txtRight);
        txtRight.setBackgroundResource(R.drawable.setting_setting);
        txtRight.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        Intent intent = getIntent();
        // If the extra is missing, imei is null and requests are sent with the text "imei=null".
        imei = intent.getStringExtra("imei");

         tvname= findViewById(R.id.tvname);

        tviccid= findViewById(R.id.tviccid);
        tvtype= findViewById(R.id.tvtype);
        tvtime= findViewById(R.id.tvtime);
        tvimei= findViewById(R.id.tvimei);
        tv_tel= findViewById(R.id.tv_tel);
        tvicon= findViewById(R.id.tvicon);
        tvtel_name= findViewById(R.id.tvtel_name);
        tvsim= findViewById(R.id.tvsim);
        deviceImple=DeviceImple.getInstance(this);
        userImple=UserImple.getInstance(this);
        // Called last because the Handler's updateUI writes to every view looked up above.
        loadDevice();
    }

    /**
     * 装载设备
     */
    private void loadDevice()
    {
        String param="imei="+imei;
        // The result comes back through the handler below, not as a return value.
        deviceImple.loadDevieInfo(param,handler);
    }

    private Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what==1 is acted on; any other message code is ignored silently. A null obj
            // with code 1 shows the data_error toast.
            if(msg.what==1)
            {
                if(msg.obj!=null)
                {
                    updateUI((Device)msg.obj);
                }
                else
                    ExampleUtil.showToast(getString(R.string.data_error),DeviceInfoActivity.this);
            }
        }
    };

    private void updateUI(  final Device device)
    {
        tvname.setText(device.getGpsname());
        tvsim.setText(device.getTel());
        tvtype.setText(device.getDeviceType());
        tvimei.setText(device.getImei());
        tviccid.setText(device.getIccid());
        icontype=device.getIcotype();
        userImple.setIconType(device.getIcotype());
        // The icon shown is looked up from the device's icotype; the other three arguments are
        // fixed.
        int resourceId=MapIconUtil.getInstance(this).getIconResourceId(-1.0F,"0",device.getIcotype(),"");
        tvicon.setBackgroundResource(resourceId);
        drivename=device.getDrivename();
        // With no comma, both name and phone fields are cleared. For "Tom,555", split gives
        // ["Tom","555"], so the name reads Tom and the phone reads 555. For "Tom," split drops the
        // trailing empty part and gives ["Tom"], so tv_tel keeps whatever text it already had.
        if (ExampleUtil.isEmpty(drivename)||drivename.indexOf(",")==-1)
        {
            tv_tel.setText("");
            tvtel_name.setText("");
        }
        else
        {
            String[] list=drivename.split(",");
            if (list.length>1)
                tv_tel.setText(list[1]);
            if (list.length>0)
                tvtel_name.setText(list[0]);
        }

        // Lasttime is read as epoch milliseconds and compared with the fixed date parsed below.
        // When getDiffDays returns zero or more, the fixed device_use_time text is shown.
        // Otherwise the expiry is shown as yyyy-MM-dd.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date expriyDate = new Date(device.getLasttime());
        Date currentDate = null;
        try {
           currentDate=sdf.parse("2099-8-8");
            long day2=DatesUtil.getDiffDays(currentDate,expriyDate);
            if(day2>=0)
                tvtime.setText(getString(R.string.device_use_time));
            else
            {
                String currentDateString=sdf.format(expriyDate);
                tvtime.setText(currentDateString);
            }
        } catch (ParseException e) {

        }

        lbsSwitch.setChecked(device.isLbs());
        wifiSwitch.setChecked(device.isWifi());

            // Both listeners capture this device, so a toggle is sent only when it differs from
            // the loaded value. Each reload from updateUI attaches new listeners.
            lbsSwitch.setOnCheckedChangeListener( new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    if(device.isLbs()!=isChecked){
                        // Sends lbs='1' when switched on and lbs='0' when switched off; the wifi
                        // switch below does the same with its own key.
                        modifyDeviceInfo("lbs='"+(isChecked?1:0)+"'");
                    }
                }
            });
            wifiSwitch.setOnCheckedChangeListener( new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    if(device.isWifi()!=isChecked){
                        modifyDeviceInfo("wifi='"+(isChecked?1:0)+"'");
                    }
                }
            });
        }


    /**
     * 显示菜单
     */
    private void showMenuDialog(final View viewDia,final String folder) {
        AlertDialog.Builder modelBuilder = new AlertDialog.Builder(this);

        modelBuilder.setTitle(getString(R.string.history_tip));
        modelBuilder.setView(viewDia);


        // The "sn" and "sim" dialogs get no OK button, so those fields can only be viewed, never
        // saved.
        if (!folder.equals("sn")&&!folder.equals("sim"))
        {
            if(folder.equals("icotype"))
            {
                RadioGroup radioGroup = viewDia.findViewById(R.id.group1);
                int childCount  = radioGroup.getChildCount();
                for(int i=0 ;i<childCount;i++){
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                    // Assumes every child of group1 is a RadioButton whose tag is the icon number
                    // as text. A missing tag or a child of another type throws.
                    if (rb.getTag().toString().equals(String.valueOf(icontype))){
                        rb.setChecked(true);
                        break;
                    }
                }
                // Attached after the preselection, so checking the current icon does not run the
                // listener.
                radioGroup.setOnCheckedChangeListener(checkedChangeListener);
            }


            modelBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The icon dialog has no text field, so it skips the empty-input and quote
                    // checks and sends the chosen number, e.g. icotype='24'.
                    if(folder.equals("icotype"))
                    {
                        modifyDeviceInfo(folder+"='"+icontype+"'");
                        return;
                    }
                    EditText edtValue= viewDia.findViewById(R.id.edtValue);
                    if (ExampleUtil.isEmpty(edtValue.getText().toString())) {
                        ExampleUtil.showToast(getString(R.string.input_device_name), DeviceInfoActivity.this);
                        return;
                    }
                    // Values are wrapped in single quotes in the field string, so input containing
                    // an apostrophe is refused.
                    if (edtValue.getText().toString().indexOf("'") != -1) {
                        ExampleUtil.showToast(getString(R.string.input_space), DeviceInfoActivity.this);
                        return;
                    }
                    if(folder.equals("drivename_name"))
                    {
                        // Only the name part changes. With drivename "Tom,555" and input "Ann",
                        // the text after the first comma is kept, giving "Ann,555". An empty value
                        // or "," gives "Ann,".
                        if(ExampleUtil.isEmpty(drivename)||drivename.equals(","))
                        {
                            drivename=edtValue.getText().toString()+","  ;
                        }
                        else
                        {
                            String tel=drivename.substring(drivename.indexOf(",")+1);
                            drivename=edtValue.getText()+","+tel;
                        }
                        // Both drivename edits are sent under the lastip key, not a drivename key.
                        modifyDeviceInfo("lastip='"+drivename+"'");
                    }
                    else if(folder.equals("drivename_tel"))
                    {
                        // Only the phone part changes. With "Tom,555" and input "777", the text
                        // before the first comma is kept, giving "Tom,777". A stored value with no
                        // comma is replaced whole, so "Tom" becomes ",777".
                        if(ExampleUtil.isEmpty(drivename)||drivename.indexOf(",")==-1||drivename.equals(","))
                        {
                            drivename=","+edtValue.getText().toString();
                        }
                        else{
                            String name=drivename.substring(0,drivename.indexOf(","));
                            drivename=name+","+edtValue.getText();
                        }
                        modifyDeviceInfo("lastip='"+drivename+"'");
                    }
                    else
                        modifyDeviceInfo(folder+"='"+edtValue.getText().toString()+"'");


                }
            });
        }

        // Cancel only closes the dialog. A radio choice made before cancelling stays in icontype
        // until the next updateUI resets it.
        modelBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        modelBuilder.show();
    }


    public  void onShowName(View view)
    {
        View viewDia = LayoutInflater.from(this).inflate(R.layout.layout_edit_one, null);
        EditText edtValue= viewDia.findViewById(R.id.edtValue);
        edtValue.setText(tvname.getText().toString());
        showMenuDialog(viewDia,"gpsname");
    }

    public  void onShowSelectIcon(View view)
    {
        View viewDia = LayoutInflater.from(this).inflate(R.layout.layout_device_icon, null);
        showMenuDialog(viewDia,"icotype");
    }


    public  void onShowImei(View view)
    {
        View viewDia = LayoutInflater.from(this).inflate(R.layout.layout_edit_one, null);
        EditText edtValue= viewDia.findViewById(R.id.edtValue);
        edtValue.setText(tvimei.getText().toString());
        showMenuDialog(viewDia,"sn");
    }

    public  void onShowSim(View view)
    {
        View viewDia = LayoutInflater.from(this).inflate(R.layout.layout_edit_one, null);
        EditText edtValue= viewDia.findViewById(R.id.edtValue);
        edtValue.setText(tvsim.getText().toString());
        // The field labelled SIM is saved under the mobile key. The ICCID dialog below uses "sim",
        // which showMenuDialog treats as view-only.
        showMenuDialog(viewDia,"mobile");
    }

    public  void onShowIccid(View view)
    {
        View viewDia = LayoutInflater.from(this).inflate(R.layout.layout_edit_one, null);
        EditText edtValue= viewDia.findViewById(R.id.edtValue);
        edtValue.setText(tviccid.getText().toString());
        showMenuDialog(viewDia,"sim");
    }
    public  void onShowDrivename(View view)
    {
        View viewDia = LayoutInflater.from(this).inflate(R.layout.layout_edit_one, null);
        EditText edtValue= viewDia.findViewById(R.id.edtValue);
        edtValue.setText(tvtel_name.getText().toString());
        showMenuDialog(viewDia,"drivename_name");
    }
    public  void onShowDrivename_Tel(View view)
    {
        View viewDia = LayoutInflater.from(this).inflate(R.layout.layout_edit_one, null);
        EditText edtValue= viewDia.findViewById(R.id.edtValue);
        edtValue.setText(tv_tel.getText().toString());
        showMenuDialog(viewDia,"drivename_tel");
    }

    /**
     * 保存设备信息
     */
    private void modifyDeviceInfo(String folderStr) {
        // Only folderStr is URI-encoded, so its quotes, commas and spaces survive as one
        // parameter; imei is appended as it is.
        String param = "imei=" + imei +"&folderStr="+Uri.encode(folderStr);
        deviceImple.modifyDeviceFolder(param, new CallbackReslut() {
            @Override
            public void onCallResultStr(String result) {
                           try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A missing "success" key counts as failure. Unparseable JSON is
                                // logged and also shows the failure toast.
                                if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                                    // Reloading refreshes the views and drivename, so the next
                                    // drivename edit starts from the saved pair.
                                    loadDevice();
                                    ExampleUtil.showToast(getString(R.string.openstor_suc), DeviceInfoActivity.this);
                                } else {
                                    ExampleUtil.showToast(getString(R.string.openstor_fail), DeviceInfoActivity.this);
                                }
                            } catch (Exception e) {
                                Logger.e("DeviceInfoActivity.modifyDeviceInfo",e.toString());
                                ExampleUtil.showToast(getString(R.string.openstor_fail), DeviceInfoActivity.this);
                            }
                        }
        });
    }
    /**
     * 图标选择事件
     *
     */
RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Maps the nine radio ids to icon numbers 21 to 29 in order. Any other id leaves icontype
        // unchanged.
        switch (checkedId)
        {
            case  R.id.radio1:
                icontype=21;
                break;
            case  R.id.radio2:
                icontype=22;
                break;
            case  R.id.radio3:
                icontype=23;
                break;
            case  R.id.radio4:
                icontype=24;
                break;
            case  R.id.radio5:
                icontype=25;
                break;
            case  R.id.radio6:
                icontype=26;
                break;
            case  R.id.radio7:
                icontype=27;
                break;
            case  R.id.radio8:
                icontype=28;
                break;
            case  R.id.radio9:
                icontype=29;
                break;
        }
    }
};

    @Override
    public void onClick(View v) {
        // Back closes the screen. The settings button opens SysSettingActivity for the same IMEI.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.txtRight:
                Intent intent = new Intent(DeviceInfoActivity.this, SysSettingActivity.class);
                intent.putExtra("imei",imei);
                startActivity(intent);
                break;
            case  R.id.switch_button:
                lbsSwitch.isChecked();
                break;

        }
    }

}
