/*
 * Reports whether the device is a tablet whose manufacturer string exactly equals one fixed value,
 * logging the manufacturer each call.
 */
package com.dormera.lib_scoring_tool.util

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils

object DeviceUtil {

    fun isXiaoMiPad(): Boolean {
        // 获取设备的制造商
        val manufacturer: String? = DeviceUtils.getManufacturer()
        LogUtils.d("manufacturermodel:" + manufacturer)
        return DeviceUtils.isTablet() && manufacturer == "Xiaomi"

    }
}
