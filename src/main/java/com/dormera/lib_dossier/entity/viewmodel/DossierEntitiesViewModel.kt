/*
 * Keeps one filter bean per pager page and the index of the current page, and publishes page
 * indices through LiveData. The filter list is built lazily on first access with pagerCount fresh
 * beans, so index lookups are valid only for 0 until pagerCount. selectFilterBean reads the bean
 * at mCurPagerIndex, so callers must keep that index in range before reading it.
 */
package com.dormera.lib_dossier.entity.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntityFilterBean

open class DossierEntitiesViewModel(
    val systemId: String,
    val pagerCount: Int
) : ViewModel() {

    /**
     * 当前选中页 下标
     */
    var mCurPagerIndex = 0

    /**
     * 筛选条件集合
     */
    private val mSelectFilterBeanList: ArrayList<DossierStrokeEntityFilterBean> by lazy {
        ArrayList<DossierStrokeEntityFilterBean>().also {
            for (e in 0.until(pagerCount)) {
                it.add(DossierStrokeEntityFilterBean())
            }
        }
    }

    val moreFilterChangedLiveData = MutableLiveData<Int>()

    val entityDataChangedLiveData = MutableLiveData<Int>()

    /**
     * 获取 所有筛选条件集合
     */
    val filterList: List<DossierStrokeEntityFilterBean>
        get() = mSelectFilterBeanList

    /**
     * 更多条件通知
     */
    fun onCurPagerMoreFilterChanged() {
        // Uses value rather than postValue, so this must run on the main thread.
        moreFilterChangedLiveData.value = mCurPagerIndex
    }

    /**
     * 更多条件通知
     */
    fun onMoreFilterChanged(index: Int) {
        moreFilterChangedLiveData.value = index
    }

    /**
     * 获取 当前页筛选条件
     */
    val selectFilterBean: DossierStrokeEntityFilterBean
        get() = mSelectFilterBeanList[mCurPagerIndex]

    /**
     * 获取指定下标的 筛选条件
     */
    open fun getFilterBean(index: Int): DossierStrokeEntityFilterBean {
        // Throws IndexOutOfBoundsException for an index outside 0 until pagerCount; for example,
        // pagerCount 3 and index 3 throws.
        return mSelectFilterBeanList[index]
    }

}
