/*
 * Requests the time-axis data of one case and passes the outcome to the screen through two live
 * data objects. The screen sets activity, caseUid and systemId before calling getTimeAxjsData.
 * That call builds a request from the cached user's account and uuCode plus these fields, and the
 * repository delivers the data into loadUpdateEntityStateLiveData. Its callback then writes 0 or
 * -1 to the status live data and hides the loading view.
 */
package com.dormera.lib_dossier.bedside.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormera.lib_dossier.bedside.view.DossierTimeAxisActivity
import com.dormera.lib_dossier.entity.model.request.GetEntityStoreTimeAxjsRequestData
import com.dormera.lib_dossier.entity.repository.DossierEntityRepository
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierProjectUtil
import com.dormera.lib_scoring_tool.network.MicroStateLiveData
import kotlinx.coroutines.launch

class DossierTimeAxisViewModel : ViewModel() {
    //Activity
    var activity: DossierTimeAxisActivity? = null

    private val mRepository: DossierEntityRepository = DossierEntityRepository.getInstance()

    var caseUid = ""
    var systemId = ""
    /**
     * Read once, when the view model is built, so a later project switch needs a new assignment
     * here.
     */
    var projectId = DossierProjectUtil.getCurProject().projectId

    val loadUpdateEntityStateLiveData = MicroStateLiveData<Map<String, Any>>()

    val  loadUpdateEntityStateLiveDataStatus = MutableLiveData<Int>()

    fun getTimeAxjsData(){
        this.viewModelScope.launch {
            activity?.showLoading()
            // Each !! throws inside the coroutine if no user is cached or the userinfo, uuCode or
            // account field is null.
            val userBean = DossierCacheUtil.getUserBean()!!
            val uuCode = userBean.userinfo!!.uuCode!!
            val account = userBean.userinfo!!.account!!
            val requestBean = GetEntityStoreTimeAxjsRequestData(
                account,
                uuCode,
                caseUid,
                projectId,
                systemId
            )
            mRepository.getEntityStoreTimeAxjs(requestBean,loadUpdateEntityStateLiveData){
                // Only an err of exactly "0" gives status 0. Any other value gives -1. Set at once
                // (this runs on the main thread), so it reaches the screen before the data does.
                if(it.err.contentEquals("0")){
                    loadUpdateEntityStateLiveDataStatus.value = 0
                }else{
                    loadUpdateEntityStateLiveDataStatus.value = -1
                }
                activity?.dismissLoading()
            }
        }
    }


}
