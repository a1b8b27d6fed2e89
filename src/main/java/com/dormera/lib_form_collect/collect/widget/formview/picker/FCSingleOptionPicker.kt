/*
 * Wheel picker that offers a flat list of Options loaded through setOptionList. It preselects the
 * entry whose value matches a given string, and hands that same list back to the base picker as
 * its data.
 */
package com.dormera.lib_form_collect.collect.widget.formview.picker

import android.app.Activity
import com.github.gzuliyujiang.wheelpicker.OptionPicker
import com.dormera.lib_scoring_tool.core.model.Options

/**
 * 描述：单选选项选择器
 */
@Deprecated("未完成不能使用, 使用FCCommonRadioPickerView替代")
class FCSingleOptionPicker(activity: Activity) : OptionPicker(activity) {

    private val mOptionsList: ArrayList<Options> = ArrayList()

    fun setOptionList(list: List<Options>?) {
        // Clearing before the null check means passing null empties the list instead of keeping
        // the old options.
        mOptionsList.clear()
        if (list == null) {
            return
        }
        mOptionsList.addAll(list)
    }

    /**
     * Only the first option whose value equals the argument becomes the default. If nothing
     * matches, or the list is still empty, the base default is left unchanged.
     */
    fun setDefaultValue(optionValue: String?) {
        for (options in mOptionsList) {
            if (options.value == optionValue) {
                super.setDefaultValue(options)
                break
            }
        }
    }

    override fun provideData(): MutableList<*> {
        return mOptionsList
    }
}
