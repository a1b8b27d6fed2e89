/*
 * Caps typed text at one decimal point and at most decimalCount digits after it by checking each
 * edit in filter; accepted edits come back unchanged, rejected ones as an empty string.
 */
package com.dormera.lib_form_collect.collect.widget

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils

class DecimalNumberInputFilter(val decimalCount: Int) : InputFilter {

    override fun filter(source: CharSequence?, start: Int, end: Int,
                        dest: Spanned?, dstart: Int, dend: Int): CharSequence? {

        if (TextUtils.isEmpty(source?.toString())) {
            return ""
        } else {
            val destStr = dest.toString()
            //已经存在小数点的情况下，不能输入小数点
            if (!TextUtils.isEmpty(destStr) && destStr.contains(".") && source.toString().contains(".")) {
                return ""
            }
            //验证小数位精度是否正确
            val split = destStr.split("\\.".toRegex()).toTypedArray()
            if (split.size > 1 && dstart > destStr.indexOf('.')) {
                val decimal = split[1]
                //看看小数点后有几位长度，加上当前输入的一个字符后超出精度的位数
                val area = decimal.length - (dend - dstart) + 1 - decimalCount
                if (area > 0) {
                    if(source.toString().length>1) return ""
                    //超出精度时，截取当前输入中不超出的部分
                    return source?.subSequence(start, end - area) ?: ""
                }
            }
        }

        return source
    }
}
