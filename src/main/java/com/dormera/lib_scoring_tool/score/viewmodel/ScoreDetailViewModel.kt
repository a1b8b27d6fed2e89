/*
 * Builds a score-detail request from the cached user, the SA code from APIHelper and the form and
 * entity ids, then hands it to the repository along with scoreDetailStateLiveData. It also joins
 * form item labels into a summary line. Requests run on the IO dispatcher in viewModelScope.
 */
package com.dormera.lib_scoring_tool.score.viewmodel

import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_micro_api.core.APIHelper
import com.dormera.lib_scoring_tool.core.repository.ScoreRepository
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.model.request.ScoreRequestData
import com.dormera.lib_scoring_tool.model.response.ScoreResponseData
import com.dormera.lib_scoring_tool.network.MicroHttpResponse
import com.dormera.lib_scoring_tool.network.MicroStateLiveData
import com.dormera.lib_scoring_tool.util.STCacheUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ScoreDetailViewModel(
    val formId: Int, val entityId: String,
    private val repository: ScoreRepository
) : ViewModel() {

    /**
     * Passed to the repository on each getScoreDetail call as the target for that request's state.
     */
    val scoreDetailStateLiveData = MicroStateLiveData<ScoreResponseData>()

    fun getScoreResultString(list: List<FormItemBean>): String {
        val scoreSB = StringBuilder()
        // Example: labels A (identifier score), B and #X#, all with data, give A分，B， before
        // trimming, then A分，B.
        for (i in list.indices) {
            if (!TextUtils.isEmpty(list[i].data)) {
                val dataLabel = list[i].dataLabel
                //跳过被#包围的字段标签，如#核减分#
                if (!dataLabel.startsWith("#") || !dataLabel.endsWith("#")) {
                    scoreSB.append(dataLabel)
                    if (list[i].designData?.identifier == "score") {
                        scoreSB.append("分")
                    }
                    // Only the final index skips the comma, so a skipped last item leaves a
                    // trailing one, which the check after the loop removes.
                    if (i < list.size - 1) {
                        scoreSB.append("，")
                    }
                }
            }
        }
        if (scoreSB.endsWith("，")) {
            scoreSB.deleteCharAt(scoreSB.length - 1)
        }
        return scoreSB.toString()
    }

    fun getScoreDetail(subCollect: ((MicroHttpResponse<ScoreResponseData>) -> Unit)? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            val user = STCacheUtil.getSTUserBean()
            // A missing user or username stops here before any request is built.
            if (user?.username == null) {
                ToastUtils.showShort("获取用户信息失败")
                return@launch
            }
            if (TextUtils.isEmpty(entityId)) {
                ToastUtils.showShort("获取档案信息失败")
                return@launch
            }
            val requestData = ScoreRequestData()
            requestData.account = user.username
            requestData.saCode = APIHelper.getInstance().sACode
            requestData.formId = formId.toString()
            requestData.entityId = entityId

            // subCollect, null by default, is forwarded unchanged.
            repository.getScoreDetail(requestData, scoreDetailStateLiveData, subCollect)
        }
    }
}
