/*
 * Supplies linked province, city and county lists to a three-wheel picker from one nested list of
 * divisions. The lower lists come from the entry chosen above them. The mode decides which levels
 * show: 0 shows all three, 1 hides the third, and 2 hides the first. The find methods turn a
 * default value into wheel indices, either by object equality or by matching text. Any level
 * returns an empty list or -1 when nothing can be resolved.
 */
package com.dormera.lib_form_collect.collect.widget.formview.subview

import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider
import com.dormera.lib_form_collect.model.AdministrativeDivisionBean

/**
 * 自定义的地址数据源
 */
class FCAddressProvider(
    private val data: List<AdministrativeDivisionBean>,
    private val mode: Int
) : LinkageProvider {

    override fun firstLevelVisible(): Boolean {
        return mode == 0 || mode == 1
    }

    override fun thirdLevelVisible(): Boolean {
        return mode == 0 || mode == 2
    }

    override fun provideFirstData(): List<AdministrativeDivisionBean> {
        return data
    }

    override fun linkageSecondData(firstIndex: Int): List<AdministrativeDivisionBean.CityBean> {
        if (data.isEmpty()) {
            return ArrayList()
        }
        // An index of -1 means nothing is selected yet, so the first entry's cities are used. For
        // example, linkageSecondData(-1) returns data[0].city.
        val selectIndex = if (firstIndex == -1) 0 else firstIndex
        val firstItem = data[selectIndex]
        return firstItem.city
    }

    override fun linkageThirdData(
            firstIndex: Int,
            secondIndex: Int
    ): List<AdministrativeDivisionBean.CityBean.AreaBean> {
        // The second level is resolved again from firstIndex, so the same -1 to 0 fallback applies
        // at both levels.
        val secondData = linkageSecondData(firstIndex)
        if (secondData.isEmpty()) {
            return ArrayList()
        }
        val selectIndex = if (secondIndex == -1) 0 else secondIndex
        return secondData[selectIndex].area
    }

    override fun findFirstIndex(firstValue: Any?): Int {
        if (firstValue == null) {
            return -1
        }
        if (firstValue is AdministrativeDivisionBean) {
            return data.indexOf(firstValue)
        }
        for (i in data.indices) {
            val item = data[i]
            // A string matches an entry when it equals the code or appears anywhere in the name,
            // and the first hit in list order wins. So a short name fragment can match an earlier
            // entry than the one intended.
            if (item.code == firstValue.toString() || item.name.contains(firstValue.toString())) {
                return i
            }
        }
        return -1
    }

    override fun findSecondIndex(firstIndex: Int, secondValue: Any?): Int {
        if (secondValue == null) {
            return -1
        }
        val secondData: List<AdministrativeDivisionBean.CityBean> =
                linkageSecondData(firstIndex)
        if (secondValue is AdministrativeDivisionBean.CityBean) {
            // A typed CityBean is found by list equality inside the chosen province's cities only.
            return secondData.indexOf(secondValue)
        }
        for (i in secondData.indices) {
            val item = secondData[i]
            if (item.code == secondValue.toString() || item.name.contains(secondValue.toString())) {
                return i
            }
        }
        return -1
    }

    override fun findThirdIndex(firstIndex: Int, secondIndex: Int, thirdValue: Any?): Int {
        if (thirdValue == null) {
            return -1
        }
        val thirdData: List<AdministrativeDivisionBean.CityBean.AreaBean> =
                linkageThirdData(
                    firstIndex,
                    secondIndex
                )
        if (thirdValue is AdministrativeDivisionBean.CityBean.AreaBean) {
            return thirdData.indexOf(thirdValue)
        }
        for (i in thirdData.indices) {
            val item = thirdData[i]
            // The third level matches text against item.value instead of name, with the same
            // rules: exact code match or substring match, with the first hit winning.
            if (item.code == thirdValue.toString() || item.value.contains(thirdValue.toString())) {
                return i
            }
        }
        return -1
    }
}
