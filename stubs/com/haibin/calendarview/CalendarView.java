// Stand-in for the third-party CalendarView library (com.haibin.calendarview), written for this
// project from its callers only. Shows one month (or, when its CalendarLayout is shrunk, the week
// of the selected day), marks scheme days, and selects a day on tap. Months are 1-based.
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends FrameLayout {

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private int mShowYear;
    private int mShowMonth;
    private Calendar mSelected;
    private Map<String, Calendar> mSchemes = new HashMap<>();
    private int mMinKey = 19000101;
    private int mMaxKey = 21001231;
    private boolean mWeekMode;
    private MonthView mMonthView;
    private WeekView mWeekView;
    private OnMonthChangeListener mMonthChangeListener;
    private OnViewChangeListener mViewChangeListener;
    private OnCalendarInterceptListener mInterceptListener;
    private OnCalendarSelectListener mSelectListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelected = today();
        mShowYear = mSelected.getYear();
        mShowMonth = mSelected.getMonth();
        // This stub finds the month_view and week_view attributes by name in the app's resources
        // at run time. The real library declares them in its own styleable. When the layout names
        // no view class, both fall back to a built-in plain grid.
        MonthView monthView = (MonthView) viewNamed(context, attrs, "month_view");
        setMonthView(monthView != null ? monthView : new PlainMonthView(context));
        WeekView weekView = (WeekView) viewNamed(context, attrs, "week_view");
        setWeekView(weekView != null ? weekView : new PlainWeekView(context));
    }

    /**
     * The month or week view class a layout names through app:month_view / app:week_view (attrs
     * the app declares), made with its (Context) constructor; null when the layout names none.
     */
    private static Object viewNamed(Context context, AttributeSet attrs, String attr) {
        int id = context.getResources().getIdentifier(attr, "attr", context.getPackageName());
        if (attrs == null || id == 0) return null;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        String name = a.getString(0);
        a.recycle();
        if (name == null) return null;
        try {
            return Class.forName(name).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("CalendarView: can't make " + name, e);
        }
    }

    /**
     * The real library builds one month view per page of a pager. This stub keeps a single
     * MonthView, and every change to the shown month or selection redraws it through refresh.
     */
    private void setMonthView(MonthView view) {
        if (mMonthView != null) removeView(mMonthView);
        mMonthView = view;
        view.mHost = this;
        view.update();
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setVisibility(mWeekMode ? View.GONE : View.VISIBLE);
    }

    private void setWeekView(WeekView view) {
        if (mWeekView != null) removeView(mWeekView);
        mWeekView = view;
        view.mHost = this;
        view.update();
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setVisibility(mWeekMode ? View.VISIBLE : View.GONE);
    }

    private static Calendar today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return new Calendar(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
    }

    public int getCurYear() { return today().getYear(); }

    public int getCurMonth() { return today().getMonth(); }

    public int getCurDay() { return today().getDay(); }

    public Calendar getSelectedCalendar() { return mSelected; }

    public void setOnMonthChangeListener(OnMonthChangeListener l) { mMonthChangeListener = l; }

    public void setOnViewChangeListener(OnViewChangeListener l) { mViewChangeListener = l; }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener l) { mInterceptListener = l; }

    public void setOnCalendarSelectListener(OnCalendarSelectListener l) { mSelectListener = l; }

    /** Marks the days keyed by their yyyyMMdd string. */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes = schemes == null ? new HashMap<String, Calendar>() : new HashMap<>(schemes);
        refresh();
    }

    /** Redraws, so a new day is shown as today. */
    public void updateCurrentDate() {
        refresh();
    }

    /** Limits the reachable dates to min..max inclusive (months 1-based). */
    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        mMinKey = minYear * 10000 + minMonth * 100 + minDay;
        mMaxKey = maxYear * 10000 + maxMonth * 100 + maxDay;
        refresh();
    }

    /** The days 1..last of the shown month. */
    public List<Calendar> getCurrentMonthCalendars() {
        List<Calendar> list = new ArrayList<>();
        for (Calendar day : monthCells()) {
            if (day != null) list.add(day);
        }
        return list;
    }

    /** Selects the given day and shows its month. */
    public void scrollToCalendar(int year, int month, int day) {
        Calendar target = new Calendar(year, month, day);
        if (!inRange(target)) {
            if (mSelectListener != null) mSelectListener.onCalendarOutOfRange(target);
            return;
        }
        select(target, false);
    }

    /**
     * This stub swaps the shown month at once, with no page animation. The real library scrolls
     * its month pager.
     */
    public void scrollToNext() {
        moveMonth(1);
    }

    public void scrollToPre() {
        moveMonth(-1);
    }

    /** Shows the month delta months away; the selection moves to today or the 1st of it. */
    private void moveMonth(int delta) {
        int index = mShowYear * 12 + mShowMonth - 1 + delta;
        int year = index / 12;
        int month = index % 12 + 1;
        Calendar first = new Calendar(year, month, 1);
        Calendar today = today();
        Calendar target = today.getYear() == year && today.getMonth() == month ? today : first;
        if (!inRange(target)) {
            target = inRange(first) ? first : new Calendar(mMinKey / 10000, mMinKey / 100 % 100, mMinKey % 100);
        }
        if (!inRange(target) || target.getYear() != year || target.getMonth() != month) return;
        select(target, false);
    }

    /** Tap on a day cell. */
    void onDayClicked(Calendar day) {
        if (!inRange(day)) {
            if (mSelectListener != null) mSelectListener.onCalendarOutOfRange(day);
            return;
        }
        if (mInterceptListener != null && mInterceptListener.onCalendarIntercept(day)) {
            mInterceptListener.onCalendarInterceptClick(day, true);
            return;
        }
        select(day, true);
    }

    private void select(Calendar day, boolean isClick) {
        boolean monthChanged = day.getYear() != mShowYear || day.getMonth() != mShowMonth;
        mSelected = new Calendar(day.getYear(), day.getMonth(), day.getDay());
        mShowYear = day.getYear();
        mShowMonth = day.getMonth();
        refresh();
        if (mSelectListener != null) mSelectListener.onCalendarSelect(mSelected, isClick);
        if (monthChanged && mMonthChangeListener != null) mMonthChangeListener.onMonthChange(mShowYear, mShowMonth);
    }

    /** Switches between the month grid and the week row; used by CalendarLayout. */
    void setWeekMode(boolean weekMode) {
        if (mWeekMode == weekMode) return;
        mWeekMode = weekMode;
        mMonthView.setVisibility(weekMode ? View.GONE : View.VISIBLE);
        mWeekView.setVisibility(weekMode ? View.VISIBLE : View.GONE);
        refresh();
        if (mViewChangeListener != null) mViewChangeListener.onViewChange(!weekMode);
    }

    private boolean inRange(Calendar day) {
        return day.key() >= mMinKey && day.key() <= mMaxKey;
    }

    Calendar schemeOf(Calendar day) {
        return mSchemes.get(day.toString());
    }

    private void refresh() {
        mMonthView.update();
        mWeekView.update();
    }

    private static int daysIn(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /** The shown month in whole Sunday-first weeks; days of other months are null. */
    List<Calendar> monthCells() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(mShowYear, mShowMonth - 1, 1);
        List<Calendar> cells = new ArrayList<>();
        for (int i = c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY; i > 0; i--) {
            cells.add(null);
        }
        int days = daysIn(mShowYear, mShowMonth);
        for (int d = 1; d <= days; d++) {
            cells.add(new Calendar(mShowYear, mShowMonth, d));
        }
        while (cells.size() % 7 != 0) cells.add(null);
        return cells;
    }

    /** The Sunday-first week holding the selected day. */
    List<Calendar> weekCells() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(mSelected.getYear(), mSelected.getMonth() - 1, mSelected.getDay());
        c.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
        List<Calendar> cells = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            cells.add(new Calendar(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                    c.get(java.util.Calendar.DAY_OF_MONTH)));
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return cells;
    }

    /** Default month grid: day numbers, a circle for the selection, a dot for schemes. */
    static final class PlainMonthView extends MonthView {
        PlainMonthView(Context context) { super(context); }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            drawPlainSelected(canvas, x, y);
            return true;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
            drawPlainScheme(canvas, x, y);
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            drawPlainText(canvas, calendar, x, y, isSelected);
        }
    }

    /** Default week row, drawn like PlainMonthView. */
    static final class PlainWeekView extends WeekView {
        PlainWeekView(Context context) { super(context); }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
            drawPlainSelected(canvas, x, 0);
            return true;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
            drawPlainScheme(canvas, x, 0);
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
            drawPlainText(canvas, calendar, x, 0, isSelected);
        }
    }
}
