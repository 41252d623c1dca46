// Stand-in for the com.widget.time wheel date picker (demo code, not served by Maven): ties the
// year/month/day/hour/min wheels of a layout together.
package com.widget.time;

import android.view.View;

import java.util.Calendar;
import java.util.Locale;

public class WheelMain {
    private static final int START_YEAR = 1990;
    private static final int END_YEAR = 2100;

    /** Screen height in pixels; the wheels' text size follows it. */
    public int screenheight;

    private final boolean hasSelectTime;
    private final WheelView year;
    private final WheelView month;
    private final WheelView day;
    private final WheelView hour;
    private final WheelView min;

    /** Finds the wheels with the ids year, month, day, hour and min in view. */
    public WheelMain(View view, boolean hasSelectTime) {
        this.hasSelectTime = hasSelectTime;
        year = wheel(view, "year");
        month = wheel(view, "month");
        day = wheel(view, "day");
        hour = wheel(view, "hour");
        min = wheel(view, "min");
    }

    private static WheelView wheel(View view, String idName) {
        int id = view.getResources().getIdentifier(idName, "id", view.getContext().getPackageName());
        return (WheelView) view.findViewById(id);
    }

    /** month counts from 0, as Calendar.MONTH does. */
    public void initDateTimePicker(int y, int m, int d, int h, int minute) {
        float textSize = screenheight > 0 ? screenheight / 50f : 36;
        for (WheelView w : new WheelView[] { year, month, day, hour, min }) {
            w.setTextSize(textSize);
        }
        year.setRange(START_YEAR, END_YEAR, "年");
        year.setCurrent(y);
        month.setRange(1, 12, "月");
        month.setCurrent(m + 1);
        Runnable fitDays = new Runnable() {
            @Override
            public void run() {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(year.getCurrent(), month.getCurrent() - 1, 1);
                day.setRange(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "日");
            }
        };
        year.setOnChanged(fitDays);
        month.setOnChanged(fitDays);
        fitDays.run();
        day.setCurrent(d);
        hour.setRange(0, 23, "时");
        hour.setCurrent(h);
        min.setRange(0, 59, "分");
        min.setCurrent(minute);
        if (!hasSelectTime) {
            hour.setVisibility(View.GONE);
            min.setVisibility(View.GONE);
        }
    }

    /** "yyyy-MM-dd HH:mm" (or "yyyy-MM-dd" without time wheels). */
    public String getTime() {
        String date = String.format(Locale.US, "%04d-%02d-%02d", year.getCurrent(), month.getCurrent(), day.getCurrent());
        if (!hasSelectTime) {
            return date;
        }
        return date + String.format(Locale.US, " %02d:%02d", hour.getCurrent(), min.getCurrent());
    }
}
