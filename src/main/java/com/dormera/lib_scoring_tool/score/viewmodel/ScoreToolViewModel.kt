/*
 * Holds the state of one scoring form screen and hands most of the form work to a FormHelper and a
 * ScoreDataHelper. getFormDesign loads the form design on the IO dispatcher, passes the parsed
 * question items, result items and form info to the ScoreDataHelper, and reports the outcome
 * through parseFormDesignResultLiveData. The question, result, detail and info LiveData are read
 * straight from that helper. setScoreResult takes a saved score, records its entity id, rebuilds
 * the current patient from it and pushes its form data into the same helper. All LiveData writes
 * use postValue, so these methods can run off the main thread.
 */
package com.dormera.lib_scoring_tool.score.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_scoring_tool.core.form.helper.FormHelper
import com.dormera.lib_scoring_tool.core.model.FormDesignData
import com.dormera.lib_scoring_tool.core.repository.ScoreRepository
import com.dormera.lib_scoring_tool.model.CommonResult
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.model.STPatientData
import com.dormera.lib_scoring_tool.model.ScoreDetailQuestionsModel
import com.dormera.lib_scoring_tool.model.request.GetUserInfoRequestData
import com.dormera.lib_scoring_tool.model.response.ScoreResponseData
import com.dormera.lib_scoring_tool.network.StateLiveData
import com.dormera.lib_scoring_tool.score.helper.ScoreDataHelper
import com.dormera.lib_scoring_tool.util.InjectorUtils
import com.dormera.lib_scoring_tool.util.STCacheUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The constructor's formId only reaches ScoreDataHelper. getFormDesign takes its own String id, so
 * a caller must keep the two ids matching.
 */
class ScoreToolViewModel (val formId: Int, private val repository: ScoreRepository) : ViewModel(){
    var entityId: String? = null
    private var mPatient: STPatientData? = null

    /**
     * The field is assigned at once, so reading patient returns the new patient right away, while
     * patientLiveData observers get it later on the main thread because postValue makes this safe
     * to call from any thread.
     */
    var patient: STPatientData?
        get() = mPatient
        set(patient) {
            this.mPatient = patient
            mPatientLiveData.postValue(patient)
        }

    /**
     * 问题数据列表LiveData
     */
    val scoreQuestionItemsLiveData: LiveData<ArrayList<FormItemBean>>
        get() = mScoreDataHelper.scoreQuestionItemsLiveData

    val scoreDetail2QuestionItemsLiveData:LiveData<ScoreDetailQuestionsModel>
        get() = mScoreDataHelper.scoreDetail2QuestionItemsLiveData

    /**
     * 结果题目数据列表LiveData
     */
    val scoreResultItemsLiveData: LiveData<ArrayList<FormItemBean>>
        get() = mScoreDataHelper.scoreResultItemsLiveData

    private val mScoreResponseDataLiveData = MutableLiveData<ScoreResponseData>()

    val scoreResponseDataLiveData: LiveData<ScoreResponseData>
        get() = mScoreResponseDataLiveData

    val mScoreDataChangeLiveData = MutableLiveData<ScoreResponseData>()
    val scoreDataChangeLiveData: LiveData<ScoreResponseData>
        get() = mScoreDataChangeLiveData

    val scoreInfoItemLiveData: LiveData<FormDesignData>
        get() = mScoreDataHelper.scoreInfoItemLiveData

    private val mPatientLiveData = MutableLiveData<STPatientData>()
    val patientLiveData: LiveData<STPatientData>
        get() = mPatientLiveData

    var actionType: Int = 0

    var isConfirmPatient: Boolean = true

    var isShowDetailWhenScore: Boolean = true

    val scoreDataHelper: ScoreDataHelper
        get() = mScoreDataHelper

    val parseFormDesignResultLiveData = MutableLiveData<CommonResult>()
    val loadFormDesignStateLiveData = StateLiveData<String>()

    private val mFormHelper = FormHelper(InjectorUtils.provideItemFormDesignHelper(), repository)
    /**
     * The LiveData getters above read this field only when they are accessed, so declaring it
     * after them does not expose a null during construction.
     */
    private val mScoreDataHelper = ScoreDataHelper(formId)

    /**
     * 从服务器获取评分表信息
     * @param formId 评分表ID
     */
    fun getFormDesign(formId: String) {
        // The work runs on the IO dispatcher, so the callbacks below post their results rather
        // than set them. CommonResult code 0 means the form was parsed and -1 carries the loader's
        // error message.
        viewModelScope.launch(Dispatchers.IO) {
            mFormHelper.loadFormDesign(formId, loadFormDesignStateLiveData,
                onSuccess = {
                    val result = mFormHelper.getFormDesignData()
                    LogUtils.d("questionItems:${result.first.size}, resultItems:${result.second.size}")
                    mScoreDataHelper.generateScoreItems(result.first, result.second, mFormHelper.getFormInfoItem())
                    parseFormDesignResultLiveData.postValue(CommonResult(0, ""))
                },
                onError = { errorMsg ->
                    parseFormDesignResultLiveData.postValue(CommonResult(-1, errorMsg))
                })
        }
    }

    /**
     * 设置评分结果
     * @param data 评分结果对象
     */
    fun setScoreResult(data: ScoreResponseData) {
        // If stData is null, entityId is reset to null, so an earlier entity id never carries over
        // to a new result.
        entityId = data.stData?.STEntityId
        LogUtils.d("setScoreResult entityId:${entityId}")
        // The raw result reaches observers before the patient and detail data are rebuilt from it.
        mScoreResponseDataLiveData.postValue(data)
        // The current patient is replaced only when stData is present. Otherwise the previously
        // set patient is kept.
        data.stData?.let {
            //根据评分数据中的患者信息设置当前患者
            val patientData = STPatientData()
            patientData.uid = it.uid
            patientData.patient_id = it.STPatientId
            patientData.STPersonUid = it.STPersonUid
            patientData.patient_name = it.STAName
            patientData.sex = it.STASex
            patientData.id_number = it.STACard
            patientData.birth_date = it.STABarthDate
            patientData.age = it.STAAge
            patientData.STCaseSource = it.STCaseSource
            patientData.STMarriage = it.STMarriage
            patientData.STOccup = it.STOccup
            patientData.STEducation = it.STEducation
            // Assigning through the property setter also posts the new patient to patientLiveData.
            patient = patientData
        }
        val STForm = data.formData
        if (STForm != null) {
            // isForce is always true here, so a loaded result overrides whatever the helper
            // already holds.
            setScoreDetailData(STForm, true)
        }
    }

    private fun setScoreDetailData(
        dataMap: Map<String, String>,
        isForce: Boolean
    ) {
        mScoreDataHelper.setScoreDetailData(dataMap, isForce)
        // The detail question list is regenerated only after the new answers are stored, so it
        // reflects this result.
        mScoreDataHelper.generateScoreDetail2QuestionList()
    }

    /**
     * This entry point lets the caller choose which layers appear, while setScoreDetailData uses
     * the helper's no-argument form.
     */
    fun generateScoreDetail2QuestionList(showLayerList: List<Int>){
        mScoreDataHelper.generateScoreDetail2QuestionList(showLayerList)
    }

    fun isHaveScoreItem(): Boolean{
        return mScoreDataHelper.isHaveScoreItem()
    }

    //test getUserInfo
    fun getUserInfoTest(){
        // The request runs on the IO dispatcher, and the returned user is cached only when
        // dataEntity is non-null.
        viewModelScope.launch(Dispatchers.IO) {
            val postData = GetUserInfoRequestData(
                uNickName = "YOUR_UNIT_CODE",
                uPass = "YOUR_CHECK_CODE"
            )
            repository.getUserInfo(postData){
                val userData = it.dataEntity
                userData?.let {
                    LogUtils.d("saveSTUserBean")
                    STCacheUtil.saveSTUserBean(userData)
                }
            }
        }
    }
}
