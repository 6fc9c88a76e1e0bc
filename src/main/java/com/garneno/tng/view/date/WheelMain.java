/*
 * Drives five NumberPickers for year, month, day, hour and minute, hiding hour and minute when
 * time selection is off. Changing the year or month resets the day picker's top to that month's
 * length. initDateTimePicker sets the month before that same update, so the day is set against the
 * right range. getTime formats whatever the pickers show at that moment.
 */
package com.garneno.tng.view.date;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.garneno.tng.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年月日时分选择，布局 timepicker 的五个 NumberPicker
 */
public class WheelMain {
    /** 屏幕高度，由调用者设置；NumberPicker 自己决定大小 */
    public int screenheight;
    private boolean hasSelectTime;
    private NumberPicker year, month, day, hour, min;

    public WheelMain(View view, boolean hasSelectTime) {
        this.hasSelectTime = hasSelectTime;
        // The month picker is one-based (1–12), unlike Calendar's month.
        year = initPicker(view, R.id.year, 1970, 2100);
        month = initPicker(view, R.id.month, 1, 12);
        day = initPicker(view, R.id.day, 1, 31);
        hour = initPicker(view, R.id.hour, 0, 23);
        min = initPicker(view, R.id.min, 0, 59);
        if (!hasSelectTime) {
            hour.setVisibility(View.GONE);
            min.setVisibility(View.GONE);
        }
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        year.setOnValueChangedListener(dayRange);
        month.setOnValueChangedListener(dayRange);
    }

    private NumberPicker initPicker(View view, int id, int minValue, int maxValue) {
        NumberPicker picker = view.findViewById(id);
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        // Blocking descendant focus keeps the inner text field from taking focus, so values change
        // only by scrolling.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    /** 日的范围跟随年月 */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // Cleared, and set to day 1, so today's time or a date like the 31st cannot roll into the
        // next month.
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        // For example, year 2024 and month 2 give 29; NumberPicker pulls a larger current day down
        // to the new maximum.
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * @param month 从 0 开始
     */
    public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
        this.year.setValue(year);
        // A zero-based month such as 2 (March) shows as 3.
        this.month.setValue(month + 1);
        // The range update must come before setValue(day); otherwise day 31 would be clamped
        // against a stale, shorter month.
        updateDays();
        this.day.setValue(day);
        this.hour.setValue(hour);
        this.min.setValue(minute);
    }

    /**
     * @return yyyy-MM-dd HH:mm（不选时间时 yyyy-MM-dd）
     */
    public String getTime() {
        // For example, 2024, 3, 5 gives "2024-03-05"; Locale.US keeps the digits ASCII.
        String date = String.format(Locale.US, "%d-%02d-%02d", year.getValue(), month.getValue(), day.getValue());
        if (!hasSelectTime)
            return date;
        return date + String.format(Locale.US, " %02d:%02d", hour.getValue(), min.getValue());
    }
}
