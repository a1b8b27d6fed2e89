/*
 * Embedded three-level address picker for a form item, with the levels fed by FCAddressProvider
 * over the full division list. setFormItemBean attaches that data and moves the wheels to the
 * address encoded in the item's stored codes. Confirm reads the three selected entries and builds
 * a code value and a display label. The listener then writes these into the bean, and the owner is
 * notified. Delete stores empty strings instead. Cancel, confirm and delete all end by calling the
 * completion callback, so the owner can close the view whatever the outcome.
 */
package com.dormera.lib_form_collect.collect.widget.formview.subview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.LogUtils
import com.github.gzuliyujiang.wheelpicker.widget.BaseWheelLayout
import com.github.gzuliyujiang.wheelpicker.widget.LinkageWheelLayout
import com.dormera.lib_form_collect.R
import com.dormera.lib_form_collect.model.AdministrativeDivisionBean
import com.dormera.lib_form_collect.util.FCAddressUtil
import com.dormera.lib_scoring_tool.model.FormItemBean

class FCAddressPickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : BaseFormSubView(context, attrs) {

    private lateinit var tvCancel: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var tvDelete: TextView
    private lateinit var addressWheelLayout: LinkageWheelLayout

    /**
     * Mode 0 makes the provider show all three levels: province, city and county.
     */
    private val addressProvider = FCAddressProvider(FCAddressUtil.getCleverAddress(), 0)

    /**
     * Assigned in init after initView. This is fine because the click handlers only reach it
     * through onOk, when a click happens.
     */
    private val mPickerListener: OnAddressPickedListener

    interface OnAddressPickedListener {
        fun onPicked(value: String, label: String)
    }

    init {
        View.inflate(context, R.layout.fc_view_address_picker, this)
        findView()
        initView()

        mPickerListener = object : OnAddressPickedListener {
            override fun onPicked(value: String, label: String) {
                LogUtils.d("value:$value, label:$label")

                setItemData(value, label)
            }
        }
    }

    private fun findView() {
        tvCancel = findViewById(R.id.tv_cancel)
        tvTitle = findViewById(R.id.tv_title)
        tvConfirm = findViewById(R.id.tv_confirm)
        tvDelete = findViewById(R.id.tv_delete)
        addressWheelLayout = findViewById(R.id.address_wheel_layout)
    }

    private fun initView() {
        initWheelLayout()

        tvCancel.setOnClickListener {
            mOnComplete?.invoke()
        }

        // The bean must be set for a confirm to write and notify. Without one, the click only
        // completes, and onOk is never called.
        tvConfirm.setOnClickListener {
            mFormItemBean?.let {
                onOk()
                mOnItemDataChanged?.invoke(it)
            }

            mOnComplete?.invoke()
        }

        // Clearing goes through the same notify path as confirm, so the owner sees an item with an
        // empty value and label.
        tvDelete.setOnClickListener {
            mFormItemBean?.let {
                setItemEmptyData()
                mOnItemDataChanged?.invoke(it)
            }

            mOnComplete?.invoke()
        }
    }

    private fun initWheelLayout() {
        setPickerStyle(addressWheelLayout)
    }

    private fun setPickerStyle(wheelLayout: BaseWheelLayout) {
        wheelLayout.setTextSize(resources.getDimension(R.dimen.jh_sp_15))
        wheelLayout.setSelectedTextSize(resources.getDimension(R.dimen.jh_sp_15))
        wheelLayout.setTextColor(ContextCompat.getColor(context, R.color.fc_color_72))
        wheelLayout.setSelectedTextColor(
            ContextCompat.getColor(
                context,
                R.color.fc_color_text_black
            )
        )
        wheelLayout.setIndicatorColor(ContextCompat.getColor(context, R.color.fc_color_primary))
    }

    /**
     * The provider is attached to the wheels before setViewData applies the stored default, and
     * this order is kept on every call.
     */
    override fun setFormItemBean(bean: FormItemBean) {
        super.setFormItemBean(bean)

        configWheelLayout(bean)

        setViewData(bean)
    }

    private fun configWheelLayout(itemBean: FormItemBean) {
        configDateWheelLayout(itemBean)
    }

    private fun configDateWheelLayout(itemBean: FormItemBean) {
        addressWheelLayout.setData(addressProvider)
    }

    private fun onOk() {
        // The casts match the element types FCAddressProvider returns for each level, so each
        // wheel's current item is the typed division entry.
        val province = addressWheelLayout.firstWheelView.currentItem as AdministrativeDivisionBean
        val city = addressWheelLayout.secondWheelView.currentItem as AdministrativeDivisionBean.CityBean
        val county = addressWheelLayout.thirdWheelView.currentItem as AdministrativeDivisionBean.CityBean.AreaBean

        // The code order is province, city, county, which is the same three-level order
        // getAddressByCodes reads back in setViewData.
        val codesList = ArrayList<String>()
        codesList.add(province.code)
        codesList.add(city.code)
        codesList.add(county.code)

        // The value holds the codes for storage, and the label holds the readable names for
        // display, both built from the same three selections.
        val value = FCAddressUtil.getCodesData(codesList)
        val label = FCAddressUtil.getLabelByModel(province, city, county)

        mPickerListener.onPicked(value, label)
    }

    /**
     * 设置显示默认值
     */
    private fun setViewData(itemBean: FormItemBean) {
        // A null result, for example from data with no matching codes, leaves the wheels where
        // they are.
        val addressModel: Triple<AdministrativeDivisionBean, AdministrativeDivisionBean.CityBean, AdministrativeDivisionBean.CityBean.AreaBean>? =
            FCAddressUtil.getAddressByCodes(itemBean.data)
        addressModel?.let {
            addressWheelLayout.setDefaultValue(it.first, it.second, it.third)
        }
    }

    private fun setItemData(value: String, label: String) {
        mFormItemBean?.let {
            it.setData(value, label)
        }
    }

    private fun setItemEmptyData() {
        (mFormItemBean)?.let {
            // Empty strings, not null, mark the address as cleared in both value and label.
            it.setData("", "")
        }
    }
}
