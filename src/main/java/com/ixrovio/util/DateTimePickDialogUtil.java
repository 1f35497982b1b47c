/*
 * Shows a date picker, with an optional 24-hour time picker, in an AlertDialog preset from the
 * initial string. On the positive button it writes the chosen value into the given EditText. The
 * initial string is parsed once per dialog and also shown verbatim as the title. The text written
 * depends on showTime: yyyy-MM-dd for a date only, yyyy年MM月dd日 HH:mm with a time.
 */
package com.ixrovio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期(时间)选择对话框，确定后把选中的值写入输入框。
 * 只选日期时写 yyyy-MM-dd，带时间时写 yyyy年MM月dd日 HH:mm。
 */
public class DateTimePickDialogUtil {
    private final Activity activity;
    private final String initDateTime; // 初始时间，格式 yyyy年MM月dd日 hh:mm

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    /**
     * @param inputDate 选中后写入的输入框
     * @param showTime  是否同时选择时、分
     */
    public void dateTimePicKDialog(final EditText inputDate, final boolean showTime) {
        Calendar calendar = Calendar.getInstance();
        try {
            // When parsing fails, the stack trace is printed and the calendar keeps the current
            // time, so the pickers open on now.
            calendar.setTime(new SimpleDateFormat("yyyy年MM月dd日 hh:mm").parse(initDateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(activity);
        // No change listener is set; the picker values are read only when the user confirms.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        layout.addView(datePicker);
        // The TimePicker is always created, because the click handler refers to it, but it is
        // added to the layout only when showTime is true.
        final TimePicker timePicker = new TimePicker(activity);
        if (showTime) {
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            layout.addView(timePicker);
        }
        new AlertDialog.Builder(activity)
                .setTitle(initDateTime)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar c = Calendar.getInstance();
                        // The calendar starts from the current instant, so in date-only mode it
                        // still carries the current hour and minute, which the pattern does not
                        // print.
                        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        String pattern = "yyyy-MM-dd";
                        if (showTime) {
                            c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                            c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                            pattern = "yyyy年MM月dd日 HH:mm";
                        }
                        // Replaces any existing text; the cancel button leaves the field
                        // untouched.
                        inputDate.setText(new SimpleDateFormat(pattern).format(c.getTime()));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
