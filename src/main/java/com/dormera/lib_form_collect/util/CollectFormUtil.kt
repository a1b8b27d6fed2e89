/*
 * Helpers for a form-collection screen that normalise timestamp strings, write incoming values
 * into a FormItemBean according to its control type, fill default values, and compute derived
 * values such as age and BMI. setItemDefaultValue routes its values through setItemData, and
 * setItemData sends date values through repairDateTime, which hands off to repairDateTimeTwo. The
 * two id generators share one seeded Random and draw again until the id is not already taken. The
 * remaining functions are stateless checks on an item's design data or on filled-in values.
 */
package com.dormera.lib_form_collect.util

import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.dormera.lib_form_collect.constant.CollectFormIdConstant
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.model.ItemRuleModel
import com.dormera.lib_form_collect.model.form_item.CheckBoxFormItemBean
import com.dormera.lib_scoring_tool.core.model.DataValueWithUnit
import com.dormera.lib_scoring_tool.core.model.FormDesignData
import com.dormera.lib_scoring_tool.core.model.isHaveRule
import com.dormera.lib_scoring_tool.core.model.Options
import com.dormera.lib_scoring_tool.core.util.CheckBoxDataUtil
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.TimeFormatUtils
import com.dormera.lib_scoring_tool.util.TimeUtil
import java.util.Calendar
import kotlin.math.pow
import kotlin.random.Random

object CollectFormUtil {
    /**
     * One generator, seeded from the object's hash code, serves both generateDynamicTab and
     * createDynamicOptionItemIdentifier.
     */
    private val random = Random(CollectFormUtil.hashCode())

    /**
     * 修复时间字符串: 去掉末尾的Z后, 交由 repairDateTimeTwo 补齐毫秒位与Z
     */
    fun repairDateTime(value: String?): String? {
        // A null input is returned as null, so callers get null back rather than an exception.
        if (value == null) return value
        // 首先去掉Z
        val value1 = if (value.endsWith("Z")) {
            value.substring(0, value.length - 1)
        } else {
            value
        }
        // Without the Z, a value such as "…16:49:10Z" reaches the next step at length 19 and gets
        // ".000Z" appended.
        return repairDateTimeTwo(value1)
    }

    /**
     * 时间格式修复, 补齐毫秒位与结尾Z
     * 2023-12-13 16:49:10 -> 2023-12-13 16:49:10.000Z
     * 2023-12-13 16:49:10.9 -> 2023-12-13 16:49:10.900Z
     * 2023-12-13 16:49:10.900 -> 2023-12-13 16:49:10.900Z
     */
    fun repairDateTimeTwo(value: String?): String? {
        if (value == null) return value //  null 值不处理
        var value1 = value
        // The branches are chosen by length alone. Any length not listed, such as 24 for a value
        // that already ends in ".SSSZ", is returned unchanged.
        if (value1.length == 20) {
            value1 = value1.replace("Z", "")
            value1 = value1.trim() + ".000Z"  // 去掉Z后补毫秒
        } else if (value1.length == 19) {
            value1 = value1 + ".000Z" // 无毫秒, 补毫秒与Z
        } else if (value1.length == 23) { // "yyyy-MM-dd HH:mm:ss.SSS"
            value1 += "Z" // 只补Z
        } else if (value1.length > 20 && value1.length < 23) {
            // 1.9 补00, 1.90 补0
            val ms = value1.substringAfterLast('.').removeSuffix("Z")
            val length = ms.length
            val needNum = 3 - length
            var s = "%0${needNum}d" // 前面补0，不足num位直接用0补足num位
            s = String.format(s, 0)
            value1 = value1.replaceAfterLast('.', ms + s + "Z")
        }
        return value1
    }

    /**
     * 给表单项设置数据. 特殊处理时间组件
     */
    fun setItemData(itemBean: FormItemBean, data: Any?) {
        var value1: Any? = null
        value1 = if (data != null && itemBean.designData?.selectedControlType == "date-time-picker") {
            // For date-time-picker items, non-null data must be a String, because this cast throws
            // on any other type.
            repairDateTime(data as String)
        } else {
            data
        }
        // The raw value is stored only when it is null or a String. List data (checkbox) and
        // DataValueWithUnit data skip this, so they are handled only by the type-specific branches
        // below.
        if (value1 == null || value1 is String) itemBean.setData(value1 as String?)
        // yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
        if (itemBean.designData?.selectedControlType == "date-time-picker" && (value1 == null || value1 is String) && !TextUtils.isEmpty(
                value1 as CharSequence?
            )
        ) {
            // The label shown for a date is produced by FCDateTimeUtil from the repaired string;
            // the raw data set above keeps the repaired value.
            itemBean.setDataLabel(FCDateTimeUtil.getLocalDateTime2(itemBean, value1 as String))
        } else if (itemBean.designData?.selectedControlType == "radio" || itemBean.designData?.selectedControlType == "select") {
            if ((value1 == null || value1 is String) && !TextUtils.isEmpty(
                    value1 as CharSequence?
                )
            ) {
                // The first option whose value equals the string supplies the label. If no option
                // matches, the previous label is left as it was.
                val options: MutableList<Options>? = itemBean.designAttr?.options
                if (options != null) {
                    for (options1 in options) {
                        if (options1.value == value1) {
                            itemBean.setDataLabel(options1.label)
                            break
                        }
                    }
                }
            }
        } else if (itemBean.designData?.selectedControlType == "checkbox") {
            // Only CheckBoxFormItemBean instances get list data. A checkbox item of another class
            // keeps only what was set above.
            if (itemBean is CheckBoxFormItemBean) {
                @Suppress("UNCHECKED_CAST")
                if (data != null && data is List<*>) itemBean.setListData(data as List<String>) else if (data != null && data is String) itemBean.setListData(
                    data as String?
                )
            }
        } else if (itemBean.designData?.selectedControlType == "input-number-unit") {
            // Null data clears only the magnitude. The existing unit object and its units stay in
            // place, and nothing happens if the item has no dataWithUnit yet.
            if (data == null && itemBean.dataWithUnit != null) {
                itemBean.dataWithUnit!!.magnitude = ""
            } else if (data is DataValueWithUnit) {
                // 重新生成DataValueWithUnit对象, 避免与传入对象共用
                val valueWithUnit = DataValueWithUnit()
                valueWithUnit.magnitude = data.magnitude
                // Units always come from the design's checked unit, not from the incoming object,
                // so a default or copied value is shown in the configured unit.
                valueWithUnit.units = itemBean.designAttr?.checkedUnit?.unit
                itemBean.setDataWithUnit(valueWithUnit)
            } else {
                // A plain String is accepted only for identifiers containing "fcco". Any other
                // type is logged and nothing is stored.
                if (data is String && itemBean.designData?.selectedControlType == "input-number-unit" && itemBean.designData?.identifier?.contains(
                        "fcco"
                    ) == true
                ) {
                    val dataValueWithUnit = DataValueWithUnit()
                    dataValueWithUnit.magnitude = data
                    dataValueWithUnit.units = itemBean.designAttr?.checkedUnit?.unit
                    itemBean.setDataWithUnit(dataValueWithUnit)
                    return
                }
                LogUtils.e("item data is not DataValueWithUnit $data")
            }
        } else if (itemBean.designData?.selectedControlType == "input-text" && !itemBean.designAttr?.suffix.isNullOrEmpty()) {
            if (data == null && itemBean.dataWithUnit != null) {
                itemBean.dataWithUnit!!.magnitude = ""
            } else if (data is DataValueWithUnit) {
                // 重新生成DataValueWithUnit对象, 避免与传入对象共用
                val valueWithUnit = DataValueWithUnit()
                // A null magnitude becomes an empty string, while the units are kept from the
                // incoming object.
                valueWithUnit.magnitude = if (data.magnitude != null) data.magnitude else ""
                valueWithUnit.units = data.units
                itemBean.setDataWithUnit(valueWithUnit)
            } else if (data is String) {
                val valueWithUnit = DataValueWithUnit()
                valueWithUnit.magnitude = data
                // The suffix is non-empty here because of the branch condition, so the string
                // becomes the magnitude and the suffix becomes the unit.
                valueWithUnit.units = itemBean.designAttr?.suffix.toString()
                itemBean.setDataWithUnit(valueWithUnit)
            } else {
                LogUtils.e("item data is not DataValueWithUnit $data")
            }
        } else if (itemBean.designData?.selectedControlType == "input-text" && itemBean.designData?.identifier?.contains("fcco") == true) {
            if (data == null && itemBean.dataWithUnit != null) {
                itemBean.dataWithUnit!!.magnitude = ""
            } else if (data is DataValueWithUnit) {
                // 重新生成DataValueWithUnit对象, 避免与传入对象共用
                val valueWithUnit = DataValueWithUnit()
                valueWithUnit.magnitude = if (data.magnitude != null) data.magnitude else ""
                valueWithUnit.units = data.units
                itemBean.setDataWithUnit(valueWithUnit)
            } else if (data is String) {
                val valueWithUnit = DataValueWithUnit()
                valueWithUnit.magnitude = data
                valueWithUnit.units = itemBean.designAttr?.suffix.toString()
                itemBean.setDataWithUnit(valueWithUnit)
            } else {
                LogUtils.e("item data is not DataValueWithUnit $data")
            }
        } else if (itemBean.designData?.selectedControlType == "cascade-select") {
            val dataSetName = itemBean.designAttr?.dataSetName ?: ""
            if (dataSetName == "行政区划") {
                // The code list is read from itemBean.data, which was set above only when the
                // incoming value was null or a String.
                val labelByCodes = FCAddressUtil.getLabelByCodes(itemBean.data)
                itemBean.dataLabel = labelByCodes
            }
        }
    }

    /**
     * Items with dataType 1 keep their unit object and lose only the magnitude. Other items get
     * empty data and an empty label, and a null item is ignored.
     */
    fun clearItemData(itemBean: FormItemBean?) {
        if (itemBean != null && itemBean.dataType == 1) {
            itemBean.dataWithUnit?.magnitude = ""
        } else itemBean?.setData("", "")
    }

    /**
     * 设置表单项默认值
     */
    fun setItemDefaultValue(itemBean: FormItemBean?) {
        itemBean ?: return
        if (itemBean.designAttr?.defaultValue != null) {
            if (itemBean.designData?.selectedControlType == "input-number-unit") {
                val valueWithUnit = DataValueWithUnit()
                val value = itemBean.designAttr?.defaultValue.toString()
                val double = value.toDoubleOrNull()
                if (double != null) {
                    // With no accuracy, or an accuracy of 0, a parsable default is truncated. For
                    // example, "3.7" becomes "3". Otherwise the text is kept exactly as written.
                    val checkedNumberAccuracy = itemBean.designAttr?.checkedNumberAccuracy?.toIntOrNull()
                    valueWithUnit.magnitude = if (checkedNumberAccuracy == null || checkedNumberAccuracy == 0) double.toInt().toString() else value
                } else {
                    valueWithUnit.magnitude = value
                }
                valueWithUnit.units = itemBean.designAttr?.checkedUnit?.unit
                // setItemData copies this object and replaces its units with the checked unit
                // again.
                setItemData(itemBean, valueWithUnit)
            } else {
                setItemData(itemBean, itemBean.designAttr?.defaultValue)
            }
        } else if (!itemBean.designAttr?.suffix.isNullOrEmpty() && itemBean.designData?.selectedControlType == "input-text") {
            // With no default value, a suffixed text field still gets a unit object. setItemData
            // turns the null magnitude into "" and keeps the suffix as the unit.
            val valueWithUnit = DataValueWithUnit()
            valueWithUnit.units = itemBean.designAttr?.suffix
            setItemData(itemBean, valueWithUnit)
        }
    }

    /**
     * 是否可以填写
     *
     * 标签 自定义动态选项 分组容器 不可填写
     * @param itemBean FormItemBean
     * @return Boolean
     */
    fun isItemCanSetData(itemBean: FormItemBean): Boolean {
        // Labels, dynamic options and group boxes take no input. Every other control type,
        // including an item with no design data, is fillable.
        when (itemBean.designData?.selectedControlType) {
            "label", "custom_dynamic_option",
            "group-box",
                -> return false
        }
        return true
    }

    /**
     * Unlike isItemCanSetData, this variant treats group-box as fillable.
     */
    fun isItemCanSetData1(itemBean: FormItemBean): Boolean {
        return when (itemBean.designData?.selectedControlType) {
            "label", "custom_dynamic_option",
                -> false

            else -> true
        }
    }

    /**
     * 根据出生年月计算年龄
     * @param format 时间格式
     */
    fun getAgeByFormDateTime(dateTime: String?, format: String = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"): DataValueWithUnit {
        val entityUnit = DataValueWithUnit()
        // An empty magnitude with the unit "岁" is returned for empty input, and also when the
        // computed age is negative.
        entityUnit.magnitude = ""
        entityUnit.units = "岁"
        if (TextUtils.isEmpty(dateTime)) return entityUnit
        // The birth time is parsed with the given format and only its year is compared. For
        // example, a birth year 30 years before the current year gives 30, or 29 if TimeUtil
        // reports the birthday as still ahead.
        val toEnd = TimeUtils.string2Millis(dateTime, format)
        val year = TimeUtils.getValueByCalendarField(toEnd, Calendar.YEAR)
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        // The years are subtracted, less one when this year's birthday has not come round yet.
        val age = thisYear - year - if (TimeUtil.isBirthdayAhead(toEnd)) 1 else 0
        if (age >= 0) entityUnit.magnitude = age.toString()
        return entityUnit
    }

    /**
     * 计算出生与当前时间相差年份, 年份相同时返回相差月份
     */
    fun getAgeByFormDateTimes(dateTime: String?, format: String = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"): Int {
        if (TextUtils.isEmpty(dateTime)) return 0
        // Unlike getAgeByFormDateTime, the value passes through TimeUtil.utc2Local before parsing,
        // and no correction is made for a birthday not yet reached.
        val dateTimeLocal = TimeUtil.utc2Local(dateTime, format)
        val millis = TimeUtil.stringToLong(dateTimeLocal, format)
        val year = TimeUtils.getValueByCalendarField(millis, Calendar.YEAR)
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        var diff = thisYear - year
        // 年份相同 算月份
        if (diff == 0) {
            val month = TimeUtils.getValueByCalendarField(millis, Calendar.MONTH)
            val thisMonth = Calendar.getInstance().get(Calendar.MONTH)
            // Calendar months are zero-based on both sides, so the difference is still a month
            // count. For example, month index 2 and current index 7 give 5. A future date yields a
            // negative result.
            diff = thisMonth - month
        }
        return diff
    }

    /**
     * 判断当前表单项 是否是自动计算的表单项
     */
    fun isAutoGenerateItem(itemBean: FormItemBean): Boolean {
        // designData must be non-null here, or the !! throws.
        val formId = itemBean.designData!!.formId
        val list = listOf(
            CollectFormIdConstant.FORM_ID_CREATE_PATIENT.toString(),
            CollectFormIdConstant.FORM_ID_ACS_CREATE_PATIENT.toString(),
            CollectFormIdConstant.FORM_ID_ACS_BASE_INFO.toString(),
            CollectFormIdConstant.FORM_ID_STROKE_FOLLOWUP_BASE_INFO.toString(),
            CollectFormIdConstant.FORM_ID_ERYTHREMIA_CREATE_PATIENT.toString(),
            CollectFormIdConstant.FORM_ID_ERYTHREMIA_BASE_INFO.toString(),
            CollectFormIdConstant.FORM_ID_HYPERGENIC_CREATE_PATIENT.toString(),
            CollectFormIdConstant.FORM_ID_BRAINEDMEA_CREATE_PATIENT.toString(),
            CollectFormIdConstant.FORM_ID_ACUTE_ALTITUDE_CREATE_PATIENT.toString(),
            CollectFormIdConstant.FORM_ID_STROKE_BEDSIDE.toString(),
            CollectFormIdConstant.FORM_ID_STROKE_CREATE_PATIENT.toString(),
        )
        // An "age" item is auto-computed only on the listed forms, while any identifier containing
        // "fcco" counts on every form.
        if (formId in list) {
            if (itemBean.designData!!.identifier == "age") return true
        }
        if (itemBean.designData?.identifier?.contains("fcco") == true) return true
        return false
    }

    /**
     * 计算BMI
     * @param heightStr 身高 cm
     * @param weightStr 体重 kg
     * @param accuracy 保留的小数位数
     */
    fun getBMI(heightStr: String?, weightStr: String?, accuracy: Int = 2): String {
        var entityStr = ""
        val height = heightStr?.toDoubleOrNull()
        val weight = weightStr?.toDoubleOrNull()
        // A zero weight or height gives an empty result, the same as unparsable input.
        if (height != null && weight != null && weight != 0.0 && height != 0.0) {
            // Height is converted from cm to m before squaring. For example, 170 and 65 give 65 /
            // 2.89 = 22.491349….
            var entityDouble = (weight / height.div(100).pow(2)).toString()
            if (accuracy > 0) {
                val split = entityDouble.split(".")
                // Extra decimals are cut off, not rounded, so the example above becomes "22.49"
                // with accuracy 2. Values with fewer decimals are returned as they are.
                if (split.size > 1 && split[1].length > accuracy) {
                    val charLength = split[1].length - accuracy
                    entityDouble = entityDouble.substring(0, entityDouble.length - charLength)
                }
            } else {
                // An accuracy of 0 or less truncates to a whole number, so the example gives "22".
                entityDouble = entityDouble.toDouble().toInt().toString()
            }
            entityStr = entityDouble
        }
        return entityStr
    }


    /**
     * 动态新增分组容器, 生成新的tabId
     */
    fun generateDynamicTab(tabList: List<String>): String {
        var number: Int
        do {
            number = random.nextInt(1, 1000) // 1..999
        } while (tabList.contains("fctab_$number"))
        return "fctab_${number}_"
    }

    fun generateItemRuleModel(itemBean: FormItemBean): ItemRuleModel? {
        // A missing or non-numeric formId, or an item without a rule, yields null.
        val formId = itemBean.designData!!.formId?.toIntOrNull() ?: return null
        var itemRuleModel: ItemRuleModel? = null
        if (itemBean.designData!!.isHaveRule()) {
            // When a rule exists, identifier and ruleType must be non-null, or the !! throws.
            val optionsValue = itemBean.designData!!.identifier!!
            val logicalConjunction = itemBean.designData!!.logicalConjunction
            val ruleType = itemBean.designData!!.ruleType!!
            val option = itemBean.designData!!.ruleList
            itemRuleModel = ItemRuleModel(formId, optionsValue, logicalConjunction, ruleType, option)
        }
        return itemRuleModel
    }

    /**
     *是否允许动态新增分组容器 设计器
     */
    fun isAllowDynamicAdd(itemBean: FormItemBean): Boolean {
        if (itemBean.designData?.selectedControlType != "group-box") return false
        // 未开启动态新增则不允许
        if (itemBean.designAttr?.allowDynamicAdd != true) return false
        val dynamicAddMax = itemBean.designAttr?.dynamicAddMax?.toIntOrNull()
        // A missing or unparsable maximum gives null, which is not 0, so adding stays allowed.
        // Only an explicit 0 blocks it.
        return dynamicAddMax != 0 // 最多新增次数为0 -> 不允许
    }

    /**
     * 动态新增分组容器中 新增自定义动态选项表单项
     * @param parentId 父表单项的 identifier
     */
    fun createDynamicOptionItem(formSynthesisModel: FormSynthesisModel, parentId: String): FormItemBean {
        val designData = FormDesignData()
        designData.formId = formSynthesisModel.formData.formId.toString()
        // The identifier is unique only against items already in mFormItemMap. This function does
        // not add the new item to the map.
        designData.identifier = createDynamicOptionItemIdentifier("fcdynamic_option_", formSynthesisModel)
        designData.parentId = parentId
        designData.selectedControlType = "custom_dynamic_option"
        designData.desc = ""
        designData.nameZh = ""
        designData.name = ""
        // Fixed display styling for the new item: title colour, body colour and title font size,
        // stored as a JSON string.
        designData.privateAttr = "{\"titleFontColor\":\"#000\",\"bodyColor\":\"rgba(" + "232,232,232,1)" + "\",\"titleFontSize\":16}"
        return FormItemBean(designData)
    }

    private fun createDynamicOptionItemIdentifier(prefix: String, formSynthesisModel: FormSynthesisModel): String {
        var number: Int
        var tabId: String
        do {
            number = random.nextInt(1, 1000) // 1..999
            // 生成未被占用的identifier 避免重复
            tabId = "$prefix${number}"
        } while (formSynthesisModel.mFormItemMap.containsKey(tabId))
        return tabId
    }

    /**
     * 判断CheckBox 填写内容是否相同
     */
    fun compareCheckBoxViewData(d1: String?, d2: String?): Boolean {
        if (d1 == d2) return true // 内容相同
        if (d1 == null || d2 == null) return false // 其一为null,则不相等
        // The comparison ignores order by parsing both strings with CheckBoxDataUtil. Because only
        // size and membership are compared, ["a","a","b"] and ["a","b","b"] count as equal.
        val list1 = CheckBoxDataUtil.getResult(d1)
        val list2 = CheckBoxDataUtil.getResult(d2)
        if (list1.size != list2.size) return false // 如果两个对象的长度不同,则不相等
        for (i in list1) {
            if (!list2.contains(i)) return false // 如果有一个元素不相等,则不相等
        }
        return true
    }

    fun isDefaultNotEnableItem(formItemBean: FormItemBean): Boolean {
        // designData must be non-null, or the !! throws.
        return formItemBean.designData!!.ruleType == "default"
    }

    /**
     * 验证是否符合规范
     */
    fun validaeSpecification1(formSynthesisModel: FormSynthesisModel): Boolean {
        val formItemMap = formSynthesisModel.mFormItemMap ?: return false
        val itemBean1 = formItemMap["hospitalized_date"]
        val itemBean2 = formItemMap["separation_date"]
        val itemBean3 = formItemMap["duration_of_cause"]
        // 若表单项不存在则不验证
        if (itemBean1?.dataLabel.isNullOrEmpty()) return false
        if (itemBean2?.dataLabel.isNullOrEmpty()) return false
        if (itemBean3?.dataLabel.isNullOrEmpty()) return false
        // 均有填写后再验证
        val val1 = TimeFormatUtils.getTimeMillis(itemBean1?.dataLabel)
        val val2 = TimeFormatUtils.getTimeMillis(itemBean2?.dataLabel)
        val val3 = TimeFormatUtils.getTimeMillis(itemBean3?.dataLabel)
        // The result is true when the cause time does not lie between the admission and separation
        // times, or when separation comes before admission. For example, admission 100, separation
        // 300 and cause 200 give false, while cause 50 gives true.
        return val1 > val3 || val2 < val1 || val2 < val3 || val3 < val1 || val3 > val2

    }
}
