/*
 * Turns form design entries into scoring question items and result items, runs the form's
 * visibility rules over them and publishes the visible lists through LiveData. Either
 * generateScoreItems or generateScoreItemsByScoreList must run first: each rebuilds the shared
 * lists, the identifier map and the layer list, then posts the first visible list. After that,
 * setScoreDetailData loads saved values, and onItemDataChange reruns the rules after edits.
 * generateScore then sums the scores into mTotalScore, which getResultData writes into the output
 * map. All state lives in one instance per formId, and nothing here locks it between calls.
 */
package com.dormera.lib_scoring_tool.score.helper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.dormera.lib_scoring_tool.core.form.helper.DesignRuleHelper
import com.dormera.lib_scoring_tool.core.model.FormDesignData
import com.dormera.lib_scoring_tool.core.util.CheckBoxDataUtil
import com.dormera.lib_scoring_tool.core.util.STDateTimeUtil
import com.dormera.lib_scoring_tool.model.CheckBoxScoreItemBean
import com.dormera.lib_scoring_tool.model.CommonGroupScoreItemBean
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.model.generateMaxScore
import com.dormera.lib_scoring_tool.model.MultiGroupScoreItemBean
import com.dormera.lib_scoring_tool.model.ScoreDetailQuestionsModel
import com.dormera.lib_scoring_tool.model.ScoreGroupBoxItem

import java.util.concurrent.ConcurrentHashMap

class ScoreDataHelper(val formId: Int) {

    /**
     * Rule engine for this form; setItemsEnable receives the identifier map and updates the items'
     * isEnabled flags in place.
     */
    private val mRuleHelper = DesignRuleHelper(formId)

    /**
     * The visible question list; refreshEnableItems posts to it only when the list is empty or has
     * changed, and compares against the value last delivered.
     */
    private val mScoreQuestionItemsLiveData = MutableLiveData<ArrayList<FormItemBean>>()
    private val mScoreDetail2QuestionItemsLiveData = MutableLiveData<ScoreDetailQuestionsModel>()
    private val mScoreResultItemsLiveData = MutableLiveData<ArrayList<FormItemBean>>()
    /**
     * formInfo reads this value; it keeps its previous value when a null formInfo is passed.
     */
    private var mScoreInfoItemLiveData = MutableLiveData<FormDesignData>()

    val scoreQuestionItemsLiveData: LiveData<ArrayList<FormItemBean>>
        get() = mScoreQuestionItemsLiveData

    val scoreDetail2QuestionItemsLiveData: LiveData<ScoreDetailQuestionsModel>
        get() = mScoreDetail2QuestionItemsLiveData

    val scoreResultItemsLiveData: LiveData<ArrayList<FormItemBean>>
        get() = mScoreResultItemsLiveData

    val scoreInfoItemLiveData: LiveData<FormDesignData>
        get() = mScoreInfoItemLiveData

    /**
     * All question items, hidden ones included, in design order; the group tree and getEnableItems
     * rely on a parent appearing before its children.
     */
    private val mScoreQuestionItems = ArrayList<FormItemBean>()
    /**
     * Top-level identifier to item, passed to the rule helper; entries with a null designData or
     * identifier are left out, as ConcurrentHashMap rejects null keys.
     */
    private val mScoreQuestionItemMap = ConcurrentHashMap<String, FormItemBean>()
    private val mScoreResultItems = ArrayList<FormItemBean>()

    val scoreQuestionItems: List<FormItemBean>
        get() = mScoreQuestionItems

    val scoreResultItems: List<FormItemBean>
        get() = mScoreResultItems

    val formInfo: FormDesignData?
        get() = mScoreInfoItemLiveData.value

    /**
     * Sum of maxScore over items not marked unscored; only generateScoreItems recomputes it.
     */
    private var mMaxTotalScore = 0

    /**
     * Rebuilds everything from design data, then links group boxes, sets layers, totals max scores
     * and posts the lists, in that order. The item class depends on the control type: for example
     * "group-box" with an identifier containing "ssmulti" becomes MultiGroupScoreItemBean, while
     * other group boxes become CommonGroupScoreItemBean.
     */
    fun generateScoreItems(
        questionDesignItems: List<FormDesignData>,
        resultDesignItems: List<FormDesignData>,
        formInfo: FormDesignData?
    ) {
        mScoreQuestionItems.clear()
        mScoreResultItems.clear()
        mScoreQuestionItemMap.clear()

        // Questions without an identifier are dropped entirely, because the layer and tree code
        // dereferences identifiers with !!.
        questionDesignItems.forEach { data ->
            if (data.identifier == null) {
                return@forEach
            }
            val scoreItem = when (data.selectedControlType) {
                "checkbox" -> CheckBoxScoreItemBean(data)
                "group-box" -> {
                    if (data.identifier?.contains("ssmulti") == true) {
                        MultiGroupScoreItemBean(data)
                    } else {
                        CommonGroupScoreItemBean(data)
                    }
                }
                else -> FormItemBean(data)
            }

            // Identifiers containing "sshide" start disabled before any rule has run.
            if (data.identifier?.contains("sshide") == true) {
                scoreItem.itemState.isEnabled = false
            }

            // Only DV_ORDINAL nodes get isUnScore and a computed maxScore; other nodes keep
            // whatever values they were constructed with.
            if (data.nodeType == "DV_ORDINAL") {
                scoreItem.itemState.isUnScore = data.identifier?.contains("ssunscore") == true

                scoreItem.generateMaxScore()
            }

            mScoreQuestionItems += scoreItem

            // By this point the item is already in the list, so a missing identifier only keeps it
            // out of the rule map.
            val topDesignData = scoreItem.designData ?: return@forEach

            val topControlId = topDesignData.identifier ?: return@forEach

            mScoreQuestionItemMap[topControlId] = scoreItem
        }
        // 设置所有分组框的树
        setGroupBoxTreeItem()

        // Result items are not filtered by identifier; only the checkbox type gets its own class.
        resultDesignItems.forEach { data ->
            val scoreItem = if (data.selectedControlType == "checkbox") {
                CheckBoxScoreItemBean(data)
            } else {
                FormItemBean(data)
            }
            mScoreResultItems += scoreItem
        }
        // 设置题目选项层级
        setQuestionItemLayer(mScoreQuestionItems)
        // 计算总的NodeType=DV_ORDINAL的分数总和
        generateTotalMaxScore()

        // With isForce false this still posts here, since the first build finds no earlier list or
        // a different one.
        refreshEnableItems(false)
        mScoreResultItemsLiveData.postValue(mScoreResultItems)
        formInfo?.let {
            mScoreInfoItemLiveData.postValue(it)
        }
    }

    // 设置NodeType=DV_ORDINAL的分数总和
    private fun generateTotalMaxScore() {
        // Example: maxScores 3, 5 and 2 with the 5 marked unscored give 3 + 2 = 5.
        var totalScore = 0
        mScoreQuestionItems.forEach { item ->
            if (item.itemState.isUnScore) {
                return@forEach
            }
            totalScore += item.maxScore
        }
        mMaxTotalScore = totalScore
        LogUtils.d("generateTotalMaxScore $totalScore")
    }

    /**
     * 从已有计分项列表复制生成
     */
    fun generateScoreItemsByScoreList(
        scoreQuestionItems: List<FormItemBean>,
        scoreResultItems: List<FormItemBean>,
        formInfo: FormDesignData?
    ) {
        // Copies each item, so later edits do not touch the source lists. The group tree and
        // mMaxTotalScore are not rebuilt here, so mMaxTotalScore keeps its previous value.
        mScoreQuestionItems.clear()
        mScoreResultItems.clear()
        mScoreQuestionItemMap.clear()

        scoreQuestionItems.forEach { viewData ->
            val scoreItem = viewData.copy()
            mScoreQuestionItems += scoreItem

            val topDesignData = scoreItem.designData ?: return@forEach

            val topControlId = topDesignData.identifier ?: return@forEach

            mScoreQuestionItemMap[topControlId] = scoreItem
        }

        scoreResultItems.forEach { viewData ->
            val scoreItem = viewData.copy()
            mScoreResultItems += scoreItem
        }
        // 设置题目选项层级
        setQuestionItemLayer(mScoreQuestionItems)

        refreshEnableItems(false)
        mScoreResultItemsLiveData.postValue(mScoreResultItems)
        formInfo?.let {
            mScoreInfoItemLiveData.postValue(it)
        }
    }

    /**
     * Distinct layer numbers in first-seen order; this is the default filter for
     * generateScoreDetail2QuestionList.
     */
    private val mLayerList = ArrayList<Int>()

    /**
     * A first pass maps identifier to parentId; a second pass counts the steps up that chain. The
     * count stops at parent "item_2" or at an id missing from the map. Example: A has parent
     * "item_2", so its layer is 0; B has parent A, so its layer is 1; an item whose parent is an
     * unknown "X" also gets 1. Any null designData, identifier or parentId throws, and parent
     * links must not loop.
     */
    private fun setQuestionItemLayer(scoreResultItems: List<FormItemBean>) {
        mLayerList.clear()
        val designItemMap = hashMapOf<String, String>()
        scoreResultItems.forEach { item ->
            val myIdentifier = item.designData!!.identifier!!
            val myParentId = item.designData!!.parentId!!
            designItemMap[myIdentifier] = myParentId
        }
        scoreResultItems.forEach { item ->
            val myIdentifier = item.designData!!.identifier!!
            var tmpIdentifier = myIdentifier
            var layer = 0
            while (true) {
                val tmpParentId = designItemMap[tmpIdentifier] ?: break
                if (tmpParentId == "item_2") {
                    break
                }
                tmpIdentifier = tmpParentId
                layer++
            }

            item.itemState.layer = layer
            if (!mLayerList.contains(layer)) {
                mLayerList += layer
            }

            LogUtils.d("identifier:$myIdentifier, itemState.layer: $layer")
        }
        LogUtils.d("mLayerList size:${mLayerList.size}")
    }

    /**
     * 获取mRuleHelper计算后，可见的的所有题目
     */
    private fun getEnableItems(): ArrayList<FormItemBean> {
        val result = ArrayList<FormItemBean>()
        val groupParentItemMap = hashMapOf<String, FormItemBean>()

        mScoreQuestionItems.forEach { item ->
            if (item.itemState.isEnabled) {
                when (item) {
                    is CommonGroupScoreItemBean -> {
                        return@forEach
                    }
                    is MultiGroupScoreItemBean -> {
                        val topControlId = item.designData!!.identifier!!
                        groupParentItemMap[topControlId] = item
                        item.clearSubScoreItems()
                    }
                }

                val parentId = item.designData!!.parentId
                if (parentId != null && groupParentItemMap.containsKey(parentId)) {
                    val groupItem = groupParentItemMap[parentId]
                    if (groupItem != null && groupItem is MultiGroupScoreItemBean) {
                        groupItem.addSubScoreItem(item)
                    }
                } else {
                    result += item
                }
            }
        }
        return result
    }

    /**
     * 对所有常规规则进行计算，更新各个题目属性
     */
    private fun refreshEnableItems(isForce: Boolean): Boolean {
        LogUtils.d("refreshEnableItems")
        mRuleHelper.setItemsEnable(mScoreQuestionItemMap)
        val newList = getEnableItems()
        var needPost = false

        val oldList = mScoreQuestionItemsLiveData.value
        if (isForce) {
            needPost = true
        } else if (oldList.isNullOrEmpty()) {
            // 没有旧数据的话，直接设置新数据
            needPost = true
        } else {
            if (!compareItems(oldList, newList)) {
                needPost = true
            }
        }
        if (needPost) {
            mScoreQuestionItemsLiveData.postValue(newList)
        }
        return needPost
    }

    /**
     * Compares item by item with designItemEqual in order, so the same items in a different order
     * count as changed.
     */
    private fun compareItems(items1: ArrayList<FormItemBean>, items2: ArrayList<FormItemBean>): Boolean {
        if (items1.size != items2.size) {
            return false
        }
        for (index in items1.indices) {
            val item1 = items1[index]
            val item2 = items2[index]
            if (!item1.designItemEqual(item2)) {
                return false
            }
        }
        return true
    }

    /**
     * Question identifiers map to each item's own data, while result identifiers map to a
     * "#identifier#" placeholder and ignore getData's return value. The score entry is written
     * last, so it replaces the placeholder of a result item named "score". Its value is
     * mTotalScore from the last successful generateScore. Any exception stops the filling and
     * returns whatever is already in the map.
     */
    fun getResultData(): Map<String, String> {
        val scoreDataMap = hashMapOf<String, String>()
        try {
            mScoreQuestionItems.forEach { item ->
                val scoreData = item.getData()

                item.designData?.let {
                    it.identifier?.let { identifier ->
                        scoreDataMap[identifier] = scoreData
                    }
                }
            }
            mScoreResultItems.forEach { item ->
                item.getData()

                item.designData?.let {
                    it.identifier?.let { identifier ->
                        val tmpData = "#$identifier#"
                        scoreDataMap[identifier] = tmpData
                    }
                }
            }

            scoreDataMap[IDENTIFIER_SCORE] = mTotalScore.toString()
            scoreDataMap[IDENTIFIER_WHETHER_SCORE] = "1"
        } catch (e: Exception) {
        }
        return scoreDataMap
    }

    /**
     * Gson writes the map as a flat JSON object of string values.
     */
    fun getJsonResultData(): String {
        val scoreDataMap = getResultData()
        return Gson().toJson(scoreDataMap)
    }

    /**
     * Updated only when generateScore finishes with status 0.
     */
    private var mTotalScore = 0

    /**
     * 累加已完成且计分的题目分数，遇到异常分数时停止累加
     */
    fun generateScore(): Pair<Int, Int> {
        var status = 0
        var score = 0
        try {
            for (item in mScoreQuestionItems) {
                if (item.itemState.isUnScore || !item.isComplete()) {
                    // 不计入总分计算
                    continue
                }
                val tmpScore = getRadioViewScore(item)
                if (tmpScore < 0) {
                    break
                }
                score += tmpScore
            }
        } catch (e: Exception) {
            status = -2
        }
        if (status == 0) {
            mTotalScore = score
        }
        return Pair(status, score)
    }

    /**
     * Numeric data returns itself, with negatives treated as 0. Example: "3" gives 3 and "-2"
     * gives 0. Non-numeric data gives 0 when the item is enabled and -1 when it is disabled.
     */
    private fun getRadioViewScore(item: FormItemBean): Int {
        val data = item.getData()
        val score = data.toIntOrNull()
        if (score != null) {
            if (score >= 0) {
                return score
            }
            return 0
        } else {
            val designData = item.designData
            if (item.itemState.isEnabled) {
                LogUtils.d("getRadioViewScore isEnabled identifier:${designData?.identifier}")
                return 0
            } else {
                LogUtils.d("getRadioViewScore error identifier:${designData?.identifier}")
                return -1
            }
        }
    }

    /**
     * 调整规则多选不做计分项
     */
    @Deprecated("调整规则多选不做计分项")
    private fun getCheckboxViewScore(item: FormItemBean): Int {
        return CheckBoxDataUtil.getResult(item.getData()).size
    }

    fun getTotalScore(): Int {
        return mTotalScore
    }

    /**
     * Returns -1 at the first enabled item that is not complete, otherwise 0; disabled items never
     * block.
     */
    fun isAllItemFill(): Int {
        mScoreQuestionItems.forEach { item ->
            if (item.itemState.isEnabled && !item.isComplete()) {
                return -1
            }
        }
        return 0
    }

    /**
     * Reruns all rules over every item and returns true when the visible list was reposted.
     */
    fun onItemDataChange(scoreItemBean: FormItemBean): Boolean {
        val hasRuleChange = refreshEnableItems(false)

        return hasRuleChange
    }

    /**
     * 设置题目区的数据
     */
    private fun setQuestionsData(dataMap: Map<String, String>, isForce: Boolean) {
        mScoreQuestionItems.forEach { itemBean ->
            val data = itemBean.designData

            val savedData = data?.identifier?.let { dataMap[it] }

            setScoreItemData(itemBean, savedData)
        }
        refreshEnableItems(isForce)
    }

    /**
     * 设置结果区的数据
     * @param dataMap Map<String, String>
     */
    private fun setScoreResultsData(dataMap: Map<String, String>) {
        mScoreResultItems.forEach { itemBean ->
            val data = itemBean.designData

            val savedData = data?.identifier?.let { dataMap[it] }

            setScoreItemData(itemBean, savedData)
        }
        mScoreResultItemsLiveData.postValue(mScoreResultItems)
    }

    /**
     * 设置题目区和结果区
     */
    fun setScoreDetailData(dataMap: Map<String, String>, isForce: Boolean) {
        setQuestionsData(dataMap, isForce)
        setScoreResultsData(dataMap)
    }

    /**
     * An empty layer list posts an empty model with blank score and max. Otherwise the score shown
     * is the data of the "score" result item, and the max is mMaxTotalScore.
     */
    fun generateScoreDetail2QuestionList(showLayerList: List<Int> = mLayerList) {
        if (showLayerList.isEmpty()) {
            mScoreDetail2QuestionItemsLiveData.postValue(
                ScoreDetailQuestionsModel(
                    showLayerList,
                    ArrayList(),
                    "",
                    ""
                )
            )
            return
        }

        LogUtils.d("generateScoreDetail2QuestionList getDetailEnableItems")

        val newList = getDetailEnableItems(showLayerList)

        LogUtils.d("generateScoreDetail2QuestionList getDetailEnableItems end")

        val score = getScoreFromScoreResultItems()

        mScoreDetail2QuestionItemsLiveData.postValue(ScoreDetailQuestionsModel(
            showLayerList,
            newList,
            score,
            mMaxTotalScore.toString()
        ))
    }

    /**
     * Data of the first result item whose identifier is "score", or "" when none exists.
     */
    private fun getScoreFromScoreResultItems(): String {
        mScoreResultItems.forEach { item ->
            val designData = item.designData
            if (designData?.identifier == IDENTIFIER_SCORE) {
                return item.getData()
            }
        }
        return ""
    }
    /**
     * 设置所有分组框的树
     */
    private fun setGroupBoxTreeItem() {
        val parentMap = hashMapOf<String, FormItemBean>()
        mScoreQuestionItems.forEach { item ->
            if (item is ScoreGroupBoxItem) {
                parentMap[item.designData!!.identifier!!] = item
            }
            val parentId = item.designData!!.parentId
            if (parentId != null && parentMap.containsKey(parentId)) {
                val parentItem = parentMap[parentId]
                if (parentItem != null && parentItem is ScoreGroupBoxItem) {
                    parentItem.addTreeItem(item)
                }
            } else {
                LogUtils.d("first layer item ${item.designData?.identifier}")
            }
        }
        parentMap.clear()
    }

    // 获取详情展示中指定层级的可用计分题目
    private fun getDetailEnableItems(showLayerList: List<Int>): ArrayList<FormItemBean> {
        LogUtils.d("getDetailEnableItems")
        mRuleHelper.setItemsEnable(mScoreQuestionItemMap)
        val result = ArrayList<FormItemBean>()
        mScoreQuestionItems.forEach { item ->
            if (item.itemState.isEnabled) {
                if (!item.itemState.isUnScore || item is ScoreGroupBoxItem) {
                    if (item !is ScoreGroupBoxItem || item.isHaveScoreItem()) {
                        if (showLayerList.contains(item.itemState.layer)) {
                            result += item
                        }
                    }
                }
            }
        }
        return result
    }

    /**
     * Date-time values are repaired before storing, and the label comes from STDateTimeUtil. A
     * radio label comes from the option whose value equals the data, or "" when that option has no
     * label; with no match, the previous label stays. Checkbox items are initialised even for null
     * data, and isComplete is always the default true within this class.
     */
    private fun setScoreItemData(itemBean: FormItemBean, data: String?, isComplete: Boolean = true) {
        val tmpData = if (itemBean.designData?.selectedControlType == "date-time-picker") {
            STDateTimeUtil.repairDateTime(data)
        } else {
            data
        }
        LogUtils.d("data:$data, tmpData:$tmpData")
        itemBean.setData(tmpData)

        if (!tmpData.isNullOrEmpty() && itemBean.designData?.selectedControlType == "date-time-picker") {
            val tmpDataStr = STDateTimeUtil.getLocalDateTime(itemBean, tmpData)
            itemBean.dataLabel = tmpDataStr
            return
        }
        if (!tmpData.isNullOrEmpty() && itemBean.designData?.selectedControlType == "radio") {
            val options = itemBean.designAttr?.options ?: return
            val getTag = options.firstOrNull { option -> option.value == tmpData } ?: return
            itemBean.dataLabel = getTag.label ?: ""
            return
        }

        if (itemBean.designData?.selectedControlType == "checkbox") {
            if (itemBean is CheckBoxScoreItemBean) {
                itemBean.initCheckBoxDataMap(tmpData, isComplete)
            }
        }
    }

    /**
     * Reports whether the result area has an item identified as "score".
     */
    fun isHaveScoreItem(): Boolean {
        mScoreResultItems.forEach { obj ->
            if (obj.designData?.identifier == IDENTIFIER_SCORE) {
                return true
            }
        }
        return false
    }

    /**
     * IDENTIFIER_SCORE is used both to find the result item and as an output key;
     * IDENTIFIER_WHETHER_SCORE is always written as "1".
     */
    companion object {
        /**
         * 结果区的唯一标识
         */
        const val IDENTIFIER_SCORE = "score"

        /**
         * 结果区的唯一标识
         */
        const val IDENTIFIER_WHETHER_SCORE = "any_procedure_performed"
    }
}
