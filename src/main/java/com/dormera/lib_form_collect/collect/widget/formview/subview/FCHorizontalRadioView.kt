/*
 * A two-button horizontal single-choice control. initViewData stores the options, puts the first
 * two labels on the left and right buttons and selects the button whose option value matches.
 * refreshState repaints both buttons from mSelectOptionIndex. A click is blocked with a toast when
 * the view is not editable or is read-only. Otherwise it selects that side and passes the index to
 * the listener. initViewData must run before setSelect or any click, because refreshState throws
 * until mIsInit is set.
 */
package com.dormera.lib_form_collect.collect.widget.formview.subview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_form_collect.R
import com.dormera.lib_scoring_tool.core.model.Options

/**
 * @Description 水平方向的单选框
 */
class FCHorizontalRadioView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Positions in mOptionsList that the left and right buttons show.
     */
    companion object {
        private const val LEFT_INDEX = 0
        private const val RIGHT_INDEX = 1
    }

    private lateinit var tvLeft: TextView
    private lateinit var tvRight: TextView

    /**
     * Selected position in mOptionsList, or -1 when nothing is selected.
     */
    private var mSelectOptionIndex: Int = -1
    private val mOptionsList: MutableList<Options> = mutableListOf()
    private var mOnHorizontalRadioListener: OnHorizontalRadioListener? = null
    private var mIsEditable = true // 是否可以编辑，默认为可编辑
    /**
     * Set only by initViewData and never cleared. It guards refreshState against use before
     * options exist.
     */
    private var mIsInit = false
    private var mIsReadOnly = false // 是否只读

    init {
        inflate(context, R.layout.fc_view_horizontal_radio_view, this)
        initView()
    }

    private fun initView() {
        tvLeft = findViewById(R.id.tv_left)
        tvRight = findViewById(R.id.tv_right)
        // The editable check comes first, so a view that is both non-editable and read-only shows
        // the not-editable tip.
        tvLeft.setOnClickListener {
            if (!mIsEditable) {
                ToastUtils.showShort(context.getString(R.string.fc_item_can_not_edit_tip))
                return@setOnClickListener
            }
            if (mIsReadOnly) {
                ToastUtils.showShort(context.getString(R.string.fc_read_only))
                return@setOnClickListener
            }
            refreshState(LEFT_INDEX)
            mOnHorizontalRadioListener?.onSelect(mSelectOptionIndex)
        }
        tvRight.setOnClickListener {
            if (!mIsEditable) {
                ToastUtils.showShort(context.getString(R.string.fc_item_can_not_edit_tip))
                return@setOnClickListener
            }
            if (mIsReadOnly) {
                ToastUtils.showShort(context.getString(R.string.fc_read_only))
                return@setOnClickListener
            }
            refreshState(RIGHT_INDEX)
            mOnHorizontalRadioListener?.onSelect(mSelectOptionIndex)
        }
    }

    /**
     * Both buttons are reset to the normal style and then at most one is highlighted. Any index
     * other than 0 or 1, such as -1, leaves both unselected.
     */
    private fun refreshState(selectOptionIndex: Int) {
        if (!mIsInit) {
            throw NotImplementedError("FCHorizontalRadioView is not init")
        }
        mSelectOptionIndex = selectOptionIndex
        tvLeft.setBackgroundResource(R.drawable.fc_bg_horizontal_left_normal)
        tvLeft.setTextColor(ContextCompat.getColor(context, R.color.fc_color_primary))
        tvRight.setBackgroundResource(R.drawable.fc_bg_horizontal_right_normal)
        tvRight.setTextColor(ContextCompat.getColor(context, R.color.fc_color_primary))
        when (mSelectOptionIndex) {
            LEFT_INDEX -> {
                tvLeft.setBackgroundResource(R.drawable.fc_bg_horizontal_left_selected)
                tvLeft.setTextColor(ContextCompat.getColor(context, R.color.fc_color_white))
            }
            RIGHT_INDEX -> {
                tvRight.setBackgroundResource(R.drawable.fc_bg_horizontal_right_selected)
                tvRight.setTextColor(ContextCompat.getColor(context, R.color.fc_color_white))
            }
        }
    }

    /**
     * 更新view数据
     * @param options 数据源，size至少为2，否则不生效
     * @param selectValue 要选中的值，如果为空或匹配不到就是不选择
     * @param isReadOnly true：不可编辑，默认为false
     */
    fun initViewData(options: List<Options>, selectValue: String?, isReadOnly: Boolean = false) {
        // This is set before the size check, so even with fewer than two options later setSelect
        // calls do not throw. The labels and read-only flag are left unchanged in that case.
        mIsInit = true
        mOptionsList.clear()
        mOptionsList.addAll(options)
        if (options.size < 2) {
            LogUtils.e("options.size < 2")
            return
        }

        mIsReadOnly = isReadOnly

        tvLeft.text = mOptionsList[LEFT_INDEX].label
        tvRight.text = mOptionsList[RIGHT_INDEX].label

        setSelect(selectValue)
    }

    /**
     * Selection from code only repaints and never calls the listener. With three options where
     * value matches the third, the index becomes 2 and neither button is highlighted.
     */
    fun setSelect(value: String?) {
        if (TextUtils.isEmpty(value)) {
            mSelectOptionIndex = -1
        } else {
            mSelectOptionIndex = -1
            // When values are duplicated, the first match wins.
            for (i in mOptionsList.indices) {
                if (mOptionsList[i].value == value) {
                    mSelectOptionIndex = i
                    break
                }
            }
        }
        refreshState(mSelectOptionIndex)
    }

    fun getSelectOptionIndex(): Int {
        return mSelectOptionIndex
    }

    fun setOnHorizontalRadioListener(listener: OnHorizontalRadioListener?) {
        mOnHorizontalRadioListener = listener
    }

    fun setEditable(isEditable: Boolean) {
        mIsEditable = isEditable
    }

    interface OnHorizontalRadioListener {
        /**
         * 选择
         * @param selectIndex 选中的索引，-1表示无选项
         */
        fun onSelect(selectIndex: Int)
    }
}
