// Stand-in for the third-party CalendarView library (com.haibin.calendarview), written for this
// project from its callers only. Shared base of MonthView and WeekView: a grid of 7 columns of
// day cells, with the paints and sizes the project's subclasses read.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

abstract class DayGridView extends View {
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = mHost == null ? 0 : cells().size() / 7;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), rows * mItemHeight);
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mHost == null || mItemWidth <= 0) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int col = Math.min(6, (int) (event.getX() / mItemWidth));
            int index = (int) (event.getY() / mItemHeight) * 7 + col;
            List<Calendar> cells = cells();
            if (col >= 0 && index >= 0 && index < cells.size() && cells.get(index) != null) {
                performClick();
                mHost.onDayClicked(cells.get(index));
            }
        }
        return true;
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
