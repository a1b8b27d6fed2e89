/*
 * Fetches the follow-up calendar through one shared repository instance. getFollowupCalendar
 * serializes the request to JSON, logs it, and passes it to the inherited request helper along
 * with the code A00028 and the response type. Each emitted response is mapped into a
 * DossierResultBean: on success it carries the list from the nested data, otherwise ret is set to
 * -1.
 */
package com.dormera.lib_dossier.followup.repository

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dormera.lib_dossier.followup.model.request.GetFollowupCalendarRequestData
import com.dormera.lib_dossier.followup.model.response.CalendarFollowVisitScheduledBean
import com.dormera.lib_dossier.followup.model.response.GetFollowupCalendarResponseData
import com.dormera.lib_dossier.model.DossierResultBean
import com.dormera.lib_scoring_tool.base.BaseRepository
import com.dormera.lib_scoring_tool.network.DataState
import com.dormera.lib_scoring_tool.network.MicroHttpResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class DossierFollowupRepository private constructor() : BaseRepository() {

    companion object {
        /**
         * Created on the first getInstance call and returned unchanged by every later call.
         */
        private var instance: DossierFollowupRepository? = null

        fun getInstance(): DossierFollowupRepository {
            return instance ?: DossierFollowupRepository().also {
                instance = it
            }
        }
    }

    /**
     * 获取随访日历
     */
    suspend fun getFollowupCalendar(data: GetFollowupCalendarRequestData):
            Flow<DossierResultBean<List<CalendarFollowVisitScheduledBean>>> {
        var param = Gson().toJson(data)
        LogUtils.d("getFollowupCalendar param:$param")

        // The type is captured through TypeToken so the response body can be deserialized into
        // GetFollowupCalendarResponseData.
        val type = object : TypeToken<GetFollowupCalendarResponseData>() {}.type

        return executeMicroRequestWithoutCollect<GetFollowupCalendarResponseData>(
            "A00028",
            param, type
        ).map {
            (it as MicroHttpResponse<GetFollowupCalendarResponseData>).let { response ->
                val result = DossierResultBean<List<CalendarFollowVisitScheduledBean>>()
                when (response.dataState) {
                    DataState.STATE_SUCCESS -> {
                        // If a successful response has a null data object, result.data is left
                        // unassigned; if data is present but its list is null, null is assigned.
                        if ((response.dataEntity as GetFollowupCalendarResponseData?)?.data != null) {
                            result.data = (response.dataEntity as GetFollowupCalendarResponseData?)?.data?.list
                        }
                    }
                    else -> {
                        // Any state other than success marks the result with ret -1 and leaves
                        // data unassigned.
                        result.ret = -1
                    }
                }
                result
            }
        }
    }
}
