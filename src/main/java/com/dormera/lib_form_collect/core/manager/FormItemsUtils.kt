/*
 * Checks form entries held in per-form models against range, date-order and amount rules, and
 * records failures as warning flags instead of throwing. initData must run first, because it
 * stores the shared FormData list and the map from form ID to FormSynthesisModel that
 * checkGroupBoxJg reads and writes. The date validators look up fields by key in one or more forms
 * and compare their parsed millisecond values. They then set designData.isWarning on the fields
 * involved and pass each field to checkGroupBoxJg with type 3, which adds the warning text to the
 * parent group-box and to the matching FormData entry as ";"-joined text and removes it again when
 * a later run clears the field. Several validators return false on every path, so callers see the
 * outcome only through these flags.
 */
package com.dormera.lib_form_collect.core.manager

import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_scoring_tool.core.model.FormData
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.TimeFormatUtils
import com.dormera.lib_scoring_tool.util.TimeUtil
import java.math.BigDecimal
import java.util.concurrent.ConcurrentHashMap

/**
 * 表单数据校验
 */
object FormItemsUtils {

    /**
     * 表单数据列表
     */
    private lateinit var mFormDataList: ArrayList<FormData>
    /**
     * 表单数据模型(Key-表单ID)
     */
    private var mFormsMap: ConcurrentHashMap<String, FormSynthesisModel>? = null

    /**
     * Warning texts are looked up by type minus one: type 1 gives the first entry and type 3,
     * which every validator here passes, gives the third. A type outside 1..4 makes
     * checkGroupBoxJg throw IndexOutOfBoundsException. Removal matches these texts by string
     * equality, so two equal entries would merge into one in the joined strings.
     */
    val mErrorList = mutableListOf("不符合规范","超出取值范围", "时间不符合先后逻辑", "金额异常")

    /**
     * Stores references to the caller's list and map, so warnings written here are visible to the
     * caller. It must run before any check reaches checkGroupBoxJg with a group-box parent,
     * because mFormDataList is lateinit and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    fun initData(mFormDataList: ArrayList<FormData>, mFormsMap: ConcurrentHashMap<String, FormSynthesisModel>){
        this.mFormDataList = mFormDataList
        this.mFormsMap = mFormsMap
    }

    /**
     * 将子项的警告状态同步到所属 group-box 及表单总表
     *@param  mFormItemBean childBean
     *@param  type 错误类型，取 mErrorList[type-1]
     */
    fun checkGroupBoxJg(mFormItemBean: FormItemBean, type: Int){
        // Items without a parentId are ignored, so top-level fields never change the group-box or
        // FormData warnings.
        val parentId = mFormItemBean.designData?.parentId ?: return
        // The owning model is found by the item's formId. If the map was never set or holds no
        // such form, nothing changes. The formId must not be null, because ConcurrentHashMap.get
        // rejects null keys with NullPointerException.
        val model = mFormsMap?.get(mFormItemBean.designData?.formId) ?: return
        // Only true and false are handled, so an item whose isWarning is null changes nothing. A
        // flagged item whose parent is not a group-box also falls through both branches, and its
        // own isWarningStr is not set.
        if (mFormItemBean.designData?.isWarning == true){
            if (model.mFormItemMap?.get(parentId)?.designData?.selectedControlType == "group-box") {
                // The child keeps the text of its last warning. The clearing branch below reads
                // this same text to know what to remove, so the text stays on the child even after
                // isWarning turns false.
                mFormItemBean.designData?.isWarningStr = mErrorList[type-1]
                model.mFormItemMap?.get(parentId)?.designData?.isWarning = true
                val parentWarningStr = model.mFormItemMap?.get(parentId)?.designData?.isWarningStr
                // The parent collects distinct texts joined with ";". For example, a parent
                // holding "超出取值范围" that receives a type 3 warning becomes "超出取值范围;时间不符合先后逻辑". A
                // second type 3 warning adds nothing, because the split list already contains that
                // text.
                if (parentWarningStr.isNullOrEmpty()){
                    model.mFormItemMap?.get(parentId)?.designData?.isWarningStr = mFormItemBean.designData?.isWarningStr.toString()
                }else{
                    if (!parentWarningStr.split(";").contains(mFormItemBean.designData?.isWarningStr)){
                        model.mFormItemMap?.get(parentId)?.designData?.isWarningStr = "${parentWarningStr};${mFormItemBean.designData?.isWarningStr}"
                    }
                }
                // Every FormData entry whose formId, turned into a string, equals the item's
                // formId is updated the same way as the parent. The form's row in the list
                // therefore shows the union of its group-box warnings.
                mFormDataList.forEach {
                    if (it.formId.toString() == mFormItemBean.designData?.formId){
                        //更新到总表中
                        it.isWarning = true
                        val warningStr = it.isWarningStr
                        if (warningStr.isNullOrEmpty()){
                            it.isWarningStr = mFormItemBean.designData?.isWarningStr.toString()
                        }else{
                            if (!warningStr.split(";").contains(mFormItemBean.designData?.isWarningStr)){
                                it.isWarningStr = "${warningStr};${mFormItemBean.designData?.isWarningStr}"
                            }
                        }
                    }
                }
                return
            }
        }
        // Clearing path. It removes the child's last warning text from the form's FormData entry
        // only when no other flagged field in the same form carries that text. It never edits the
        // parent group-box's isWarningStr.
        if (mFormItemBean.designData?.isWarning == false){
            if (model.mFormItemMap?.get(parentId)?.designData?.selectedControlType == "group-box") {
                mFormDataList.forEach {
                    if (it.formId.toString() == mFormItemBean.designData?.formId){
                        val warningStr = it.isWarningStr
                        if (!warningStr.isNullOrEmpty()) {
                            val strList = arrayListOf<String>().apply {
                                addAll(warningStr.split(";"))
                            }
                            // A child that was never flagged has no stored text, so it removes
                            // nothing here.
                            if (strList.size>0 && !mFormItemBean.designData?.isWarningStr.isNullOrEmpty()) {
                                // For example, if a field set by another check in the same form is
                                // still flagged with the type 3 text, clearing this field keeps
                                // the text in the totals. The text goes only when the last field
                                // carrying it is cleared.
                                if (strList.contains(mFormItemBean.designData?.isWarningStr) && !hasOtherWarning(model, mFormItemBean)) {
                                    strList.remove(mFormItemBean.designData?.isWarningStr)
                                    // The string is rebuilt from the remaining entries, joined
                                    // with ";". For example, "A;B;C" with B removed becomes "A;C",
                                    // and removing the only entry leaves "" and sets isWarning to
                                    // false. remove drops the first match only.
                                    it.isWarningStr = ""
                                    it.isWarning = strList.isNotEmpty()
                                    for (i in strList.indices) {
                                        if (i == 0) {
                                            it.isWarningStr = strList[i]
                                        } else {
                                            it.isWarningStr = "${it.isWarningStr};${strList[i]}"
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                //查询是否有为true的项
                val id = model.mFormItemMap?.get(parentId)?.designData?.identifier
                // The parent stays flagged while any item listed under its identifier in
                // mFormItemTree is still flagged; the labelled return leaves the method at the
                // first one found. If the tree has no list for that identifier, the loop does
                // nothing and the parent is cleared.
                model.mFormItemTree?.get(id)?.forEach {
                    if (it.designData?.isWarning == true){
                        return@checkGroupBoxJg
                    }
                }
                model.mFormItemMap?.get(parentId)?.designData?.isWarning = false
            }
        }

    }

    /**
     * Looks across every item of the form, not only the group-box's children. It skips the item
     * itself by identity, and skips group-boxes, whose strings are the joined parent texts.
     */
    private fun hasOtherWarning(model: FormSynthesisModel, item: FormItemBean): Boolean {
        return model.mFormItemMap?.values?.any {
            it !== item && it?.designData?.isWarning == true &&
                it?.designData?.selectedControlType != "group-box" &&
                it?.designData?.isWarningStr == item.designData?.isWarningStr
        } == true
    }

    /**
     * 验证取值范围
     */
    fun checkRange(mFormItemMapItem: FormItemBean): Boolean{
        // "input-number-unit" controls take the range of the currently checked unit, and every
        // other control uses the range on designAttr. When there is no range, the value counts as
        // within range.
        val range = if (mFormItemMapItem.designData?.selectedControlType == "input-number-unit"){
            //单位数据
            mFormItemMapItem.designAttr?.checkedUnit?.range
        }else{
            mFormItemMapItem.designAttr?.range
        }
        if (range != null) {
            try {
                // dataLabel is parsed as a double. An empty or non-numeric label throws
                // NumberFormatException, which the catch logs and turns into a false result.
                val value = mFormItemMapItem.dataLabel.toDouble()
                // A bound that is missing or does not parse is skipped, so a range with only
                // maxValue checks the upper side alone.
                val min = range.minValue?.toDoubleOrNull()
                val max = range.maxValue?.toDoubleOrNull()

                // && binds tighter than ||, so this reads as below min or above max. Bounds are
                // inclusive: with min "10" and max "20", "20" gives false and "20.5" gives true.
                // True means out of range, and this method sets no flags itself.
                if (min != null && value < min || max != null && value > max) {
                    return true
                }
            } catch (e: Exception) {
                LogUtils.e("check range error:${e.message}")
            }
        }
        return false
    }

    /**
     * Checks that hospitalized_date <= duration_of_cause <= separation_date within one form model.
     * It returns false on every path; the outcome is the isWarning flags on the three fields and
     * what checkGroupBoxJg propagates from them.
     */
    fun validaeSpecification1(formSynthesisModel: FormSynthesisModel): Boolean{
        formSynthesisModel.mFormItemMap?.let {
            val data1 = it["hospitalized_date"]
            val data2 = it["separation_date"]
            val data3 = it["duration_of_cause"]
            // If any of the three labels is missing or empty, the method returns before touching
            // flags, so warnings left by an earlier run stay in place.
            if (data1?.dataLabel?.isNotEmpty() != true || data2?.dataLabel?.isNotEmpty() != true || data3?.dataLabel?.isNotEmpty() != true){
                return false
            }
            // hospitalized_date goes through TimeFormatUtils.getTimeMillis, while the other two go
            // through TimeUtil.stringToLong with the pattern "yyyy-MM-dd".
            val v1 = TimeFormatUtils.getTimeMillis(data1?.dataLabel)
            val v2 = TimeUtil.stringToLong(data2?.dataLabel, "yyyy-MM-dd")
            val v3 = TimeUtil.stringToLong(data3?.dataLabel, "yyyy-MM-dd")

            // The six tests reduce to three: v1 <= v3, v3 <= v2 and v1 <= v2. For example, v1 =
            // 100, v3 = 200 and v2 = 150 fails on v3 > v2. Any failure flags all three fields
            // together.
            if (v1 > v3 || v1 > v2 || v2 < v1 || v2 < v3 || v3 < v1 || v3>v2){
                data1?.designData?.isWarning = true
                data2?.designData?.isWarning = true
                data3?.designData?.isWarning = true
            }else{
                data1?.designData?.isWarning = false
                data2?.designData?.isWarning = false
                data3?.designData?.isWarning = false
            }
            // These calls run in both outcomes: after a pass they remove the type 3 text that an
            // earlier failing run added to the group-box and FormData totals. The !! cannot throw,
            // because the guard above proved each field non-null.
            checkGroupBoxJg(data1!!, 3)
            checkGroupBoxJg(data2!!, 3)
            checkGroupBoxJg(data3!!, 3)
        }
        return false
    }

    /**
     * 依次执行 validaeSpecification2/3/4，任一返回 true 即返回 true
     */
    fun validaeSpecification(mFormsMap: ConcurrentHashMap<String, FormSynthesisModel>): Boolean{
        // || short-circuits, so once validaeSpecification2 returns true, validaeSpecification3 and
        // 4 do not run and their fields keep the flags from their previous run.
        return validaeSpecification2(mFormsMap)||validaeSpecification3(mFormsMap)||validaeSpecification4(mFormsMap)
    }
    fun validaeSpecificationACS(mFormsMap: ConcurrentHashMap<String, FormSynthesisModel>): Boolean{
        // Returns whatever validaeSpecification5 returns; the isWarning flags it sets are its
        // observable effect.
        return if (validaeSpecification5(mFormsMap)){
            true
        }else false
    }

    /**
     * 缺血性脑卒中时间先后校验（按 fchr_hospitalized_for_stroke 取值 1/2 分别处理）
     */
    fun validaeSpecification2(mFormsMap: ConcurrentHashMap<String, FormSynthesisModel>): Boolean{
        // Fields are read from four forms by ID. An absent form or field gives null here, and the
        // guard below then returns false without touching any flag.
        val data1 = mFormsMap["8095"]?.mFormItemMap?.get("fchr_hospitalized_for_stroke")
        val data2 = mFormsMap["8095"]?.mFormItemMap?.get("date_time_of_onset")
        val data3 = mFormsMap["8095"]?.mFormItemMap?.get("ALS_admission_date")
        val data4 = mFormsMap["8102"]?.mFormItemMap?.get("IVT_datetime")
        val data5 = mFormsMap["8105"]?.mFormItemMap?.get("fclb_episode_onset")
        val data6 = mFormsMap["8105"]?.mFormItemMap?.get("puncture_time")
        val data7 = mFormsMap["8105"]?.mFormItemMap?.get("fclb_revascularization_time")
        val data8 = mFormsMap["8222"]?.mFormItemMap?.get("hospitalized_date")
        val data9 = mFormsMap["8222"]?.mFormItemMap?.get("separation_date")
        val data10 = mFormsMap["8222"]?.mFormItemMap?.get("duration_of_cause")
        // data1 is tested on data rather than dataLabel, because its data value selects the branch
        // below. Every time field needs a non-empty label, including hospitalized_date (data8),
        // which only branch "2" compares.
        if (data1?.data?.isNotEmpty() != true ||
            data2?.dataLabel?.isNotEmpty() != true ||
            data3?.dataLabel?.isNotEmpty() != true ||
            data4?.dataLabel?.isNotEmpty() != true ||
            data5?.dataLabel?.isNotEmpty() != true ||
            data6?.dataLabel?.isNotEmpty() != true ||
            data7?.dataLabel?.isNotEmpty() != true ||
            data8?.dataLabel?.isNotEmpty() != true ||
            data9?.dataLabel?.isNotEmpty() != true ||
            data10?.dataLabel?.isNotEmpty() != true){
            return false
        }
        // v8 comes from TimeFormatUtils.getTimeMillis, while separation_date (v9) and
        // duration_of_cause (v10) are parsed with "yyyy-MM-dd".
        val v2 = TimeFormatUtils.getTimeMillis(data2?.dataLabel)
        val v3 = TimeFormatUtils.getTimeMillis(data3?.dataLabel)
        val v4 = TimeFormatUtils.getTimeMillis(data4?.dataLabel)
        val v5 = TimeFormatUtils.getTimeMillis(data5?.dataLabel)
        val v6 = TimeFormatUtils.getTimeMillis(data6?.dataLabel)
        val v7 = TimeFormatUtils.getTimeMillis(data7?.dataLabel)
        val v8 = TimeFormatUtils.getTimeMillis(data8?.dataLabel) // 入院信息中的入院时间
        val v9 = TimeUtil.stringToLong(data9?.dataLabel, "yyyy-MM-dd")
        val v10 = TimeUtil.stringToLong(data10?.dataLabel, "yyyy-MM-dd")
        // Only "1" and "2" do anything. Any other value reaches the final return false with all
        // flags untouched.
        when(data1?.data){
            "1"->{
                // Passes only when onset equals admission (v2 == v3) and v3 <= v4 <= v5 <= v6 <=
                // v7 <= v10 <= v9, with each link written as a pair of opposite tests. For
                // example, v3 = 10, v4 = 20 and v5 = 15 fails on v4 > v5 and flags all eight
                // fields. hospitalized_date is neither compared nor flagged in this branch.
                if (v2!=v3 ||
                    v3 > v4 ||
                    v3 > v5 ||
                    v3 > v6 ||
                    v3 > v7 ||
                    v3 > v9 ||
                    v3 > v10 ||
                    v4 < v3 ||
                    v4 > v5 ||
                    v4 > v6 ||
                    v4 > v7 ||
                    v4 > v9 ||
                    v4 > v10 ||
                    v5 < v3 ||
                    v5 < v4 ||
                    v5 > v6 ||
                    v5 > v7 ||
                    v5 > v9 ||
                    v5 > v10 ||
                    v6 < v3 ||
                    v6 < v4 ||
                    v6 < v5 ||
                    v6 > v7 ||
                    v6 > v9 ||
                    v6 > v10 ||
                    v7 < v3 ||
                    v7 < v4 ||
                    v7 < v5 ||
                    v7 < v6 ||
                    v7 > v9 ||
                    v7 > v10 ||
                    v9 < v3 ||
                    v9 < v4 ||
                    v9 < v5 ||
                    v9 < v6 ||
                    v9 < v7 ||
                    v9 < v10 ||
                    v10 < v3 ||
                    v10 < v4 ||
                    v10 < v5 ||
                    v10 < v6 ||
                    v10 < v7 ||
                    v10 > v9){
                    data2?.designData?.isWarning = true
                    data3?.designData?.isWarning = true
                    data4?.designData?.isWarning = true
                    data5?.designData?.isWarning = true
                    data6?.designData?.isWarning = true
                    data7?.designData?.isWarning = true
                    data9?.designData?.isWarning = true
                    data10?.designData?.isWarning = true
                }else{
                    data2?.designData?.isWarning = false
                    data3?.designData?.isWarning = false
                    data4?.designData?.isWarning = false
                    data5?.designData?.isWarning = false
                    data6?.designData?.isWarning = false
                    data7?.designData?.isWarning = false
                    data9?.designData?.isWarning = false
                    data10?.designData?.isWarning = false
                }
                // Runs after either outcome so the totals gain or lose the type 3 text. The branch
                // then falls to the final return false, so even a failure here lets
                // validaeSpecification go on to validaeSpecification3.
                checkGroupBoxJg(data2!!, 3)
                checkGroupBoxJg(data3!!, 3)
                checkGroupBoxJg(data4!!, 3)
                checkGroupBoxJg(data5!!, 3)
                checkGroupBoxJg(data6!!, 3)
                checkGroupBoxJg(data7!!, 3)
                checkGroupBoxJg(data9!!, 3)
                checkGroupBoxJg(data10!!, 3)
            }
            "2"->{
                // Branch "2" runs three chains in order and stops with true at the first failure.
                // This first chain needs v2 <= v3 <= v8: onset, admission, then hospitalized_date
                // from form 8222. A failure flags only these three, so the fields of the later
                // chains keep whatever flags they had.
                if (v2>v3 ||
                    v2>v8 ||
                    v3<v2 ||
                    v3>v8 ||
                    v8<v2 ||
                    v8<v3){
                    data2?.designData?.isWarning = true
                    data3?.designData?.isWarning = true
                    data8?.designData?.isWarning = true
                    checkGroupBoxJg(data2!!, 3)
                    checkGroupBoxJg(data3!!, 3)
                    checkGroupBoxJg(data8!!, 3)
                    return true
                }
                // Second chain: v2 <= v4 <= v5 <= v6 <= v7 <= v10 <= v9, that is onset,
                // IVT_datetime, fclb_episode_onset, puncture_time, fclb_revascularization_time,
                // duration_of_cause and separation_date. Admission (v3) is not part of it and
                // keeps its flag from the first chain.
                if (v2>v4 ||
                    v2>v5 ||
                    v2>v6 ||
                    v2>v7 ||
                    v2>v10 ||
                    v2>v9 ||
                    v4<v2 ||
                    v4>v5 ||
                    v4>v6 ||
                    v4>v7 ||
                    v4>v10 ||
                    v4>v9 ||
                    v5<v2 ||
                    v5<v4 ||
                    v5>v6 ||
                    v5>v7 ||
                    v5>v10 ||
                    v5>v9 ||
                    v6<v2 ||
                    v6<v4 ||
                    v6<v5 ||
                    v6>v7 ||
                    v6>v10 ||
                    v6>v9 ||
                    v7<v2 ||
                    v7<v4 ||
                    v7<v5 ||
                    v7<v6 ||
                    v7>v10 ||
                    v7>v9 ||
                    v10<v2 ||
                    v10<v4 ||
                    v10<v5 ||
                    v10<v6 ||
                    v10<v7 ||
                    v10>v9 ||
                    v9<v2 ||
                    v9<v4 ||
                    v9<v5 ||
                    v9<v6 ||
                    v9<v7 ||
                    v9<v10){
                    data2?.designData?.isWarning = true
                    data4?.designData?.isWarning = true
                    data5?.designData?.isWarning = true
                    data6?.designData?.isWarning = true
                    data7?.designData?.isWarning = true
                    data10?.designData?.isWarning = true
                    data9?.designData?.isWarning = true
                    checkGroupBoxJg(data2!!, 3)
                    checkGroupBoxJg(data4!!, 3)
                    checkGroupBoxJg(data5!!, 3)
                    checkGroupBoxJg(data6!!, 3)
                    checkGroupBoxJg(data7!!, 3)
                    checkGroupBoxJg(data10!!, 3)
                    checkGroupBoxJg(data9!!, 3)
                    return true
                }
                // Third chain: the same order as the second, with admission (v3) in place of
                // IVT_datetime (v4). It runs only when the second chain passed, so v4 already lies
                // between v2 and v5 here.
                if (v2>v3 ||
                    v2>v5 ||
                    v2>v6 ||
                    v2>v7 ||
                    v2>v10 ||
                    v2>v9 ||
                    v3<v2 ||
                    v3>v5 ||
                    v3>v6 ||
                    v3>v7 ||
                    v3>v10 ||
                    v3>v9 ||
                    v5<v2 ||
                    v5<v3 ||
                    v5>v6 ||
                    v5>v7 ||
                    v5>v10 ||
                    v5>v9 ||
                    v6<v2 ||
                    v6<v3 ||
                    v6<v5 ||
                    v6>v7 ||
                    v6>v10 ||
                    v6>v9 ||
                    v7<v2 ||
                    v7<v3 ||
                    v7<v5 ||
                    v7<v6 ||
                    v7>v10 ||
                    v7>v9 ||
                    v10<v2 ||
                    v10<v3 ||
                    v10<v5 ||
                    v10<v6 ||
                    v10<v7 ||
                    v10>v9 ||
                    v9<v2 ||
                    v9<v3 ||
                    v9<v5 ||
                    v9<v6 ||
                    v9<v7 ||
                    v9<v10){
                    data2?.designData?.isWarning = true
                    data3?.designData?.isWarning = true
                    data5?.designData?.isWarning = true
                    data6?.designData?.isWarning = true
                    data7?.designData?.isWarning = true
                    data10?.designData?.isWarning = true
                    data9?.designData?.isWarning = true
                    checkGroupBoxJg(data2!!, 3)
                    checkGroupBoxJg(data3!!, 3)
                    checkGroupBoxJg(data5!!, 3)
                    checkGroupBoxJg(data6!!, 3)
                    checkGroupBoxJg(data7!!, 3)
                    checkGroupBoxJg(data10!!, 3)
                    checkGroupBoxJg(data9!!, 3)
                    return true
                }
                // All three chains passed, so every field of both branches, data8 included, is
                // cleared. Each one then goes through checkGroupBoxJg to take the type 3 text back
                // out of the totals.
                data2?.designData?.isWarning = false
                data3?.designData?.isWarning = false
                data4?.designData?.isWarning = false
                data5?.designData?.isWarning = false
                data6?.designData?.isWarning = false
                data7?.designData?.isWarning = false
                data10?.designData?.isWarning = false
                data9?.designData?.isWarning = false
                data8?.designData?.isWarning = false
                checkGroupBoxJg(data2!!, 3)
                checkGroupBoxJg(data3!!, 3)
                checkGroupBoxJg(data4!!, 3)
                checkGroupBoxJg(data5!!, 3)
                checkGroupBoxJg(data6!!, 3)
                checkGroupBoxJg(data7!!, 3)
                checkGroupBoxJg(data10!!, 3)
                checkGroupBoxJg(data9!!, 3)
                checkGroupBoxJg(data8!!, 3)
                return false
            }
        }
        // Reached by branch "1" in both outcomes and by any unhandled value of data1.
        return false
    }

    /**
     * 出血性脑卒中(ICH)时间先后校验（按 fchr_hospitalized_for_stroke_1 取值 1/2 分别处理）
     */
    fun validaeSpecification3(mFormsMap: ConcurrentHashMap<String, FormSynthesisModel>): Boolean{
        // Uses the same scheme as validaeSpecification2 with fewer fields: onset and admission
        // from form 8095, ICH_op_time from form 8103, and the hospitalized, separation and
        // duration dates from form 8222.
        val data1 = mFormsMap["8095"]?.mFormItemMap?.get("fchr_hospitalized_for_stroke_1")
        val data2 = mFormsMap["8095"]?.mFormItemMap?.get("date_time_of_onset_1")
        val data3 = mFormsMap["8095"]?.mFormItemMap?.get("ICH_admission_date")//本次入院时间
        val data4 = mFormsMap["8103"]?.mFormItemMap?.get("ICH_op_time")
        val data5 = mFormsMap["8222"]?.mFormItemMap?.get("hospitalized_date")
        val data6 = mFormsMap["8222"]?.mFormItemMap?.get("separation_date")
        val data7 = mFormsMap["8222"]?.mFormItemMap?.get("duration_of_cause")
        // All seven fields must be present and non-empty, with data1 judged by data. Otherwise the
        // method returns false with its flags untouched.
        if (data1?.data?.isNotEmpty() != true ||
            data2?.dataLabel?.isNotEmpty() != true ||
            data3?.dataLabel?.isNotEmpty() != true ||
            data4?.dataLabel?.isNotEmpty() != true ||
            data5?.dataLabel?.isNotEmpty() != true ||
            data6?.dataLabel?.isNotEmpty() != true ||
            data7?.dataLabel?.isNotEmpty() != true){
            return false
        }
        val v2 = TimeFormatUtils.getTimeMillis(data2?.dataLabel)
        val v3 = TimeFormatUtils.getTimeMillis(data3?.dataLabel)
        val v4 = TimeFormatUtils.getTimeMillis(data4?.dataLabel)
        val v5 = TimeFormatUtils.getTimeMillis(data5?.dataLabel)
        val v6 = TimeUtil.stringToLong(data6?.dataLabel, "yyyy-MM-dd")
        val v7 = TimeUtil.stringToLong(data7?.dataLabel, "yyyy-MM-dd")
        when(data1?.data){
            "1"->{
                // Branch "1" needs v2 == v3 and v3 <= v4 <= v7 <= v6, that is admission, operation
                // time, duration_of_cause, then separation_date. hospitalized_date (v5) is neither
                // used nor flagged, and the branch falls to the final return false whatever the
                // result.
                if (v2!=v3 ||
                    v3 > v4 ||
                    v3 > v6 ||
                    v3 > v7 ||
                    v4 < v3 ||
                    v4 > v6 ||
                    v4 > v7 ||
                    v6 < v3 ||
                    v6 < v4 ||
                    v6 < v7 ||
                    v7 < v3 ||
                    v7 < v4 ||
                    v7 > v6){
                    data2?.designData?.isWarning = true
                    data3?.designData?.isWarning = true
                    data4?.designData?.isWarning = true
                    data7?.designData?.isWarning = true
                    data6?.designData?.isWarning = true
                }else{
                    data2?.designData?.isWarning = false
                    data3?.designData?.isWarning = false
                    data4?.designData?.isWarning = false
                    data7?.designData?.isWarning = false
                    data6?.designData?.isWarning = false
                }
                checkGroupBoxJg(data2!!, 3)
                checkGroupBoxJg(data3!!, 3)
                checkGroupBoxJg(data4!!, 3)
                checkGroupBoxJg(data7!!, 3)
                checkGroupBoxJg(data6!!, 3)
            }
            "2"->{
                // First chain of branch "2": v2 <= v3 <= v5 <= v7 <= v6, with hospitalized_date in
                // the chain and the operation time left out. A failure flags these five fields and
                // returns true at once.
                if (v2>v3 ||
                    v2>v5 ||
                    v2>v7 ||
                    v2>v6 ||
                    v3<v2 ||
                    v3>v5 ||
                    v3>v7 ||
                    v3>v6 ||
                    v5<v2 ||
                    v5<v3 ||
                    v5>v7 ||
                    v5>v6 ||
                    v7<v2 ||
                    v7<v3 ||
                    v7<v5 ||
                    v7>v6 ||
                    v6<v2 ||
                    v6<v3 ||
                    v6<v5 ||
                    v6<v5){
                    data2?.designData?.isWarning = true
                    data3?.designData?.isWarning = true
                    data5?.designData?.isWarning = true
                    data7?.designData?.isWarning = true
                    data6?.designData?.isWarning = true

                    checkGroupBoxJg(data2!!, 3)
                    checkGroupBoxJg(data3!!, 3)
                    checkGroupBoxJg(data5!!, 3)
                    checkGroupBoxJg(data7!!, 3)
                    checkGroupBoxJg(data6!!, 3)
                    return true
                }
                // Second chain: v2 <= v3 <= v4 <= v7 <= v6, with the operation time in place of
                // hospitalized_date. It runs only after the first chain passed.
                if (v2>v3 ||
                    v2>v4 ||
                    v2>v7 ||
                    v2>v6 ||
                    v3<v2 ||
                    v3>v4 ||
                    v3>v7 ||
                    v3>v6 ||
                    v4<v2 ||
                    v4<v3 ||
                    v4>v7 ||
                    v4>v6 ||
                    v7<v2 ||
                    v7<v3 ||
                    v7<v4 ||
                    v7>v6 ||
                    v6<v2 ||
                    v6<v3 ||
                    v6<v4 ||
                    v6<v7){
                    data2?.designData?.isWarning = true
                    data3?.designData?.isWarning = true
                    data4?.designData?.isWarning = true
                    data7?.designData?.isWarning = true
                    data6?.designData?.isWarning = true
                    checkGroupBoxJg(data2!!, 3)
                    checkGroupBoxJg(data3!!, 3)
                    checkGroupBoxJg(data4!!, 3)
                    checkGroupBoxJg(data7!!, 3)
                    checkGroupBoxJg(data6!!, 3)
                    return true
                }
                // Both chains passed, so all six dated fields are cleared and sent through
                // checkGroupBoxJg again. The when then ends and false is returned.
                data2?.designData?.isWarning = false
                data3?.designData?.isWarning = false
                data4?.designData?.isWarning = false
                data5?.designData?.isWarning = false
                data7?.designData?.isWarning = false
                data6?.designData?.isWarning = false

                checkGroupBoxJg(data2!!, 3)
                checkGroupBoxJg(data3!!, 3)
                checkGroupBoxJg(data4!!, 3)
                checkGroupBoxJg(data5!!, 3)
                checkGroupBoxJg(data7!!, 3)
                checkGroupBoxJg(data6!!, 3)
            }
        }
        return false
    }

    /**
     * 手术时间与出院信息中日期的先后校验
     */
    fun validaeSpecification4(mFormsMap: ConcurrentHashMap<String, FormSynthesisModel>): Boolean{
        // Four operation times from different forms are each checked against duration_of_cause and
        // separation_date from form 8222. An operation field that is absent or empty skips its own
        // block.
        val data1 = mFormsMap["8104"]?.mFormItemMap?.get("op_dtime")
        val data2 = mFormsMap["8106"]?.mFormItemMap?.get("UIA_OP_time")
        val data3 = mFormsMap["8213"]?.mFormItemMap?.get("op_dtime")
        val data4 = mFormsMap["8212"]?.mFormItemMap?.get("fclb_op_dtime")
        val data8 = mFormsMap["8222"]?.mFormItemMap?.get("hospitalized_date")
        val data9 = mFormsMap["8222"]?.mFormItemMap?.get("separation_date")
        val data10 = mFormsMap["8222"]?.mFormItemMap?.get("duration_of_cause")
        // Set by a failing block so that later passing blocks keep data9 and data10 flagged
        // instead of clearing them.
        var opFailed = false
        // Each operation time is checked on its own as op <= duration_of_cause <= separation_date.
        // The blocks share data9 and data10, so a later passing block keeps the flags an earlier
        // failing block set on them. For example, a failing op_dtime followed by a passing
        // UIA_OP_time leaves data9 and data10 flagged.
        if (data1?.dataLabel?.isNotEmpty() == true && data9?.dataLabel?.isNotEmpty() == true && data10?.dataLabel?.isNotEmpty() == true) {
            // Inside each block v2 holds separation_date and v3 holds duration_of_cause, which
            // does not follow the dataN numbering.
            val v1 = TimeFormatUtils.getTimeMillis(data1?.dataLabel)
            val v2 = TimeUtil.stringToLong(data9?.dataLabel, "yyyy-MM-dd")
            val v3 = TimeUtil.stringToLong(data10?.dataLabel, "yyyy-MM-dd")

            // The six tests reduce to v1 <= v3 <= v2. For example, op 100, duration 90 and
            // separation 120 fails on v1 > v3 and flags the operation field plus both shared
            // dates.
            if (v1 <= v3 && v1 <= v2 && v3 >= v1 && v3 <= v2 && v2 >= v1 && v2 >= v3){
                data1?.designData?.isWarning = false
                data10?.designData?.isWarning = false
                data9?.designData?.isWarning = false
            }else{
                data1?.designData?.isWarning = true
                data10?.designData?.isWarning = true
                data9?.designData?.isWarning = true
                opFailed = true
            }
            checkGroupBoxJg(data1!!, 3)
            checkGroupBoxJg(data10!!, 3)
            checkGroupBoxJg(data9!!, 3)
        }
        if (data2?.dataLabel?.isNotEmpty() == true && data9?.dataLabel?.isNotEmpty() == true && data10?.dataLabel?.isNotEmpty() == true) {
            val v1 = TimeFormatUtils.getTimeMillis(data2?.dataLabel)
            val v2 = TimeUtil.stringToLong(data9?.dataLabel, "yyyy-MM-dd")
            val v3 = TimeUtil.stringToLong(data10?.dataLabel, "yyyy-MM-dd")

            if (v1 <= v3 && v1 <= v2 && v3 >= v1 && v3 <= v2 && v2 >= v1 && v2 >= v3){
                data2?.designData?.isWarning = false
                // While opFailed is still false this clears the shared dates; after a failure in a
                // block above, it leaves them true.
                data10?.designData?.isWarning = opFailed
                data9?.designData?.isWarning = opFailed
            }else{
                data2?.designData?.isWarning = true
                data10?.designData?.isWarning = true
                data9?.designData?.isWarning = true
                opFailed = true
            }
            checkGroupBoxJg(data2!!, 3)
            checkGroupBoxJg(data10!!, 3)
            checkGroupBoxJg(data9!!, 3)

        }
        if (data3?.dataLabel?.isNotEmpty() == true && data9?.dataLabel?.isNotEmpty() == true && data10?.dataLabel?.isNotEmpty() == true) {
            val v1 = TimeFormatUtils.getTimeMillis(data3?.dataLabel)
            val v2 = TimeUtil.stringToLong(data9?.dataLabel, "yyyy-MM-dd")
            val v3 = TimeUtil.stringToLong(data10?.dataLabel, "yyyy-MM-dd")

            if (v1 <= v3 && v1 <= v2 && v3 >= v1 && v3 <= v2 && v2 >= v1 && v2 >= v3){
                data3?.designData?.isWarning = false
                data10?.designData?.isWarning = opFailed
                data9?.designData?.isWarning = opFailed
            }else{
                data3?.designData?.isWarning = true
                data10?.designData?.isWarning = true
                data9?.designData?.isWarning = true
            }
            checkGroupBoxJg(data3!!, 3)
            checkGroupBoxJg(data10!!, 3)
            checkGroupBoxJg(data9!!, 3)

        }
        // This block only decides the return value: it sets no flags and calls checkGroupBoxJg for
        // nothing. The method returns true only from here, when this time falls outside
        // duration_of_cause <= separation_date; the first three blocks affect flags only.
        if (data4?.dataLabel?.isNotEmpty() == true && data9?.dataLabel?.isNotEmpty() == true && data10?.dataLabel?.isNotEmpty() == true) {
            val v1 = TimeFormatUtils.getTimeMillis(data4?.dataLabel)
            val v2 = TimeUtil.stringToLong(data9?.dataLabel, "yyyy-MM-dd")
            val v3 = TimeUtil.stringToLong(data10?.dataLabel, "yyyy-MM-dd")

            if (v1 <= v3 && v1 <= v2 && v3 >= v1 && v3 <= v2 && v2 >= v1 && v2 >= v3) {
                return false
            }
            return true
        }
        return false
    }

    /**
     * ACS 相关时间与入院、出院信息日期的先后校验
     */
    fun validaeSpecification5(mFormsMap: ConcurrentHashMap<String, FormSynthesisModel>): Boolean{
        // Reads onset from form 8129, two procedure times from 8130, one from 8213, the admission
        // and hospitalized dates from 8125, and the duration and separation dates from 8138. Each
        // block is skipped when any of its own fields is absent or empty.
        val data1 = mFormsMap["8129"]?.mFormItemMap?.get("date_time_of_onset")
        val data2 = mFormsMap["8130"]?.mFormItemMap?.get("step_performed_datetime")
        val data3 = mFormsMap["8130"]?.mFormItemMap?.get("ppci_date_time")
        val data4 = mFormsMap["8213"]?.mFormItemMap?.get("gabg_date_time")
        val data5 = mFormsMap["8125"]?.mFormItemMap?.get("admission_date")
        val data6 = mFormsMap["8125"]?.mFormItemMap?.get("hospitalized_date")
        val data7 = mFormsMap["8138"]?.mFormItemMap?.get("duration_of_cause")
        val data8 = mFormsMap["8138"]?.mFormItemMap?.get("separation_date")
        // Works like opFailed in validaeSpecification4: once a block fails, later passing blocks
        // write true into data7 and data8 instead of clearing them.
        var timeFailed = false

        if (data1?.dataLabel?.isNotEmpty() == true && data5?.dataLabel?.isNotEmpty() == true && data6?.dataLabel?.isNotEmpty() == true && data7?.dataLabel?.isNotEmpty() == true&& data8?.dataLabel?.isNotEmpty() == true) {
            val v1 = TimeFormatUtils.getTimeMillis(data1?.dataLabel)
            val v2 = TimeFormatUtils.getTimeMillis(data5?.dataLabel)
            val v3 = TimeFormatUtils.getTimeMillis(data6?.dataLabel)
            val v4 = TimeUtil.stringToLong(data7?.dataLabel, "yyyy-MM-dd")
            val v5 = TimeUtil.stringToLong(data8?.dataLabel, "yyyy-MM-dd")

            // This requires onset <= admission_date <= hospitalized_date <= duration_of_cause <=
            // separation_date. The later blocks reuse data7 and data8, and a later passing block
            // keeps the flags an earlier failing block set on them.
            if (v1 <= v2 && v1 <= v3 && v1 <= v4 && v1 <= v5 && v2 >= v1 && v2 <= v3 && v2 <= v4 && v2 <= v5 && v3 >= v1 && v3 >= v2 && v3 <= v4 && v3 <= v5 && v4 >= v1 && v4 >= v2 && v4 >= v3 && v4 <= v5 && v5 >= v1 && v5 >= v2 && v5 >= v3 && v5 >= v4){
                data1?.designData?.isWarning = false
                data5?.designData?.isWarning = false
                data6?.designData?.isWarning = false
                data7?.designData?.isWarning = false
                data8?.designData?.isWarning = false
            }else{
                data1?.designData?.isWarning = true
                data5?.designData?.isWarning = true
                data6?.designData?.isWarning = true
                data7?.designData?.isWarning = true
                data8?.designData?.isWarning = true
                timeFailed = true
            }
            checkGroupBoxJg(data1!!, 3)
            checkGroupBoxJg(data5!!, 3)
            checkGroupBoxJg(data6!!, 3)
            checkGroupBoxJg(data7!!, 3)
            checkGroupBoxJg(data8!!, 3)
        }
        // The second to fourth blocks each need procedure time <= duration_of_cause <=
        // separation_date, with v2 as duration_of_cause and v3 as separation_date. For example,
        // procedure 50, duration 40 and separation 60 fails on v1 > v2 and flags the three fields.
        if (data2?.dataLabel?.isNotEmpty() == true && data7?.dataLabel?.isNotEmpty() == true && data8?.dataLabel?.isNotEmpty() == true) {
            val v1 = TimeFormatUtils.getTimeMillis(data2?.dataLabel)
            val v2 = TimeUtil.stringToLong(data7?.dataLabel, "yyyy-MM-dd")
            val v3 = TimeUtil.stringToLong(data8?.dataLabel, "yyyy-MM-dd")

            if (v1 <= v2 && v1 <= v3 && v2 >= v1 && v2 <= v3 && v3 >= v1 && v3 >= v2){
                data2?.designData?.isWarning = false
                data7?.designData?.isWarning = timeFailed
                data8?.designData?.isWarning = timeFailed
            }else{
                data2?.designData?.isWarning = true
                data7?.designData?.isWarning = true
                data8?.designData?.isWarning = true
                timeFailed = true
            }
            checkGroupBoxJg(data2!!, 3)
            checkGroupBoxJg(data7!!, 3)
            checkGroupBoxJg(data8!!, 3)
        }
        if (data3?.dataLabel?.isNotEmpty() == true && data7?.dataLabel?.isNotEmpty() == true && data8?.dataLabel?.isNotEmpty() == true) {
            val v1 = TimeFormatUtils.getTimeMillis(data3?.dataLabel)
            val v2 = TimeUtil.stringToLong(data7?.dataLabel, "yyyy-MM-dd")
            val v3 = TimeUtil.stringToLong(data8?.dataLabel, "yyyy-MM-dd")

            if (v1 <= v2 && v1 <= v3 && v2 >= v1 && v2 <= v3 && v3 >= v1 && v3 >= v2){
                data3?.designData?.isWarning = false
                data7?.designData?.isWarning = timeFailed
                data8?.designData?.isWarning = timeFailed
            }else{
                data3?.designData?.isWarning = true
                data7?.designData?.isWarning = true
                data8?.designData?.isWarning = true
                timeFailed = true
            }
            checkGroupBoxJg(data3!!, 3)
            checkGroupBoxJg(data7!!, 3)
            checkGroupBoxJg(data8!!, 3)

        }
        // This last block flags fields on failure but leaves timeFailed unchanged, and nothing
        // reads timeFailed afterwards.
        if (data4?.dataLabel?.isNotEmpty() == true && data7?.dataLabel?.isNotEmpty() == true && data8?.dataLabel?.isNotEmpty() == true) {
            val v1 = TimeFormatUtils.getTimeMillis(data4?.dataLabel)
            val v2 = TimeUtil.stringToLong(data7?.dataLabel, "yyyy-MM-dd")
            val v3 = TimeUtil.stringToLong(data8?.dataLabel, "yyyy-MM-dd")

            if (v1 <= v2 && v1 <= v3 && v2 >= v1 && v2 <= v3 && v3 >= v1 && v3 >= v2){
                data4?.designData?.isWarning = false
                data7?.designData?.isWarning = timeFailed
                data8?.designData?.isWarning = timeFailed
            }else{
                data4?.designData?.isWarning = true
                data7?.designData?.isWarning = true
                data8?.designData?.isWarning = true
            }
            checkGroupBoxJg(data4!!, 3)
            checkGroupBoxJg(data7!!, 3)
            checkGroupBoxJg(data8!!, 3)
        }

        // This is the only return, so the result is seen through the flags alone.
        return false
    }

    /**
     * 8210 / 8237
     */
    fun validaeSpecification6(mFormsMap: ConcurrentHashMap<String, FormSynthesisModel>): Boolean{
        // Pairs form 8210's admission and hospitalized dates with form 8237's duration and
        // separation dates, and returns what validaeSpecificationAll returns for them.
        val data1 = mFormsMap["8210"]?.mFormItemMap?.get("admission_date")
        val data2 = mFormsMap["8210"]?.mFormItemMap?.get("hospitalized_date")
        val data3 = mFormsMap["8237"]?.mFormItemMap?.get("duration_of_cause")
        val data4 = mFormsMap["8237"]?.mFormItemMap?.get("separation_date")

        // If any of the four fields is absent or empty, the method returns false without changing
        // flags. The !! cannot throw, because these checks proved every item non-null.
        if (data1?.dataLabel?.isNotEmpty() == true && data2?.dataLabel?.isNotEmpty() == true && data3?.dataLabel?.isNotEmpty() == true && data4?.dataLabel?.isNotEmpty() == true) {
            return validaeSpecificationAll(data1!!,data2!!,data3!!,data4!!)
        }
        return false
    }

    /**
     * 8284
     */
    fun validaeSpecification7(mFormsMap: ConcurrentHashMap<String, FormSynthesisModel>): Boolean{
        // Works like validaeSpecification6, with forms 8284 and 8253.
        val data1 = mFormsMap["8284"]?.mFormItemMap?.get("admission_date")
        val data2 = mFormsMap["8284"]?.mFormItemMap?.get("hospitalized_date")
        val data3 = mFormsMap["8253"]?.mFormItemMap?.get("duration_of_cause")
        val data4 = mFormsMap["8253"]?.mFormItemMap?.get("separation_date")
        if (data1?.dataLabel?.isNotEmpty() == true && data2?.dataLabel?.isNotEmpty() == true && data3?.dataLabel?.isNotEmpty() == true && data4?.dataLabel?.isNotEmpty() == true) {
            return validaeSpecificationAll(data1!!,data2!!,data3!!,data4!!)
        }
        return false
    }

    /**
     * 8475
     */
    fun validaeSpecification8(mFormsMap: ConcurrentHashMap<String, FormSynthesisModel>): Boolean{
        // Works like validaeSpecification6, with forms 8475 and 8478.
        val data1 = mFormsMap["8475"]?.mFormItemMap?.get("admission_date")
        val data2 = mFormsMap["8475"]?.mFormItemMap?.get("hospitalized_date")
        val data3 = mFormsMap["8478"]?.mFormItemMap?.get("duration_of_cause")
        val data4 = mFormsMap["8478"]?.mFormItemMap?.get("separation_date")
        if (data1?.dataLabel?.isNotEmpty() == true && data2?.dataLabel?.isNotEmpty() == true && data3?.dataLabel?.isNotEmpty() == true && data4?.dataLabel?.isNotEmpty() == true) {
            return validaeSpecificationAll(data1!!,data2!!,data3!!,data4!!)
        }
        return false
    }

    /**
     * 8494
     */
    fun validaeSpecification9(mFormsMap: ConcurrentHashMap<String, FormSynthesisModel>): Boolean{
        // Works like validaeSpecification6, with forms 8494 and 8491.
        val data1 = mFormsMap["8494"]?.mFormItemMap?.get("admission_date")
        val data2 = mFormsMap["8494"]?.mFormItemMap?.get("hospitalized_date")
        val data3 = mFormsMap["8491"]?.mFormItemMap?.get("duration_of_cause")
        val data4 = mFormsMap["8491"]?.mFormItemMap?.get("separation_date")
        if (data1?.dataLabel?.isNotEmpty() == true && data2?.dataLabel?.isNotEmpty() == true && data3?.dataLabel?.isNotEmpty() == true && data4?.dataLabel?.isNotEmpty() == true) {
            return validaeSpecificationAll(data1!!,data2!!,data3!!,data4!!)
        }
        return false
    }

    /**
     * 对比数据
     */
    private fun validaeSpecificationAll(
        admission_date:FormItemBean,
        hospitalzedDate:FormItemBean,
        durationOfCause:FormItemBean,
        separationDate:FormItemBean
    ):Boolean{
            val data1 = admission_date
            val data2 = hospitalzedDate
            val data3 = durationOfCause
            val data4 = separationDate
            // The first two fields go through TimeFormatUtils.getTimeMillis and the last two
            // through TimeUtil.stringToLong with "yyyy-MM-dd", so callers must pass the fields in
            // parameter order.
            val v1 = TimeFormatUtils.getTimeMillis(data1?.dataLabel)
            val v2 = TimeFormatUtils.getTimeMillis(data2?.dataLabel)
            val v3 = TimeUtil.stringToLong(data3?.dataLabel, "yyyy-MM-dd")
            val v4 = TimeUtil.stringToLong(data4?.dataLabel, "yyyy-MM-dd")

            // The twelve tests spell out admission_date <= hospitalized_date <= duration_of_cause
            // <= separation_date pairwise. For example, 100, 200, 150, 300 fails on v2 > v3 and
            // flags all four fields. The values 100, 200, 200, 300 pass, because equal times are
            // allowed.
            if (v1 <= v2 && v1 <= v3 && v1 <= v4 && v2 >= v1 && v2 <= v3 && v2 <= v4 && v3 >= v1 && v3 >= v2 && v3 <= v4 && v4 >= v1 && v4 >= v2 && v4 >= v3){
                data1?.designData?.isWarning = false
                data2?.designData?.isWarning = false
                data3?.designData?.isWarning = false
                data4?.designData?.isWarning = false
            }else{
                data1?.designData?.isWarning = true
                data2?.designData?.isWarning = true
                data3?.designData?.isWarning = true
                data4?.designData?.isWarning = true
            }
            // Runs after both outcomes, so a pass removes a type 3 text that an earlier failure
            // added to the totals.
            checkGroupBoxJg(data1, 3)
            checkGroupBoxJg(data2, 3)
            checkGroupBoxJg(data3, 3)
            checkGroupBoxJg(data4, 3)

        // Returns false in every case, so validaeSpecification6 to 9 also return false.
        return false
    }

    /**
     * 血压及费用校验
     */
    fun validaeSpecification10(mFormsMap: ConcurrentHashMap<String, FormSynthesisModel>): Boolean{

        // Blood pressure is read from form 8476 and the cost items from form 8478, all through
        // data rather than dataLabel.
        val data1 = mFormsMap["8476"]?.mFormItemMap?.get("systolic")
        val data2 = mFormsMap["8476"]?.mFormItemMap?.get("diastolic")
        val data3 = mFormsMap["8478"]?.mFormItemMap?.get("total_cost")
        val data4 = mFormsMap["8478"]?.mFormItemMap?.get("own_expense_8")
        val data5 = mFormsMap["8478"]?.mFormItemMap?.get("health_insurance_pay_amount")
        val data6 = mFormsMap["8478"]?.mFormItemMap?.get("own_expense")
        val data7 = mFormsMap["8478"]?.mFormItemMap?.get("own_expense_1")
        val data8 = mFormsMap["8478"]?.mFormItemMap?.get("own_expense_2")
        val data9 = mFormsMap["8478"]?.mFormItemMap?.get("own_expense_3")
        val data10 = mFormsMap["8478"]?.mFormItemMap?.get("own_expense_4")
        val data11 = mFormsMap["8478"]?.mFormItemMap?.get("own_expense_5")
        val data12 = mFormsMap["8478"]?.mFormItemMap?.get("own_expense_6")
        val data13 = mFormsMap["8478"]?.mFormItemMap?.get("own_expense_7")

        // The blood-pressure pair takes priority: when both values are non-empty the method
        // returns their comparison and never looks at the costs. The cost branch needs all eleven
        // items non-empty.
        if (data1?.data?.isNotEmpty() == true && data2?.data?.isNotEmpty() == true) {
            return validaeSpecificationAll1(data1!!.data!!, data2!!.data!!)
        }else if(data3?.data?.isNotEmpty() == true
            && data4?.data?.isNotEmpty() == true
            && data5?.data?.isNotEmpty() == true
            && data6?.data?.isNotEmpty() == true
            && data7?.data?.isNotEmpty() == true
            && data8?.data?.isNotEmpty() == true
            && data9?.data?.isNotEmpty() == true
            && data10?.data?.isNotEmpty() == true
            && data11?.data?.isNotEmpty() == true
            && data12?.data?.isNotEmpty() == true
            && data13?.data?.isNotEmpty() == true) {
                return validaeSpecificationAll2(data3?.data,
                    data4?.data,
                    data5?.data,
                    data6?.data, data7?.data,
                    data7?.data, data8?.data,
                    data9?.data, data10?.data,
                    data11?.data, data12?.data,
                    data13?.data)

        }
        return false
    }

    /**
     * 收缩压低于舒张压时返回 true
     */
    fun validaeSpecificationAll1(systolic:String,diastolic:String):Boolean{
        // Both strings must parse as Int, so "120.5" or "" throws NumberFormatException to the
        // caller. For example, "80" and "90" give true, and equal values give false.
        return systolic.toInt() < diastolic.toInt()
    }
    /**
     * Applies three amount rules to one form's cost fields, read from dataLabel. True means an
     * amount conflict was found, and no flags are set.
     */
    fun validaeSpecification11(formId: String, formSynthesisModel: FormSynthesisModel): Boolean{

        val data3 = formSynthesisModel.mFormItemMap?.get("total_cost")
        val data4 = formSynthesisModel.mFormItemMap?.get("own_expense_8")
        val data5 = formSynthesisModel.mFormItemMap?.get("health_insurance_pay_amount")
        val data6 = formSynthesisModel.mFormItemMap?.get("own_expense")
        val data7 = formSynthesisModel.mFormItemMap?.get("own_expense_1")
        val data8 = formSynthesisModel.mFormItemMap?.get("own_expense_2")
        val data9 = formSynthesisModel.mFormItemMap?.get("own_expense_3")
        val data10 = formSynthesisModel.mFormItemMap?.get("own_expense_4")
        val data11 = formSynthesisModel.mFormItemMap?.get("own_expense_5")
        val data12 = formSynthesisModel.mFormItemMap?.get("own_expense_6")
        val data13 = formSynthesisModel.mFormItemMap?.get("own_expense_7")

        // list1 and list2 start with total_cost, because compare1 and compare2 measure the other
        // entries against index 0. list3 holds total_cost, own_expense_8 and
        // health_insurance_pay_amount.
        val list1 = mutableListOf(data3, data4, data5, data6, data7, data8, data9, data10, data11, data12, data13)
        val list2 = mutableListOf(data3, data6, data7, data8, data9, data10, data11, data12, data13)
        val list3 = mutableListOf(data3, data4, data5)

        // The rules run in order: total below any single item, total below the sum of own_expense
        // to own_expense_7, then total below own_expense_8 plus health_insurance_pay_amount.
        // Absent fields become "" and are skipped. For example, with total 100, own_expense 30 and
        // own_expense_1 80, no single item exceeds 100, but 30 + 80 = 110 makes compare2 true.
        if (compare1(arrayListOf<String>().apply {
                list1.forEach {
                    add(it?.dataLabel ?: "")
                }
            })||compare2(arrayListOf<String>().apply {
                list2.forEach {
                    add(it?.dataLabel ?: "")
                }
            })){
            return true
        }else if (compare2(arrayListOf<String>().apply {
                list3.forEach {
                    add(it?.dataLabel ?: "")
                }
            })){
            return true
        }
        return false
    }

    /**
     * 首项小于其余非空项之和时返回 true
     */
    private fun compare2(list:List<String>):Boolean{
        // An empty list or an empty total leaves nothing to compare against, so the rule does not
        // fire.
        if (list.isEmpty()){
            return false
        }
        if (list[0].isEmpty()){
            return false
        }
        // The sum is kept as a decimal string that starts at "0" and skips empty entries. For
        // ["100", "30", "80"] it goes "0", "30", "110", and 100 < 110 gives true. A non-numeric
        // entry makes BigDecimal throw NumberFormatException.
        var str = "0"
        for (i in 1 until list.size) {
            if (list[i].isNotEmpty()) {
                str = compareAdd(str, list[i])
            }
        }
        // compare returns -1 only when the total is strictly smaller, so a total equal to the sum
        // gives false.
        return if (compare(list[0], str) == -1) {
            true
        } else {
            false
        }
    }

    /**
     * 首项小于其余任一非空项时返回 true
     */
    private fun compare1(list:List<String>):Boolean{
        if (list.isEmpty()){
            return false
        }
        if (list[0].isEmpty()){
            return false
        }
        // Stops at the first non-empty item larger than the total. For example, ["50", "", "60"]
        // skips the empty entry and returns true on 50 < 60.
        for (i in 1 until list.size) {
            if (list[i].isNotEmpty()) {
                if (compare(list[0], list[i]) == -1) {
                    return true
                }
            }
        }
        return false
    }
    private fun compare(str1: String, str2: String): Int{
        // BigDecimal.compareTo ignores scale, so "2.0" and "2.00" compare as equal. It returns
        // exactly -1, 0 or 1, which the callers test against -1.
        return BigDecimal(str1).compareTo(BigDecimal(str2))
    }
    private fun compareAdd(str1: String, str2: String): String {
        // The result keeps the larger scale of the two inputs, so "10.50" plus "2" gives "12.50",
        // which is parsed again on the next call.
        return BigDecimal(str1).add(BigDecimal(str2)).toString()
    }


    fun validaeSpecificationAll2(strAll:String?,
                                 str1:String?,
                                 str2:String?,
                                 str3:String?,
                                 str4:String?,
                                 str5:String?,
                                 str6:String?,
                                 str7:String?,
                                 str8:String?,
                                 str9:String?,
                                 str10:String?,
                                 str11:String?):Boolean{

        return false
    }


}
