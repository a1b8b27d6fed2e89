// Stand-in for the third-party CalendarView library (com.haibin.calendarview), written for this
// project from its callers only. Draws the week (Sunday first) holding the selected day as one row.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

public abstract class WeekView extends DayGridView {

    public WeekView(Context context) {
        super(context);
    }

    /** Draws the selection mark; returns whether the scheme may still be drawn over it. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    List<Calendar> cells() {
        return mHost.weekCells();
    }

    @Override
    void drawCell(Canvas canvas, Calendar day, int x, int y, boolean hasScheme, boolean isSelected) {
        boolean drawScheme = !isSelected || onDrawSelected(canvas, day, x, hasScheme);
        if (hasScheme && drawScheme) onDrawScheme(canvas, day, x);
        onDrawText(canvas, day, x, hasScheme, isSelected);
    }
}
