// Stand-in for the third-party CalendarView library (com.haibin.calendarview), written for this
// project from its callers only. Shared base of MonthView and WeekView: a grid of 7 columns of
// day cells, with the paints and sizes the project's subclasses read. The grid draws the cells; over
// each day lies a view holding its number and, on a marked day, its mark (the scheme's text, else a dot),
// both drawn clear; its click selects the day as a tap would.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

abstract class DayGridView extends ViewGroup {
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;
    protected Paint mSchemePaint = newPaint(0xFF3F8CFF);
    protected Paint mSelectedPaint = newPaint(0xFF3F8CFF);
    protected Paint mSelectTextPaint = newPaint(Color.WHITE);
    protected Paint mCurDayTextPaint = newPaint(0xFFE8453C);
    protected Paint mCurMonthTextPaint = newPaint(0xFF333333);
    protected Paint mOtherMonthTextPaint = newPaint(0xFFAAAAAA);

    /** The CalendarView this grid belongs to; set when it is added to one. */
    CalendarView mHost;

    DayGridView(Context context) {
        super(context);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        mItemHeight = (int) (48 * density + 0.5f);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                context.getResources().getDisplayMetrics());
        for (Paint p : new Paint[]{mSelectTextPaint, mCurDayTextPaint, mCurMonthTextPaint, mOtherMonthTextPaint}) {
            p.setTextSize(textSize);
            p.setTextAlign(Paint.Align.CENTER);
        }
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2f;
    }

    private static Paint newPaint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        return p;
    }

    /** Called once the cell sizes are known, before drawing. */
    protected void onPreviewHook() {
    }

    /** Cells in row order, 7 per row; null for an empty cell. */
    abstract List<Calendar> cells();

    /** Draws one cell whose top-left corner is (x, y). */
    abstract void drawCell(Canvas canvas, Calendar day, int x, int y, boolean hasScheme, boolean isSelected);

    /** Gives each cell its day view (a clear number and mark, none for an empty cell) and lays the grid out again. */
    void update() {
        List<Calendar> cells = cells();
        while (getChildCount() > cells.size()) removeViewAt(getChildCount() - 1);
        while (getChildCount() < cells.size()) {
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < 2; i++) {
                TextView text = new TextView(getContext());
                text.setTextColor(Color.TRANSPARENT);
                cell.addView(text);
            }
            cell.setOnClickListener(v -> {
                if (v.getTag() != null) mHost.onDayClicked((Calendar) v.getTag());
            });
            addView(cell);
        }
        for (int i = 0; i < cells.size(); i++) {
            Calendar day = cells.get(i);
            Calendar scheme = day == null ? null : mHost.schemeOf(day);
            ViewGroup cell = (ViewGroup) getChildAt(i);
            cell.setTag(day);
            ((TextView) cell.getChildAt(0)).setText(day == null ? "" : String.valueOf(day.getDay()));
            TextView mark = (TextView) cell.getChildAt(1);
            mark.setText(scheme == null || scheme.scheme == null || scheme.scheme.isEmpty() ? "•" : scheme.scheme);
            mark.setVisibility(scheme == null ? GONE : VISIBLE);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, getChildCount() / 7 * mItemHeight);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width / 7, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            getChildAt(i).layout(x, y, x + mItemWidth, y + mItemHeight);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemWidth = w / 7;
        onPreviewHook();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mHost == null) return;
        List<Calendar> cells = cells();
        for (int i = 0; i < cells.size(); i++) {
            Calendar day = cells.get(i);
            if (day == null) continue;
            Calendar scheme = mHost.schemeOf(day);
            if (scheme != null) {
                day.setSchemeColor(scheme.getSchemeColor());
                day.setScheme(scheme.scheme);
                if (scheme.getSchemeColor() != 0) mSchemePaint.setColor(scheme.getSchemeColor());
            }
            drawCell(canvas, day, (i % 7) * mItemWidth, (i / 7) * mItemHeight,
                    scheme != null, day.equals(mHost.getSelectedCalendar()));
        }
    }

    /** Plain drawing used by the built-in default grids: selection circle, scheme dot, number. */
    void drawPlainSelected(Canvas canvas, int x, int y) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) / 3f, mSelectedPaint);
    }

    void drawPlainScheme(Canvas canvas, int x, int y) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight * 5 / 6f, 3f, mSchemePaint);
    }

    void drawPlainText(Canvas canvas, Calendar day, int x, int y, boolean isSelected) {
        Paint text = isSelected ? mSelectTextPaint : day.isCurrentDay() ? mCurDayTextPaint : mCurMonthTextPaint;
        canvas.drawText(String.valueOf(day.getDay()), x + mItemWidth / 2f, y + mTextBaseLine, text);
    }
}
