/*
 * Loads a three-level administrative division tree (AdministrativeDivisionBean entries holding
 * CityBean lists holding AreaBean lists) from a bundled JSON asset, keeps it in memory, and
 * resolves slash-separated code strings against it. getAddressByCodes walks the cached tree using
 * the three codes. getLabelByCodes turns the matched triple into a display label. getCodesData
 * joins codes back into the slash form. The cache is shared process-wide through this object, and
 * the first lookup triggers the JSON parse.
 */
package com.dormera.lib_form_collect.util

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dormera.lib_form_collect.app.LibFormCollect
import com.dormera.lib_form_collect.model.AdministrativeDivisionBean
import com.dormera.lib_form_collect.model.AdministrativeDivisionBean.CityBean
import com.dormera.lib_form_collect.model.AdministrativeDivisionBean.CityBean.AreaBean

/**
 * 行政区划/详细地址工具
 */
object FCAddressUtil {

    /**
     * In-memory cache filled by getCleverAddress; an empty list means the asset has not been
     * loaded yet.
     */
    private val administrativeDivisionBeanList = ArrayList<AdministrativeDivisionBean>()

    /**
     * Returns the cached list itself, not a copy, so a caller that modifies it changes what every
     * later lookup sees. If the parsed asset is empty, the cache stays empty and the asset is read
     * again on each call.
     */
    fun getCleverAddress(): MutableList<AdministrativeDivisionBean> {
        if (administrativeDivisionBeanList.isNotEmpty()) {
            return administrativeDivisionBeanList
        }

        val jsonArrayStr = JsonParser().getJson(LibFormCollect.context, "clever_administrative_division_3.json")
        val type = object : TypeToken<List<AdministrativeDivisionBean>>() {}.type
        val list = Gson().fromJson<List<AdministrativeDivisionBean>>(jsonArrayStr, type)

        administrativeDivisionBeanList.clear()
        administrativeDivisionBeanList.addAll(list)
        return administrativeDivisionBeanList
    }


    /**
     * 根据编码组数据获取名字组数据
     * @param value String 包含多个编码的参数
     * @return Triple<AdministrativeDivisionBean, CityBean, AreaBean>?
     */
    fun getAddressByCodes(value: String?): Triple<AdministrativeDivisionBean, CityBean, AreaBean>? {
        if (TextUtils.isEmpty(value)) return null
        // Example: "a/b/c" splits into three parts. "a/b" gives two parts and returns null. Parts
        // after the third are ignored.
        val list = value!!.split("/")
        if (list.size < 3) return null

        var firstBean: AdministrativeDivisionBean? = null
        var secondBean: CityBean? = null
        var thirdBean: AreaBean? = null

        val cleverAddressList = getCleverAddress()
        // Stops at the first top-level entry whose code matches. If that entry's city or area code
        // is not found, the loop still breaks, so the result is null rather than a search of later
        // entries.
        for (item in cleverAddressList) {
            if (item.code == list[0]) {
                firstBean = item
                secondBean = item.city.find {
                    it.code == list[1]
                }

                if (secondBean != null) {
                    thirdBean = secondBean.area.find {
                        it.code == list[2]
                    }
                }
                break
            }
        }

        return if (firstBean != null && secondBean != null && thirdBean != null) {
            Triple(firstBean, secondBean, thirdBean)
        } else null
    }

    /**
     * 根据数据集合获取平台编码数据
     * @param codeList 编码的集合
     * @return String
     */
    fun getCodesData(codeList: List<String>): String {
        // Example: ["a", "b", "c"] becomes "a/b/c"; an empty list gives "".
        val sb = StringBuilder()
        for (item in codeList) {
            sb.append(item)
            sb.append("/")
        }
        // 去除末尾的 "/"
        if (sb.endsWith("/")) {
            sb.deleteCharAt(sb.length - 1)
        }

        return sb.toString()
    }

    fun getLabelByModel(
        first: AdministrativeDivisionBean,
        second: CityBean,
        third: AreaBean
    ): String {
        // Uses name for the first two levels and value for the area, joined by " / " with spaces.
        // The label is therefore not in the same form as the code string.
        return "${first.name} / ${second.name} / ${third.value}"
    }

    fun getLabelByCodes(codes: String?): String {
        // Empty, too short or unmatched codes give "" rather than null.
        val triple = getAddressByCodes(codes) ?: return ""
        return getLabelByModel(triple.first, triple.second, triple.third)
    }

}
