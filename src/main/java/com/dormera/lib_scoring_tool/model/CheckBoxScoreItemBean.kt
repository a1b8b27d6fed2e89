/*
 * A checkbox scoring item that tracks each option in a map from option value to state. The map is
 * rebuilt from the item's JSON array data or copied from another item's map, and single entries
 * change through putCheckBoxDataMap. setCheckBoxDataIfAllOptionSet writes the selected values back
 * as JSON data with a comma-joined label, but only once no entry is unset. isComplete reports the
 * same condition.
 */
package com.dormera.lib_scoring_tool.model

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.dormera.lib_scoring_tool.core.model.FormDesignData
import com.dormera.lib_scoring_tool.core.util.CheckBoxDataUtil
import java.util.TreeMap

class CheckBoxScoreItemBean(
    designData: FormDesignData? = null,
    data: FormItemData = FormItemData(),
    itemState: FormItemBean.FormItemState = FormItemBean.FormItemState()
) :
    FormItemBean(designData, data, itemState) {
    // 选项值 -> 状态：1 已选，0 未选（已完成时），-1 未设置
    private val mCheckBoxDataMap: TreeMap<String, Int> = TreeMap<String, Int>()


    init {
        LogUtils.d("CheckBoxScoreItemBean init")
        // Built with isComplete false, so a new item whose data lacks some options starts with
        // those options unset and is incomplete.
        initCheckBoxDataMap(getData(), false)
    }

    override fun copy(): FormItemBean {
        val newItem =
            CheckBoxScoreItemBean(
                designData?.copy(),
                mData.copy(),
                itemState.copy()
            )
        // The map is copied rather than rebuilt, because the new item's init pass would turn every
        // 0 entry back into -1.
        newItem.initCheckBoxDataMapByMap(mCheckBoxDataMap)
        return newItem
    }

    /**
     * 初始化数据用于管理
     */
    fun initCheckBoxDataMap(value: String?, isComplete: Boolean) {
        // Options with a null value are skipped, and saved values matching no option are dropped.
        // For options a, b, c and data ["b"], the map is a=0, b=1, c=0 when complete and a=-1,
        // b=1, c=-1 otherwise.
        mCheckBoxDataMap.clear()
        val result: ArrayList<String> = CheckBoxDataUtil.getResult(value)
        val designAttr = designAttr
        var k: String?
        val op = designAttr?.options
        if (op != null) {
            for (option in op) {
                k = option.value
                if (k != null) {
                    if (result.contains(k)) {
                        mCheckBoxDataMap[k] = 1
                    } else if (isComplete) {
                        mCheckBoxDataMap[k] = 0
                    } else {
                        mCheckBoxDataMap[k] = -1
                    }
                }
            }
        }
        setCheckBoxDataLabel()
    }

    fun initCheckBoxDataMapByMap(map: TreeMap<String, Int>) {
        this.mCheckBoxDataMap.clear()
        this.mCheckBoxDataMap.putAll(map)
        setCheckBoxDataLabel()
    }

    /**
     * The key is not checked against the options, so an unknown key becomes an extra entry and can
     * appear in the generated data.
     */
    fun putCheckBoxDataMap(key: String, value: Int) {
        mCheckBoxDataMap[key] = value
    }

    fun getCheckBoxDataMapItem(key: String): Int {
        // A key missing from the map reads as unset.
        return mCheckBoxDataMap[key] ?: -1
    }

    /**
     * 全部选择后生成数据且检查是否存在未设置的数据
     * @return true 生成数据成功，false - 全部选择前 不生成数据
     */
    fun setCheckBoxDataIfAllOptionSet(): Boolean {
        val tmpValue = ArrayList<String>()
        for (entry in mCheckBoxDataMap.entries) {
            // Returning here leaves the previous data and label in place.
            if (entry.value == CHECK_BOX_UN_SET) {
                return false
            }
            if (entry.value == CHECK_BOX_RIGHT) {
                tmpValue.add(entry.key)
            }
        }
        setCheckBoxDataLabel()
        var tmpData: String? = ""
        // With nothing selected, the data becomes an empty string rather than "[]". a=1, b=0, c=1
        // gives ["a","c"].
        if (!tmpValue.isEmpty()) {
            tmpData = Gson().toJson(tmpValue)
        }
        LogUtils.d("setCheckBoxDataIfAllOptionSet tmpData:$tmpData")
        setData(tmpData, dataLabel)
        return true
    }

    /**
     * 描述待设置，所有的都选择了再进行操作
     */
    fun setCheckBoxDataLabel(): Boolean {
        val tmpLabel = StringBuilder()
        val designAttr = designAttr
        val op = designAttr?.options
        if (op != null) {
            for (option in op) {
                // An option without a value stops the label build and returns false, leaving
                // dataLabel unchanged.
                val value = option.value ?: return false
                val itemValue = mCheckBoxDataMap[value]
                if (itemValue == CHECK_BOX_UN_SET) {
                    return false
                }
                // Entries equal to 0 and options missing from the map both fall through here, so
                // only selected options add their label.
                if (mCheckBoxDataMap[value] != CHECK_BOX_RIGHT) {
                    continue
                }
                tmpLabel.append(option.label)
                tmpLabel.append("，")
            }
        }
        // Drops the trailing full-width comma, so labels X and Z give "X，Z".
        if (tmpLabel.endsWith("，")) {
            tmpLabel.deleteCharAt(tmpLabel.length - 1)
        }
        LogUtils.d("setCheckBoxDataLabel $tmpLabel")
        dataLabel = tmpLabel.toString()
        return true
    }

    /**
     * 是否已经完成填写
     */
    override fun isComplete(): Boolean {
        // An empty map, for example from an item with no options, counts as complete.
        for (entry in mCheckBoxDataMap.entries) {
            if (entry.value == CHECK_BOX_UN_SET) {
                return false
            }
        }
        return true
    }

    companion object {
        const val CHECK_BOX_UN_SET = -1
        const val CHECK_BOX_RIGHT = 1
        const val CHECK_BOX_ERROR = 0
    }
}
