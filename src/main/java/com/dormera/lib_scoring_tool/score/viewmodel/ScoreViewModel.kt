/*
 * Backs a scoring form: item state, validation and totals live in a ScoreDataHelper, and this
 * ViewModel exposes that helper's LiveData and turns its results into network requests. A screen
 * would seed the helper with copyScoreDataHelper, feed edits through onItemDataChange, check the
 * form with generateScore, then submit with addScore for a new record or modifyScore for an
 * existing entityId. Both submissions run on the IO dispatcher and report through the same
 * addScoreLiveData.
 */
package com.dormera.lib_scoring_tool.score.viewmodel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_micro_api.core.APIHelper
import com.dormera.lib_scoring_tool.core.repository.ScoreRepository
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.model.STPatientData
import com.dormera.lib_scoring_tool.model.request.STData
import com.dormera.lib_scoring_tool.model.request.ScoreAddRequestData
import com.dormera.lib_scoring_tool.model.request.ScoreRequestData
import com.dormera.lib_scoring_tool.model.request.toJson
import com.dormera.lib_scoring_tool.model.response.ScoreResponseData
import com.dormera.lib_scoring_tool.network.MicroStateLiveData
import com.dormera.lib_scoring_tool.score.helper.ScoreDataHelper
import com.dormera.lib_scoring_tool.util.STCacheUtil
import com.dormera.lib_scoring_tool.util.TimeUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScoreViewModel(
    val formId: Int,// 表单ID
    private val repository: ScoreRepository
) : ViewModel() {
    /**
     * Built from formId, but its items can be filled later from another helper through
     * copyScoreDataHelper.
     */
    private var mScoreDataHelper: ScoreDataHelper = ScoreDataHelper(formId)
    /**
     * Set on the first copyScoreDataHelper call so the helper's items are seeded at most once per
     * ViewModel.
     */
    private var isGenerateScoreDataHelper = false
    var isModifyMode: Boolean = false // 是否编辑表单
    var patient: STPatientData? = null
    var entityId: String? = null // 档案号
    var showIdentifier: String = ""
    var curIdentifier: String = ""

    /**
     * The getter reads the helper's LiveData on every access rather than caching it here.
     */
    val scoreQuestionItemsLiveData: LiveData<ArrayList<FormItemBean>>
        get() {
            return mScoreDataHelper.scoreQuestionItemsLiveData
        }

    val scoreResultItemsLiveData: LiveData<ArrayList<FormItemBean>>
        get() {
            return mScoreDataHelper.scoreResultItemsLiveData
        }

    /**
     * Passes the edited item straight to the helper and returns the helper's Boolean unchanged.
     */
    fun onItemDataChange(scoreItemBean: FormItemBean): Boolean {
        return mScoreDataHelper.onItemDataChange(scoreItemBean)
    }

    /**
     * 计算量表得分
     */
    fun generateScore(): Int {
        // Returns -1 when the helper reports an unfilled item, -2 when the helper's scoring result
        // is negative, otherwise the helper's result code; curScore is only logged.
        if (mScoreDataHelper.isAllItemFill() < 0) {
            return -1
        }
        var curScore = 0
        val pair = mScoreDataHelper.generateScore()
        val ret = pair.first
        curScore = pair.second
        if (ret < 0) {
            return -2
        }
        LogUtils.d("generateScore ret:$ret, score:$curScore")
        return ret
    }

    /**
     * Shared by addScore and modifyScore, so one observer receives the outcome of either request.
     */
    val addScoreLiveData = MicroStateLiveData<ScoreResponseData>()
    fun copyScoreDataHelper(src: ScoreDataHelper) {
        // Later calls return early, even with a different src, so items already seeded are not
        // overwritten.
        if (isGenerateScoreDataHelper) {
            return
        }
        isGenerateScoreDataHelper = true
        mScoreDataHelper.generateScoreItemsByScoreList(
            src.scoreQuestionItems,
            src.scoreResultItems,
            src.formInfo
        )
    }

    fun addScore() {
        viewModelScope.launch(Dispatchers.IO) {
            val lastUserBean = STCacheUtil.getSTUserBean()
            // A missing cached user and a user without a username both stop the request before
            // anything is sent.
            if (lastUserBean?.username == null) {
                ToastUtils.showShort("获取用户信息失败")
                return@launch
            }
            if (patient == null) {
                ToastUtils.showShort("获取患者信息失败")
                return@launch
            }

            val scoreAddRequestData = ScoreAddRequestData().apply {
                account = lastUserBean.username
                saCode = APIHelper.getInstance().sACode
                uuCode = lastUserBean.userinfo?.uuCode
                // Patient and user fields that are null become empty strings, and the whole object
                // is stored in stData as a JSON string.
                val stDataItem = STData().apply {
                    STUUCode = lastUserBean.userinfo?.uuCode ?: ""
                    STUUName = lastUserBean.userinfo?.uuName ?: ""
                    STEntityId = entityId ?: ""
                    STFormId = formId.toString()
                    STPatientId = patient?.patient_id ?: ""
                    STAName = patient?.patient_name ?: ""
                    STASex = patient?.sex ?: ""
                    STACard = patient?.id_number ?: ""
                    STABarthDate = patient?.birth_date ?: ""
                    STAAge = patient?.age ?: ""
                    STMarriage = patient?.STMarriage ?: ""
                    STOccup = patient?.STOccup ?: ""
                    STEducation = patient?.STEducation ?: ""
                    STCaseSource = patient?.STCaseSource ?: ""
                    STTime = TimeUtil.getCurTimestamp()
                    STUser = lastUserBean.userinfo?.name ?: ""
                }
                stData = stDataItem.toJson()
                formData = mScoreDataHelper.getJsonResultData()
                // The total is read from the helper at send time; this method does not call
                // generateScore or check its result.
                score = mScoreDataHelper.getTotalScore().toString()
            }
            repository.addScore(scoreAddRequestData, addScoreLiveData)
        }
    }

    fun modifyScore() {
        viewModelScope.launch(Dispatchers.IO) {
            val lastUserBean = STCacheUtil.getSTUserBean()
            if (lastUserBean?.username == null) {
                ToastUtils.showShort("获取用户信息失败")
                return@launch
            }
            // Editing needs a non-empty entityId but, unlike adding, does not check patient.
            if (TextUtils.isEmpty(entityId)) {
                ToastUtils.showShort("获取档案信息失败")
                return@launch
            }

            val scoreAddRequestData = ScoreRequestData().apply {
                account = lastUserBean.username
                saCode = APIHelper.getInstance().sACode
                // The this@ScoreViewModel qualifier is needed because ScoreRequestData has its own
                // formId and entityId, which the apply receiver would otherwise pick up.
                formId = this@ScoreViewModel.formId.toString()
                this.entityId = this@ScoreViewModel.entityId
                formData = mScoreDataHelper.getJsonResultData()
                score = mScoreDataHelper.getTotalScore().toString()
            }
            repository.modifyScore(scoreAddRequestData, addScoreLiveData)
        }
    }
}
