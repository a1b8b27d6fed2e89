/*
 * Draws each month cell: a circle behind the selected day, a small dot below days with a scheme,
 * and the day number. The number's paint depends on selection, on today, and on whether the day
 * lies after today's midnight. onPreviewHook sets the sizes that the draw hooks read, and the date
 * test and dp conversion come from DossierCalendarWeekView.
 */
package com.dormera.lib_dossier.widget.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView

class DossierCalendarMonthView(context: Context) : MonthView(context) {

    private var mRadius = 0
    private var mH = 0
    private var mW = 0

    override fun onPreviewHook() {
        mSchemePaint.style = Paint.Style.STROKE
        mH = DossierCalendarWeekView.dipToPx(context, 8f)
        mW = DossierCalendarWeekView.dipToPx(context, 8f)
        // Integer division runs first, so a cell whose smaller side is 100 px gives 100 / 6 = 16
        // and then a radius of 32 px.
        mRadius = Math.min(mItemWidth, mItemHeight) / 6 * 2
    }

    override fun onDrawSelected(canvas: Canvas?, calendar: Calendar?, x: Int, y: Int, hasScheme: Boolean): Boolean {
        val cx = x + mItemWidth / 2
        val cy = y + mItemHeight / 2
        canvas!!.drawCircle(cx.toFloat(), cy.toFloat(), mRadius.toFloat(), mSelectedPaint)
        // Returning true lets the base view still draw the scheme dot on a selected day.
        return true
    }

    override fun onDrawScheme(canvas: Canvas?, calendar: Calendar?, x: Int, y: Int) {
        val cx = x + mItemWidth / 2
        val cy = y + mItemHeight / 2
        // Switches away from the STROKE style set in onPreviewHook so the dot is drawn solid.
        mSchemePaint.style = Paint.Style.FILL_AND_STROKE
        canvas!!.drawCircle(cx.toFloat(), (cy + mH * 2).toFloat(), 2.5f, mSchemePaint)
    }

    override fun onDrawText(canvas: Canvas?, calendar: Calendar?, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean) {
        val baselineY = mTextBaseLine + y
        val cx = x + mItemWidth / 2

        // When the day is not selected, today uses the current-day paint, days after today's
        // midnight use the current-month paint, and earlier days use the other-month paint. The
        // scheme branch and the plain branch choose alike.
        if (isSelected) {
            // 选中日期
            canvas!!.drawText(calendar?.day.toString(), cx.toFloat(), baselineY, mSelectTextPaint)
        } else if (hasScheme) {
            // 有点标记(本月或者其它月)
            canvas!!.drawText(calendar!!.day.toString(), cx.toFloat(), baselineY, if (calendar.isCurrentDay) mCurDayTextPaint else if (DossierCalendarWeekView.getDateToString(calendar.timeInMillis)) mCurMonthTextPaint else mOtherMonthTextPaint)
        } else {
            // 普通日期(本月或者其它月)
            canvas!!.drawText(calendar!!.day.toString(), cx.toFloat(), baselineY, if (calendar.isCurrentDay) mCurDayTextPaint else if (DossierCalendarWeekView.getDateToString(calendar.timeInMillis)) mCurMonthTextPaint else mOtherMonthTextPaint)
        }
    }
}
