/*
 * A drop-down field built on a ConstraintLayout. Tapping the text hides the soft keyboard and
 * opens a ListPopupWindow anchored to it and built from the option list. Picking a row stores that
 * option as the selection and shows its Text1. Callers fill the options with setOptionList, may
 * preselect one with setResultCode, and read the result with getResultCode, which also reports
 * shown text that does not match the selection.
 */
package com.dormera.lib_scoring_tool.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.model.TextOption
import com.dormera.lib_scoring_tool.util.ListPopupWindowUtil
import com.dormera.lib_scoring_tool.util.TextOptionUtil

/**
 * 下拉框组件
 */
class STAutoCompleteTextView(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    private lateinit var tvAutoComplete: TextView

    /**
     * The item click handler indexes this list by row position, so its order must match the rows
     * the popup shows.
     */
    private val mOptionList = ArrayList<TextOption>()
    private var mSelectOption: TextOption? = null
    private var mSexCurPosition = 0
    private lateinit var mSexListPopupWindow: ListPopupWindow

    /**
     * The order matters: inflate creates the child views, findView binds tvAutoComplete, and only
     * then can initView use it as the popup anchor.
     */
    init {
        inflate(context, R.layout.view_st_auto_complete_text, this)
        findView()
        initView()
    }

    private fun findView() {
        tvAutoComplete = findViewById(R.id.tv_auto_complete_1)
    }

    private fun initView() {
        initListPopupWindow()

        tvAutoComplete.setOnClickListener {
            KeyboardUtils.hideSoftInput(ActivityUtils.getTopActivity())
            LogUtils.d("SSAutoCompleteTextView setOnClickListener")
            mSexListPopupWindow.show()
        }
    }

    private fun initListPopupWindow() {
        mSexListPopupWindow = ListPopupWindowUtil.initializeListPopupMenu(
            context,
            mOptionList,
            tvAutoComplete
        ) { parent, view, position, id ->
            val option = mOptionList[position]
            mSelectOption = option
            tvAutoComplete.text = option.Text1
            mSexListPopupWindow.dismiss()
        }
    }

    /**
     * 设置选择列表
     */
    fun setOptionList(list: List<TextOption>) {
        // The list is cleared and refilled in place, so it stays the same object that was passed
        // to the popup helper. The current selection and the shown text are not reset.
        mOptionList.clear()
        mOptionList.addAll(list)
    }

    /**
     * 获取结果编码
     */
    fun getResultCode(): Pair<Int, String?> {
        // Returns the pair (verifyCode, Code). It is (0, null) when nothing is shown or selected,
        // and 0 when the shown text equals the selection's Text1. Shown text "x" with no selection
        // gives (-1, null).
        val result = mSelectOption?.Code

        // 如果下框拉有填写，则必须要选择列表值
        val verifyCode = if (tvAutoComplete.text.toString().isNotEmpty()
            || mSelectOption != null
        ) {
            if (tvAutoComplete.text.toString() != mSelectOption?.Text1) {
                -1
            } else {
                0
            }
        } else {
            0
        }

        return Pair(verifyCode, result)
    }

    /**
     * 设置结果
     */
    fun setResultCode(code: String?) {
        // The lookup searches the current mOptionList, so call setOptionList first. If it returns
        // null, both the selection and the shown text are cleared.
        mSelectOption = TextOptionUtil.getOptionByCode(mOptionList, code)
        tvAutoComplete.text = mSelectOption?.Text1
    }
}
