/*
 * Fetches home data on the IO dispatcher for the cached user and project, handing
 * homeStateLiveData to the repository, which publishes the result there. It needs a cached user
 * bean whose userinfo has non-null account and uuCode, or the !! operators throw.
 */
package com.dormera.lib_dossier.home.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_dossier.home.model.DossierHomeDataBean
import com.dormera.lib_dossier.home.model.request.GetHomeRequestData
import com.dormera.lib_dossier.home.repository.DossierHomeRepository
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_scoring_tool.network.MicroStateLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DossierHomeViewModel : ViewModel() {

    val homeStateLiveData = MicroStateLiveData<DossierHomeDataBean>()
    private val repository = DossierHomeRepository.getInstance()

    /**
     * Call this only after project selection has cached the user and project id; department may be
     * null.
     */
    fun initProject() {
        viewModelScope.launch(Dispatchers.IO) {
            val userBean = DossierCacheUtil.getUserBean()!!
            val data = GetHomeRequestData(
                userBean.userinfo!!.account!!,
                userBean.userinfo!!.uuCode!!,
                DossierCacheUtil.getProjectId(),
                userBean.userinfo?.department
            )
            LogUtils.d("===========" + data)
            // The trailing block only logs data, and only when dataEntity is non-null.
            repository.getHomeData(data, homeStateLiveData) {
                if (null !== this.dataEntity) {
                    LogUtils.d(this.data)
                }
            }
        }

    }
}
