/*
 * Settings tab. It sends password and user-name changes for the saved account as form-encoded
 * requests through UserImple, and its logout button opens the login screen and closes the host
 * activity. Each answer is read as JSON and reported with a toast. Only a successful password
 * change updates the saved password and clears its fields.
 */
package com.garneno.tng.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.garneno.tng.R;
import com.garneno.tng.imple.CallbackReslut;
import com.garneno.tng.imple.UserImple;
import com.garneno.tng.ui.LoginActivity;
import com.garneno.tng.utils.ExampleUtil;
import com.garneno.tng.utils.Logger;

import org.json.JSONObject;

/**
 * 设置: changes the login password and the user name of the logged-in account, and logs out.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * These fields are assigned in onCreateView and read only from click handlers, so they are set
     * whenever a click arrives.
     */
    private EditText edtOldPwd, edtNewPwd, edtName;
    private UserImple userImple;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        userImple = UserImple.getInstance(getActivity());
        edtOldPwd = view.findViewById(R.id.edtOldPwd);
        edtNewPwd = view.findViewById(R.id.edtNewPwd);
        edtName = view.findViewById(R.id.edtName);
        view.findViewById(R.id.btnPwd).setOnClickListener(this);
        view.findViewById(R.id.btnName).setOnClickListener(this);
        view.findViewById(R.id.btnLogout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPwd:
                modifyPwd();
                break;
            case R.id.btnName:
                modifyName();
                break;
            case R.id.btnLogout:
                // Finishing the host means back from the login screen does not return here.
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
                break;
        }
    }

    private void modifyPwd() {
        final String oldPwd = edtOldPwd.getText().toString();
        final String newPwd = edtNewPwd.getText().toString();
        // The old password is checked before the new one, so only one toast shows, naming the
        // first empty field.
        if (ExampleUtil.isEmpty(oldPwd)) {
            ExampleUtil.showToast(getString(R.string.old_pwd_empty), getActivity());
            return;
        }
        if (ExampleUtil.isEmpty(newPwd)) {
            ExampleUtil.showToast(getString(R.string.new_pwd_empty), getActivity());
            return;
        }
        // Each value is encoded so that reserved characters cannot split the form. For example, a
        // password "a&b" is sent as "a%26b" rather than starting a new field.
        String param = "username=" + Uri.encode(userImple.getAccount()) + "&oldpwd=" + Uri.encode(oldPwd) + "&newpwd=" + Uri.encode(newPwd);
        userImple.modifyPwd(param, new CallbackReslut() {
            @Override
            public void onCallResultStr(String result) {
                // The saved password follows the new one only when the service accepts it.
                if (showResult(result)) {
                    // The new password is saved only after a successful answer, so a rejected
                    // change leaves the stored password as it was.
                    userImple.setPwd(newPwd);
                    edtOldPwd.setText("");
                    edtNewPwd.setText("");
                }
            }
        });
    }

    private void modifyName() {
        String name = edtName.getText().toString();
        if (ExampleUtil.isEmpty(name)) {
            ExampleUtil.showToast(getString(R.string.user_name_empty), getActivity());
            return;
        }
        // The account name goes in username, and the new display name goes in name, encoded the
        // same way as above.
        userImple.modifyNameByUser("username=" + Uri.encode(userImple.getAccount()) + "&name=" + Uri.encode(name), new CallbackReslut() {
            @Override
            public void onCallResultStr(String result) {
                // Only the toast follows. No local state is updated after a name change.
                showResult(result);
            }
        });
    }

    /**
     * Toasts the answer: success true is saved, anything else (or a reply that does not parse)
     * failed.
     */
    private boolean showResult(String result) {
        boolean success = false;
        try {
            JSONObject json = new JSONObject(result);
            // Checking has first turns a missing key into failure instead of an exception.
            // org.json's getBoolean also accepts the strings "true" and "false".
            success = json.has("success") && json.getBoolean("success");
        } catch (Exception e) {
            // Unparsable replies end here with success still false.
            Logger.e("SettingFragment.showResult", e.toString());
        }
        // Fragment.getString needs an attached context, so a reply that arrives after detach gets
        // no toast. The result is still returned.
        if (getActivity() != null) {
            ExampleUtil.showToast(getString(success ? R.string.openstor_suc : R.string.openstor_fail), getActivity());
        }
        return success;
    }
}
