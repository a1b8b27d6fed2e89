/*
 * Wraps a FormRepository and one FormItemsManager so that callers have a single entry point for
 * form work. The network methods collect the repository's flows and copy what was emitted into a
 * result object, which they then return. loadFormsDesign passes the downloaded design list to the
 * manager's generateData. Every later getter, setter, backup and check call works on that same
 * manager instance. Heavier manager work is moved onto Dispatchers.IO with withContext, while the
 * other calls run on the caller's thread or dispatcher.
 */
package com.dormera.lib_form_collect.core.helper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_form_collect.core.manager.FormItemsManager
import com.dormera.lib_form_collect.model.CommonUiState
import com.dormera.lib_form_collect.model.FCFileUploadResultBean
import com.dormera.lib_form_collect.model.FCFormItemDatum
import com.dormera.lib_form_collect.model.FCResultBean
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.model.GetFormIdsRequestData
import com.dormera.lib_form_collect.model.GetFormRequestData
import com.dormera.lib_form_collect.repository.FormRepository
import com.dormera.lib_form_collect.util.FCCacheUtil
import com.dormera.lib_scoring_tool.core.model.FormData
import com.dormera.lib_scoring_tool.core.model.FormDesignData
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.network.DossierTokenEntity
import java.text.ParseException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

/**
 * 数据采集表单助手
 */
class CollectFormHelper(private val repository: FormRepository) {

    /**
     * This is the only manager per helper, so all delegating methods below read and change the
     * same form state.
     */
    private val mFormItemsManager = FormItemsManager()

    /**
     * 加载表单数据
     */
    suspend fun loadFormsDesign(
        formIds: List<String>,
        needUpdateFormIds: List<String>,
        stateLiveData: MutableLiveData<CommonUiState>
    ): Int {
        // The repository returns a pair, and any ret other than 0 is treated as a failure with
        // lstData left unused.
        val (ret, lstData) = repository.getFormsDesign(formIds, needUpdateFormIds)
        if (ret != 0) {
            LogUtils.e("loadFormsDesign error ret:$ret")
            // LiveData.value requires the main thread, so this method is expected to be called
            // from a main-thread coroutine.
            stateLiveData.value = CommonUiState.Error(ret, "加载表单失败")
        } else {
            withContext(Dispatchers.IO) {
                LogUtils.d("loadFormsDesign generateData s")
                mFormItemsManager.generateData(formIds, lstData)
                LogUtils.d("loadFormsDesign generateData e")
            }
            stateLiveData.value = CommonUiState.Success(0)
        }

        // The raw code is returned as well, so the caller can branch on it without observing
        // stateLiveData.
        return ret
    }

    /**
     * 获取表单IDS
     */
    suspend fun getFormIds(formGroup: String): FCResultBean<List<String>> {
        // Each of the three !! operators throws NullPointerException when there is no cached user,
        // userinfo or account.
        val username = FCCacheUtil.getUserBean()!!.userinfo!!.account!!
        val requestData =
            GetFormIdsRequestData(username, formGroup)

        var retBean = FCResultBean<List<String>>()
        // If the flow completes without emitting, the caller receives this -100 bean.
        retBean.ret = -100// 初始化一个错误码
        // Each emission replaces retBean, so when several values arrive, only the last one is
        // returned.
        repository.getFormIds(requestData).collect {
            retBean = it
        }

        LogUtils.d("getFormIds end resultBean.ret:${retBean.ret}")

        return retBean
    }

    // 检查所有表单基础数据合规性
    suspend fun checkAllFormsStandard(projectId: String) {
        mFormItemsManager.checkAllFormsStandard(projectId)
    }

    /**
     * 表单更新检查
     */
    suspend fun checkFormUpdate(formIds: List<String>): FCResultBean<List<String>> {
        // Only ret and data are copied, so msg keeps the bean's default. If nothing is emitted, a
        // default bean is returned.
        val retBean = FCResultBean<List<String>>()
        repository.checkFormUpdate(formIds).collect {
            retBean.ret = it.ret
            retBean.data = it.data
        }
        return retBean
    }

    /**
     * 文件上传
     */
    suspend fun uploadFiles(
        username: String,
        sessionId: String,
        files: List<MultipartBody.Part>
    ): List<FCFileUploadResultBean> {
        val loadFileResultModel = ArrayList<FCFileUploadResultBean>()
        // Results from every emission are added together. If the flow emits nothing, the method
        // returns an empty list.
        repository.uploadFiles(username, sessionId, files).collect {
            // The !! throws when an emission has null results, and that exception ends the whole
            // collection.
            val results = it.results!!
            if (results.isNotEmpty()) {
                loadFileResultModel.addAll(results)
            }
        }

        return loadFileResultModel
    }

    /**
     * 获取sessionId
     */
    suspend fun getToken(username: String): DossierTokenEntity {
        val tokenEntity = DossierTokenEntity()
        // Only the session id and username are copied from the last emission. Without any
        // emission, a freshly constructed entity is returned.
        repository.getToken(username).collect {
            tokenEntity._sessionId = it._sessionId
            tokenEntity.username = it.username
        }
        return tokenEntity
    }

    /**
     * 根据ID获取表单数据
     */
    suspend fun getFormDataDtails(data: GetFormRequestData): FCResultBean<HashMap<String, Any>> {
        val retBean = FCResultBean<HashMap<String, Any>>()
        // Unlike checkFormUpdate, this also copies msg. With several emissions, the last one's
        // fields win.
        repository.getFormItemData(data).collect {
            retBean.ret = it.ret
            retBean.data = it.data
            retBean.msg = it.msg
        }
        return retBean
    }


    /*****************************具体业务方法 s ********************************/
////////// 表单业务
    // 获取已启用的表单
    fun getEnableForms(): List<FormData> {
        return mFormItemsManager.getEnableFormDataList()
    }

    // 获取已启用的表单项
    fun getEnableItems(formId: String, parentId: String): List<FormItemBean> {
        LogUtils.d("getEnableItems s")
        // This runs synchronously on the caller's thread, with no dispatcher switch as there is in
        // the suspend setters.
        val list = mFormItemsManager.getEnableItems(formId, parentId)
        LogUtils.d("getEnableItems e formId:$formId, parentId:$parentId")
        return list
    }

    // 获取表单项
    fun getItem(formId: String, identifier: String): FormItemBean? {
        return mFormItemsManager.getItem(formId, identifier)
    }

    // 表单数据
    fun getFormData(formId: String): FormData? {
        return mFormItemsManager.getFormData(formId)
    }

    // 获取表单数据
    fun getFormDataAll(): ConcurrentHashMap<String, FormSynthesisModel> {
        return mFormItemsManager.getFormsMap()
    }

    // 表单项数据改变后刷新启用项
    suspend fun onItemDataChange(itemBean: FormItemBean): Boolean {
        // The refresh runs on Dispatchers.IO. It can only end in true; a failure in
        // refreshEnableItems surfaces as an exception instead.
        var b: Boolean
        withContext(Dispatchers.IO) {
            LogUtils.d("onItemDataChange refreshEnableItems  s")
            mFormItemsManager.refreshEnableItems(itemBean)
            LogUtils.d("onItemDataChange refreshEnableItems e")
        }

        b = true

        return b
    }

    // 表单是否存有数据
    fun isFormsItemData(formId: String): Boolean {
        return mFormItemsManager.isFormsItemData(formId)
    }

    // 表单项数据发生改变监听
    fun getFormItemDataChangeLiveData(): LiveData<Int> {
        return mFormItemsManager.getFormItemDataChangeLiveData()
    }

    // 附件
    fun getFileUploadFormDataList(): List<FormDesignData> {
        return mFormItemsManager.getFileUploadFormDataList()
    }

    fun isUnDataAllRequiredFilled(): Boolean {
        return mFormItemsManager.isUnDataAllRequiredFilled()
    }

    // 必填项是否全部填写
    fun isAllRequiredFilled(): Boolean {
        return mFormItemsManager.isAllRequiredFilled()
    }



    /*****************************具体业务方法 e ********************************/
    // region
    // 判断表单分组项数据是否需要保存/刷新
    fun isGroupDataNeedSave(formId: String, groupIdentifier: String): Boolean {
        return mFormItemsManager.isGroupDataNeedSave(formId, groupIdentifier)
    }

    // 清空备份
    fun removeItemDataBackUpMap(formId: String): Boolean {
        return mFormItemsManager.removeItemDataBackUpMap(formId)
    }

    // 恢复分组数据
    suspend fun restoreGroupData(formId: String, groupIdentifier: String, systemId: String) : Int {
        LogUtils.d("restoreGroupData s")
        // The manager call is awaited directly, and the constant 0 below does not reflect its
        // outcome.
        mFormItemsManager.restoreItemDataAndState(formId, groupIdentifier, systemId)
        LogUtils.d("restoreGroupData e")
        return 0
    }

    // 刷新所有表单项状态
    suspend fun refreshEnableItems() {
        // This overload covers every form. The formId overload below limits the same refresh to
        // one form, and both pass true.
        mFormItemsManager.refreshGroupBoxItemStatus(true)
    }

    // 刷新表单项状态
    suspend fun refreshEnableItems(formId: String) {
        mFormItemsManager.refreshGroupBoxItemStatus(formId, true)
    }

    // 分组数据备份
    fun updateBackUpGroupData(formId: String, groupIdentifier: String) {
        LogUtils.d("updateBackUpGroupData s")
        // This runs synchronously. Any later isGroupDataNeedSave, restoreGroupData or
        // getDifferBackUpDataWithCustomGroup call works against whatever this and updateBackUp
        // have stored in the manager.
        mFormItemsManager.updateBackUpGroupData(formId, groupIdentifier)
        LogUtils.d("updateBackUpGroupData e")
    }

    // 更新备份数据
    suspend fun updateBackUp(list: List<FCFormItemDatum>) {
        LogUtils.d("updateBackUp s")
        // This is the list-based counterpart to updateBackUpGroupData and is awaited on the
        // caller's dispatcher.
        mFormItemsManager.updateBackUp(list)
        LogUtils.d("updateBackUp e")
    }

    // 按org获取所有组的表单项数据
    fun getFormAllItemDataWithCustomGroup(formId: String): Map<String, Any>{
        LogUtils.d("getFormAllItemDataWithCustomGroup s")
        val data = mFormItemsManager.getFormAllItemDataWithCustomGroup(formId)
        LogUtils.d("getFormAllItemDataWithCustomGroup e")
        return data
    }

    // 按org获取所有组的表单项数据
    @Deprecated(message = "过时 replace with getFormAllItemDataWithCustomGroup")
    fun getFormAllItemData(formId: String, isIgnoreUnit:Boolean = false): Map<String, Any?>?{
        LogUtils.d("getFormAllItemData s")
        // isIgnoreUnit defaults to false here and is passed through unchanged, so older callers
        // get the manager's default handling.
        val data = mFormItemsManager.getFormAllItemData(formId, isIgnoreUnit)
        LogUtils.d("getFormAllItemData e")
        return data
    }

    // 按org存入表单项数据
    suspend fun setItemsDataWithCustomGroup(formId: String, dataMap: Map<String, Any>, projectId: String){
        // Writing goes through Dispatchers.IO, and projectId is forwarded for the manager's own
        // use.
        withContext(Dispatchers.IO) {
            LogUtils.d("setItemsDataWithCustomGroup s")
            mFormItemsManager.setItemsDataWithCustomGroup(formId, dataMap, projectId)
            LogUtils.d("setItemsDataWithCustomGroup e")
        }
    }

    // 按org存入表单状态
    suspend fun setFormsStatusWithCustomGroup(dataMap: Map<String, Any>) {
        withContext(Dispatchers.IO) {
            LogUtils.d("setItemsDataWithCustomGroup s")
            // The incoming map goes to setItemsFormsStatus, not to an item-data setter, even
            // though the log labels say otherwise.
            mFormItemsManager.setItemsFormsStatus(dataMap)
            LogUtils.d("setItemsDataWithCustomGroup e")
        }
    }

    // 按org存入表单项数据，不备份
    suspend fun setItemsDataWithCustomGroupNoBackUp(formId: String, dataMap: Map<String, Any>){
        withContext(Dispatchers.IO) {
            LogUtils.d("setItemsDataWithCustomGroupNoBackUp s")
            // This takes no projectId, unlike setItemsDataWithCustomGroup.
            mFormItemsManager.setItemsDataWithCustomGroupNoBackUp(formId, dataMap)
            LogUtils.d("setItemsDataWithCustomGroupNoBackUp e")
        }
    }

    // 按org获取表单组内数据
    fun getGroupDataWithCustomGroup(formId: String, groupIdentifier: String): HashMap<String, Any> {
        LogUtils.d("getGroupDataWithCustomGroup s")
        // The clear happens before the read, so whatever getHashMap held from an earlier call is
        // gone when getGroupDataWithCustomGroup runs.
        mFormItemsManager.getHashMap().clear()
        val data = mFormItemsManager.getGroupDataWithCustomGroup(formId, groupIdentifier)
        LogUtils.d("getGroupDataWithCustomGroup e")
        return data
    }

    // 获取与备份不同的数据
    fun getDifferBackUpDataWithCustomGroup(): List<FCFormItemDatum> {
        LogUtils.d("getDifferBackUpDataWithCustomGroup s")
        // This runs synchronously, and the list's contents depend on the backups stored earlier
        // through updateBackUpGroupData or updateBackUp.
        val data = mFormItemsManager.getDifferBackUpDataWithCustomGroup()
        LogUtils.d("getDifferBackUpDataWithCustomGroup e")
        return data
    }

    fun isThrombolyticCation(formId: String): Boolean {
        return mFormItemsManager.isThrombolyticCation(formId)
    }

    // 分组数据是否合规
    suspend fun getDifferIsStandart(formId: String, groupIdentifier: String, systemId: String): Boolean {
        // Although this is suspend, it is called without withContext, so it runs on the caller's
        // dispatcher.
        return mFormItemsManager.isFormGroupItemsStandartSave(formId, groupIdentifier, systemId)
    }

    // 表单项数据是否合规
    @Throws(ParseException::class)
    fun getDifferIsStandart1(formId: String, identifier: FormItemBean, systemId: String): Boolean {
        // A ParseException from the manager is passed on unchanged. @Throws declares it for Java
        // callers.
        return mFormItemsManager.isStandart1(formId, identifier, systemId)
    }

    // 设置忽略IsIgnore类表单启用
    fun setIsIgnoredFormEnable(enable: Boolean) {
        // The flag is only passed to the manager, and this helper keeps no copy of it.
        mFormItemsManager.setIsIgnoredFormEnable(enable)
    }

    // 选项动态添加
    suspend fun dynamicOptionAdd(itemBean: FormItemBean) {
        // This is awaited on the caller's dispatcher, like dynamicOptionRemove below.
        mFormItemsManager.dynamicOptionAdd(itemBean)
    }

    // 选项动态删除
    suspend fun dynamicOptionRemove(itemBean: FormItemBean) {
        mFormItemsManager.dynamicOptionRemove(itemBean)
    }

    fun isOverwriteData(formId: String, mapData: Map<String, Any>?): Boolean {
        // A null mapData is passed on to the manager as it is, with no check here.
        return mFormItemsManager.isOverwriteData(formId, mapData)
    }
    // endregion
}
