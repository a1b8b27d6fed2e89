/*
 * Maps a nation label to its code by searching a list that JsonParser and Gson build from
 * fc_nation.json on first use and then keep in memory for later lookups.
 */
package com.dormera.lib_form_collect.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dormera.lib_form_collect.app.LibFormCollect
import com.dormera.lib_form_collect.model.FCNationBean

object FCNationUtil {

    private val nationBeanList = arrayListOf<FCNationBean>()

    /**
     * Returns the value of the first entry whose label matches exactly; a null label or no match
     * gives an empty string.
     */
    fun getNationCode(label: String?): String {
        if (label == null) {
            return ""
        }

        val nationList = getNations()
        for (nationBean in nationList) {
            if (nationBean.label == label) {
                return nationBean.value
            }
        }
        return ""
    }

    private fun getNations(): List<FCNationBean> {
        // A non-empty list counts as loaded, so if the file parses to an empty list it is read and
        // parsed again on every call.
        if (nationBeanList.isNotEmpty()) {
            return nationBeanList
        } else {
            val json = JsonParser().getJson(LibFormCollect.context, "fc_nation.json")
            val beans = Gson().fromJson<List<FCNationBean>>(
                json,
                object : TypeToken<List<FCNationBean>>() {
                }.type
            )
            nationBeanList.clear()
            nationBeanList.addAll(beans)
            return nationBeanList
        }
    }
}
