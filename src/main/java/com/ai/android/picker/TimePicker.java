/*
 * Converts between two NumberPickers and an hour of day from 0 to 23, with zero-padded labels. In
 * 12-hour mode the wheel holds 1–12, and the morning or afternoon half lives only in mIsPm, set
 * from the last hour passed to showHour. Each change of mode or of the 24-hour maximum reads the
 * hour out first, then writes it back through showHour, so the shown time survives the range
 * change.
 */
package com.ai.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import cn.garredex.mylibrary.R;

import java.util.Calendar;

/**
 * 时间选择器：小时、分钟两个 NumberPicker（两位数字显示）；24 小时制时小时为 0..maxHour24，12 小时制为 1..12
 */
public class TimePicker extends FrameLayout {
    private NumberPicker mHours, mMinutes;
    private boolean mIs24Hour = true;
    /** 12 小时制时是否为下午 */
    private boolean mIsPm;
    private int mMaxHour24 = 23;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.time_picker, this);
        mHours = (NumberPicker) findViewById(R.id.time_hours);
        mMinutes = (NumberPicker) findViewById(R.id.time_minutes);
        setRange(mMinutes, 0, 59);
        setRange(mHours, 0, mMaxHour24);
    }

    /** 设置取值范围，并以两位数字显示 */
    private static void setRange(NumberPicker picker, int min, int max) {
        String[] values = new String[max - min + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.format("%02d", min + i);
        }
        // Clearing the labels first means the old label array never has to match the new range
        // while min and max change.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);
    }

    /** 按当前制式重设小时范围并显示 hourOfDay（超出范围时取最近的值） */
    private void showHour(int hourOfDay) {
        if (mIs24Hour) {
            setRange(mHours, 0, mMaxHour24);
            mHours.setValue(hourOfDay);
        } else {
            mIsPm = hourOfDay >= 12;
            setRange(mHours, 1, 12);
            // Example: hour 0 shows 12 without mIsPm, 13 shows 1 with mIsPm set, and 12 shows 12
            // with mIsPm set.
            mHours.setValue(hourOfDay % 12 == 0 ? 12 : hourOfDay % 12);
        }
    }

    public void setCalendar(Calendar calendar) {
        showHour(calendar.get(Calendar.HOUR_OF_DAY));
        mMinutes.setValue(calendar.get(Calendar.MINUTE));
    }

    public void setIs24Hour(boolean is24Hour) {
        int hour = getHourOfDay();
        mIs24Hour = is24Hour;
        showHour(hour);
    }

    /** 24 小时制下可选的最大小时 */
    public void setMaxHour24(int maxHour) {
        int hour = getHourOfDay();
        mMaxHour24 = maxHour;
        showHour(hour);
    }

    public int getHourOfDay() {
        int value = mHours.getValue();
        // Reverses showHour: 12 with mIsPm gives 12, 12 without gives 0, and 1 with mIsPm gives
        // 13.
        return mIs24Hour ? value : value % 12 + (mIsPm ? 12 : 0);
    }

    public int getMinute() {
        return mMinutes.getValue();
    }
}
