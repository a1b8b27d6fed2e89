/*
 * Throttles actions per integer code: a call within 1500 ms of the last accepted one for that code
 * is rejected and shows a toast.
 */
package com.dormera.lib_scoring_tool.util

import android.util.SparseArray

import com.blankj.utilcode.util.ToastUtils

//连续点击
object LimitClickUtil {
    private val timeMap: SparseArray<Long> = SparseArray()
    private const val STRAIGHT_CLICK_WAIT_TIME_MS = 1500

    /**
     * 是否是快速点击
     */
    fun isFastCLick(code: Int): Boolean {   //可以控制2次操作中间的间隔
        var flag = false
        val curTime: Long? = timeMap.get(code) //上次点击时间
        val nowTime = System.currentTimeMillis() //系统当下时间
        if (curTime == null) {
            timeMap.put(code, nowTime)
            return flag
        }
        // Accepted at 10000 ms, a call at 11200 gives 1200, which is rejected, and the stored time
        // stays 10000; a call at 11500 is accepted.
        val time = nowTime - curTime
        if (time >= STRAIGHT_CLICK_WAIT_TIME_MS.toLong()) {
            // Clearing also drops other codes' times, so their next call counts as a first one.
            if (timeMap.size() >= 9) { //做一次简单的垃圾回收
                timeMap.clear()
            }
            timeMap.put(code, nowTime)
        } else {
            flag = true
            ToastUtils.showShort("点击过快, 请稍后")
        }
        return flag
    }
}
