/*
 * Submits a status change for one case and reports the outcome through
 * loadUpdateEntityStateLiveData, which the repository call receives. Callers set caseUid before
 * calling updateEntityState, because the request is built from whatever value it holds at that
 * moment. The success callback records the new status in upDateStatus and can show the server
 * message.
 */
package com.dormera.lib_dossier.bedside.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_dossier.entity.model.request.GetEntityCommitRequestData
import com.dormera.lib_dossier.entity.model.response.EntityCommitResponseData
import com.dormera.lib_dossier.entity.repository.DossierEntityRepository
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_scoring_tool.network.MicroStateLiveData
import kotlinx.coroutines.launch

class DossierEntityAuditViewModel : ViewModel() {
    private val mRepository: DossierEntityRepository = DossierEntityRepository.getInstance()
    val loadUpdateEntityStateLiveData: MicroStateLiveData<EntityCommitResponseData> = MicroStateLiveData()

    /**
     * Sent as-is in the request, so an unset value goes out as an empty case id.
     */
    var caseUid = ""

    var oldState = ""

    var upDateStatus: String? = null

    fun updateEntityState(newStatus: Int, opinion: String = "") {
        viewModelScope.launch {
            // The `!!` operators here and in the request throw inside the coroutine if no user is
            // cached or the account or uuCode is missing.
            val userBean = DossierCacheUtil.getUserBean()!!
            LogUtils.d("getBedsideCommit")
            mRepository.getEntityCommit(
                GetEntityCommitRequestData(
                    userBean.userinfo!!.account!!,
                    userBean.userinfo!!.uuCode!!,
                    caseUid,
                    newStatus.toString(),
                    opinion
                ), "", loadUpdateEntityStateLiveData
            ) {
                LogUtils.d("getBedsideCommit success")
                // Stored as text, so a newStatus of 3 becomes "3". It is only written after the
                // repository reports success.
                upDateStatus = newStatus.toString()
                // Only toast the message when the response carries neither case info nor error info
                if (it.dataEntity?.caseInfo == null && it.dataEntity?.upErrInfo == null) {
                    ToastUtils.showShort(it.msg)
                }
            }

        }
    }
}
