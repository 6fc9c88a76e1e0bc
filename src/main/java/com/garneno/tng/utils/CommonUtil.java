package com.garneno.tng.utils;

import android.widget.CheckBox;

import java.util.List;

/**
 * CheckBoxes used as one radio group
 */
public class CommonUtil {

    public static void unCheck(List<CheckBox> boxes) {
        for (CheckBox cb : boxes) {
            cb.setChecked(false);
        }
    }

    /**
     * Checked box's tag, else its text; "" when none is checked.
     */
    public static String getOne(List<CheckBox> boxes) {
        for (CheckBox cb : boxes) {
            if (cb.isChecked()) {
                return cb.getTag() != null ? cb.getTag().toString() : cb.getText().toString();
            }
        }
        return "";
    }
}
