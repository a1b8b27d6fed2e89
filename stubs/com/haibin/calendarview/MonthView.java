// Stand-in for the third-party CalendarView library (com.haibin.calendarview), written for this
// project from its callers only. Draws the shown month as whole-week rows; subclasses draw cells.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

public abstract class MonthView extends DayGridView {

    public MonthView(Context context) {
        super(context);
    }

    /** Draws the selection mark; returns whether the scheme may still be drawn over it. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    List<Calendar> cells() {
        return mHost.monthCells();
    }

    @Override
    void drawCell(Canvas canvas, Calendar day, int x, int y, boolean hasScheme, boolean isSelected) {
        boolean drawScheme = !isSelected || onDrawSelected(canvas, day, x, y, hasScheme);
        if (hasScheme && drawScheme) onDrawScheme(canvas, day, x, y);
        onDrawText(canvas, day, x, y, hasScheme, isSelected);
    }
}
