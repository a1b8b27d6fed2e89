/*
 * Shows a list of CalendarDayBean cells in a seven-column grid and lets the host query and change
 * them. The host can select a cell, find today's or the selected cell, take the week around a
 * cell, fill in per-day task counts and get the first and last day as formatted strings. The
 * adapter's data is the shared state, and each mutator edits the beans in place and then calls
 * notifyDataSetChanged. Today's count is stored separately in mTodayCount, and refreshCountData
 * writes that stored value into today's cell.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.followup.model.CalendarDayBean
import com.dormera.lib_dossier.util.DoCalendarCacheHelper
import com.dormera.lib_dossier.widget.adapter.DossierCalendarRVAdapter
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.dormera.lib_scoring_tool.util.TimeUtil

class DossierCalendarRVView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private lateinit var rvCalendar: RecyclerView

    private val mAdapter = DossierCalendarRVAdapter()

    /**
     * Kept so that refreshCountData can write it into today's cell again; it stays 0 until
     * setTodayCount is called.
     */
    private var mTodayCount = 0 //今日任务数
    private var mOnItemClickFun: ((item: CalendarDayBean) -> Unit)? = null

    init {
        inflate(context, R.layout.do_view_calendar_rv, this)
        findView()
        initView()
    }

    private fun findView() {
        rvCalendar = findViewById(R.id.rv_calendar)
    }

    private fun initView() {
        initRV()
    }

    private fun initRV() {
        rvCalendar.layoutManager = GridLayoutManager(context, 7)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (LimitClickUtil.isFastCLick(rvCalendar.hashCode()))
                return@setOnItemClickListener

            // The bean is read from the adapter at click time, so it reflects the latest
            // setListData.
            val item = mAdapter.data[position]
            mOnItemClickFun?.invoke(item)
        }
        rvCalendar.adapter = mAdapter
    }

    fun setOnItemClickListener(onItemClick: (item: CalendarDayBean) -> Unit) {
        mOnItemClickFun = onItemClick
    }

    fun setListData(list: List<CalendarDayBean>) {
        mAdapter.setList(list)
    }

    /**
     * Returns the first cell flagged isToday, or null when there is none or the list is empty.
     */
    fun getTodayDayBean(): CalendarDayBean? {
        mAdapter.data.forEach {
            if (it.isToday)
                return it
        }
        return null
    }

    fun setSelectItem(bean: CalendarDayBean) {
        mAdapter.data.forEach {
            // Matching on timeInMillis rather than on identity lets a bean from another list
            // select the same day here; each cell without that time is cleared.
            it.isSelected = it.timeInMillis == bean.timeInMillis
        }
        mAdapter.notifyDataSetChanged()
    }

    fun getSelectWeek(dayBean: CalendarDayBean): ArrayList<CalendarDayBean> {
        val weekList = ArrayList<CalendarDayBean>()

        var selectPosition = -1
        for ((index, calendarDayBean) in mAdapter.data.withIndex()) {
            if (calendarDayBean.timeInMillis == dayBean.timeInMillis){
                selectPosition = index
                break
            }
        }

        if (selectPosition < 0)
            return weekList

        // The bounds use the passed bean's dayOfWeek as its 1-based column: at position 10 with
        // dayOfWeek 4, startW is 7 and endW is 13, which gives seven cells.
        val startW = selectPosition - dayBean.dayOfWeek + 1
        val endW = selectPosition + (7 - dayBean.dayOfWeek)

        // A week cut off by either end of the list gives an empty list rather than a partial week.
        if (startW < 0 || endW > mAdapter.data.size - 1 || startW > endW)
            return weekList

        for (i in startW..endW){
            weekList.add(mAdapter.data[i])
        }

        return weekList
    }

    fun getSelectItem(): CalendarDayBean? {
        mAdapter.data.forEach {
            if (it.isSelected)
                return it
        }
        return null
    }

    fun refreshCountData(helper: DoCalendarCacheHelper) {
        mAdapter.data.forEach {
            if (it.isToday)
                // Today's cell takes the stored count instead of asking the helper, so call
                // setTodayCount first or today's cell shows 0.
                it.taskCount = mTodayCount
            else{
                it.taskCount = helper.getCalendarDayCountWithoutBeforeToday(it.year, it.month, it.dayOfMonth)
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    fun setTodayCount(count: Int) {
        mTodayCount = count
        // Only the first cell flagged as today is updated; the stored value is also used by later
        // refreshCountData calls.
        for (item in mAdapter.data) {
            if (item.isToday){
                item.taskCount = mTodayCount
                break
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    fun show() {
        LogUtils.d("calendarrvView show")
    }

    fun hideInvisible() {
        LogUtils.d("calendarrvView hideInvisible")
    }

    fun getRangeDate(): List<String>? {
        // An empty grid gives null, not an empty list.
        if (mAdapter.data.isEmpty())
            return null

        val startItem = mAdapter.data[0]
        val endItem = mAdapter.data.last()

        // The start is the first cell's time. The end adds 86,400,000 ms less 1,000 ms to the last
        // cell's time, so a last cell at the start of its day ends one second before the next day
        // begins.
        val start = TimeUtil.getUtcDate(startItem.timeInMillis, "yyyy/MM/dd HH:mm:ss")
        // last second of the final day
        val end = TimeUtil.getUtcDate(endItem.timeInMillis + 86400000 - 1000, "yyyy/MM/dd HH:mm:ss")

        return arrayListOf(start, end)
    }

}
