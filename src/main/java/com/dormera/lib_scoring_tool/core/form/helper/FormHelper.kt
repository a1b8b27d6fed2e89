/*
 * Loads a form design from the cache or the server and hands it to a FormDesignHelper, which then
 * answers the getters. loadFormDesign reads the cached model and sends its edition to
 * ScoreRepository. In the collect callback it either reuses the cache or parses the returned JSON,
 * saves it and applies it, and then fires onSuccess or onError once.
 */
package com.dormera.lib_scoring_tool.core.form.helper

import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dormera.lib_scoring_tool.core.model.FormControlModel
import com.dormera.lib_scoring_tool.core.model.FormDesignData
import com.dormera.lib_scoring_tool.core.repository.ScoreRepository
import com.dormera.lib_scoring_tool.core.util.FormCacheUtil
import com.dormera.lib_scoring_tool.network.StateLiveData

/**
 * FileName: FormHelper
 * Description: 封装表单业务
 */
class FormHelper(
    private val formDesignHelper: FormDesignHelper,
    private val scoreRepository: ScoreRepository
) {

    suspend fun loadFormDesign(
        formId: String,
        stateLiveData: StateLiveData<String>,
        onSuccess: (() -> Unit)?,
        onError: ((String) -> Unit)?
    ) {
        val form = FormCacheUtil.getForm(formId)
        // Edition "0.0" is sent when the cache is missing, holds an empty list or has no edition,
        // so no cached copy is reused; e.g. a cache at "1.2" with items sends "1.2" instead.
        var edition = "0.0"
        if (form != null && form.formDesignDataList.isNotEmpty() && !TextUtils.isEmpty(form.edition)) {
            edition = form.edition
        }
        LogUtils.d("formId:$formId, edition:$edition")
        scoreRepository.getFormControl(edition, formId, "sample_user", stateLiveData, subCollect = {
            if (it.data != null) {
                // The server reported the same edition as the cache, so the cached design is
                // applied without parsing again.
                if (it.edition == edition && edition != "0.0") {
                    if (form != null) {
                        formDesignHelper.setFormDesignData(form)
                        onSuccess?.invoke()
                    } else {
                        FormCacheUtil.removeForm(formId)
                        onError?.invoke("获取表单失败, 请重试")
                    }
                } else {
                    if (!TextUtils.isEmpty(it.data)) {
                        // The payload is a JSON array of FormDesignData. If the server omits an
                        // edition, the saved model keeps the edition that was sent, e.g. "0.0" on
                        // a first load.
                        val formDesignDataList = Gson().fromJson<List<FormDesignData>>(
                            it.data,
                            object : TypeToken<List<FormDesignData>>() {}.type
                        )
                        it.edition?.let { newEdition -> edition = newEdition }
                        val model = FormControlModel(formDesignDataList, edition)
                        FormCacheUtil.saveForm(formId, model)
                        LogUtils.d("saveForm formId:$formId")
                        formDesignHelper.setFormDesignData(model)
                        onSuccess?.invoke()
                    } else {
                        onError?.invoke("获取表单失败")
                    }
                }
            } else {
                onError?.invoke("获取表单失败")
            }
        })
    }

    /**
     * Returns question items first and result items second, reflecting only what the last
     * successful load set on the helper.
     */
    fun getFormDesignData(): Pair<List<FormDesignData>, List<FormDesignData>> = Pair(formDesignHelper.getQuestionItems(), formDesignHelper.getResultItems())

    fun getFormInfoItem(): FormDesignData? = formDesignHelper.getFormInfoItem()

}
