/*
 * Draws week-row cells with the same shapes as the month view and holds two helpers that the month
 * view also calls. One tests whether a timestamp lies after today's midnight, and the other
 * converts dp to pixels. onPreviewHook sets the sizes that the draw hooks read.
 */
package com.dormera.lib_dossier.widget.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.WeekView

class DossierCalendarWeekView(context: Context) : WeekView(context) {

    private var mRadius = 0
    private var mH = 0
    private var mW = 0

    companion object {
        /**
         * 判断时间戳是否晚于今天零点
         */
        fun getDateToString(milSecond: Long): Boolean {

            // Builds today's midnight in the default time zone. A timestamp exactly at midnight
            // gives false, and only later ones give true.
            val calendar = java.util.Calendar.getInstance()
            calendar[java.util.Calendar.HOUR_OF_DAY] = 0
            calendar[java.util.Calendar.SECOND] = 0
            calendar[java.util.Calendar.MINUTE] = 0
            calendar[java.util.Calendar.MILLISECOND] = 0
            return milSecond > calendar.timeInMillis
        }

        fun dipToPx(context: Context, dpValue: Float): Int {
            val scale: Float = context.resources.displayMetrics.density
            // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 is
            // 4.5, plus 0.5 gives 5.
            return (dpValue * scale + 0.5f).toInt()
        }
    }

    override fun onPreviewHook() {
        // mH is 8 dp, so the scheme dot sits 16 dp below the cell centre.
        mRadius = Math.min(mItemWidth, mItemHeight) / 6 * 2
        mH = dipToPx(context, 8f)
        mW = dipToPx(context, 8f)
        mSchemePaint.style = Paint.Style.STROKE
    }

    override fun onDrawSelected(canvas: Canvas?, calendar: Calendar?, x: Int, hasScheme: Boolean): Boolean {
        val cx = x + mItemWidth / 2
        // The week callbacks take no y, so this y is the view's own getY() float, converted to
        // Int.
        val cy = (y + mItemHeight / 2).toInt()
        canvas!!.drawCircle(cx.toFloat(), cy.toFloat(), mRadius.toFloat(), mSelectedPaint)
        return true
    }

    override fun onDrawScheme(canvas: Canvas?, calendar: Calendar?, x: Int) {
        val cx = x + mItemWidth / 2
        val cy = (y + mItemHeight / 2).toInt()
        mSchemePaint.style = Paint.Style.FILL_AND_STROKE
        canvas!!.apply {
            // 标记圆点
            drawCircle(cx.toFloat(), (cy+ mH*2).toFloat(), 2.5f, mSchemePaint)
        }
    }

    override fun onDrawText(canvas: Canvas?, calendar: Calendar?, x: Int, hasScheme: Boolean, isSelected: Boolean) {
        // Adds the same view y so the text lines up with the circle and the dot.
        val baselineY = mTextBaseLine + y
        val cx = x + mItemWidth / 2

        if (isSelected) {
            // 选中日期
            canvas!!.drawText(calendar?.day.toString(), cx.toFloat(), baselineY, mSelectTextPaint)
        } else if (hasScheme) {
            // 有点标记(本月或者其它月)
            canvas!!.drawText(calendar!!.day.toString(), cx.toFloat(), baselineY, if (calendar.isCurrentDay) mCurDayTextPaint else if (getDateToString(calendar.timeInMillis)) mCurMonthTextPaint else mOtherMonthTextPaint)
        } else {
            // 普通日期(本月或者其它月)
            canvas!!.drawText(calendar!!.day.toString(), cx.toFloat(), baselineY, if (calendar.isCurrentDay) mCurDayTextPaint else if (getDateToString(calendar.timeInMillis)) mCurMonthTextPaint else mOtherMonthTextPaint)
        }
    }
}
