/*
 * Bottom popup holding two date fields and OK and Cancel buttons. All four views share the one
 * listener passed in, so the caller tells them apart by view id. The caller reads the chosen range
 * through getStartAndEndDate.
 */
package com.garneno.tng.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.garneno.tng.R;

/**
 * 底部时间段选择：开始、结束时间（点击弹出时间选择），确定、取消都交给传入的监听
 */
public class ButtomPopWindow extends PopupWindow {
    private EditText edtStartDate;
    private EditText edtEndDate;

    public ButtomPopWindow(Activity context, View.OnClickListener listener, int width, int height) {
        super(LayoutInflater.from(context).inflate(R.layout.layout_buttom_pop, null), width, height);
        setOutsideTouchable(true);
        View root = getContentView();
        edtStartDate = root.findViewById(R.id.edtStartDate);
        edtEndDate = root.findViewById(R.id.edtEndDate);
        edtStartDate.setOnClickListener(listener);
        edtEndDate.setOnClickListener(listener);
        root.findViewById(R.id.btnOK).setOnClickListener(listener);
        root.findViewById(R.id.btnCancel).setOnClickListener(listener);
    }

    public String[] getStartAndEndDate() {
        // Raw field text, start at index 0 and end at index 1; a field left blank gives "".
        return new String[]{edtStartDate.getText().toString(), edtEndDate.getText().toString()};
    }
}
