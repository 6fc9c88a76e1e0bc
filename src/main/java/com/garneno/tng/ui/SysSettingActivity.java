/*
 * Lets the user set a new device password for the IMEI passed in the launching intent. Save checks
 * that both fields are filled and equal, then sends an imei/pwd form string through
 * DeviceImple.modifyDevicePwd. The reply's "success" flag picks the success or failure toast. Both
 * the back and save clicks arrive at onClick, which either closes the screen or starts the save.
 */
package com.garneno.tng.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garneno.tng.R;
import com.garneno.tng.imple.CallbackReslut;
import com.garneno.tng.imple.DeviceImple;
import com.garneno.tng.utils.ExampleUtil;
import com.garneno.tng.utils.Logger;

import org.json.JSONObject;

/**
 * 修改设备密码（extra imei）
 */
public class SysSettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Overwritten in onCreate with the "imei" extra before any save can run.
     */
    private String imei = "";
    private EditText edtNewPwd;
    private EditText edtConfirmPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_setting);
        imei = getIntent().getStringExtra("imei");
        ((TextView) findViewById(R.id.title)).setText(R.string.device_pwd_title);
        findViewById(R.id.txtRight).setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        edtNewPwd = findViewById(R.id.edtNewPwd);
        edtConfirmPwd = findViewById(R.id.edtConfirmPwd);
    }

    private void modifyDevicePwd() {
        String pwd = edtNewPwd.getText().toString();
        // isEmpty trims, so a password of only spaces counts as empty, yet a non-blank password is
        // sent untrimmed.
        if (ExampleUtil.isEmpty(pwd) || ExampleUtil.isEmpty(edtConfirmPwd.getText().toString())) {
            ExampleUtil.showToast(getString(R.string.device_pwd_empty), this);
            return;
        }
        // Exact comparison: case and spaces must match.
        if (!pwd.equals(edtConfirmPwd.getText().toString())) {
            ExampleUtil.showToast(getString(R.string.device_pwd_differ), this);
            return;
        }
        // Uri.encode keeps '&' or '=' in the password from splitting the form string; for example
        // "a&b" is sent as "a%26b".
        String param = "imei=" + imei + "&pwd=" + Uri.encode(pwd);
        DeviceImple.getInstance(this).modifyDevicePwd(param, new CallbackReslut() {
            @Override
            public void onCallResultStr(String result) {
                boolean success = false;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // has() guards the key, so a reply without "success" counts as failure;
                    // non-JSON or null text throws into the catch and also leaves success false.
                    success = jsonObject.has("success") && jsonObject.getBoolean("success");
                } catch (Exception e) {
                    Logger.e("SysSettingActivity.modifyDevicePwd", e.toString());
                }
                ExampleUtil.showToast(getString(success ? R.string.openstor_suc : R.string.openstor_fail), SysSettingActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btnSave:
                modifyDevicePwd();
                break;
        }
    }
}
