/*
 * A title-only selectable view. The constructor inflates its layout, copies the optional do_title
 * attribute into mTitle, then finds tvTitle and wires its click. A tap is dropped while the view
 * is unusable or while LimitClickUtil flags it as a fast click. Otherwise the tap flips
 * mIsSelected through setSelect, which recolors the text, and then reports the new state to
 * mOnSelectChange.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dormera.lib_dossier.R
import com.dormera.lib_scoring_tool.util.LimitClickUtil

/**
 * 档案辅助功能封装 -文字可选中View
 *
 */

class DossierTextSelectableView : ConstraintLayout, DossierViewUsableInterface {

    private lateinit var tvTitle: TextView
    private var mTitle = ""

    /**
     * Only gates taps in initView; setting it false changes no color, and setSelect still works.
     */
    private var mUsable = true

    private var mIsSelected = false

    private var mOnSelectChange: ((isSelected: Boolean) -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // Inflating first puts tv_title into this layout so that findViewById in initView can find
        // it.
        inflate(context, R.layout.do_view_text_selectable, this)
        // Runs before initView so the attribute title is already in mTitle when it is shown.
        initViewAttr(attrs)
        initView()
    }

    private fun initViewAttr(attrs: AttributeSet?) {
        // Without attrs, mTitle keeps its empty default.
        if (attrs == null) return
        val typeArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.DossierTextSelectableView
        )
        mTitle = typeArray.getString(R.styleable.DossierTextSelectableView_do_title) ?: ""
        typeArray.recycle()
    }

    private fun initView() {
        tvTitle = findViewById(R.id.tv_title)
        tvTitle.text = mTitle

        tvTitle.setOnClickListener {
            if (!isUsable()) return@setOnClickListener
            // Throttling is keyed on the clicked view's hash code.
            if (LimitClickUtil.isFastCLick(it.hashCode())) return@setOnClickListener

            if (!mIsSelected) {
                setSelect(true)
            } else if (mIsSelected) {
                setSelect(false)
            }

            // Fires after the flip, so a tap on an unselected title passes true.
            mOnSelectChange?.invoke(mIsSelected)
        }
    }

    fun setTitle(title: String) {
        mTitle = title
        tvTitle.text = title
    }

    /**
     * Changes state and color only; mOnSelectChange is not called here, so selecting in code gives
     * no callback.
     */
    fun setSelect(value: Boolean) {
        mIsSelected = value

        if (value) {
            tvTitle.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.do_color_primary
                )
            )
        } else {
            tvTitle.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.do_text_black
                )
            )
        }
    }

    override fun setUsable(value: Boolean) {
        mUsable = value
    }

    override fun isUsable() = mUsable

    fun setOnSelectChange(onSelectChange: ((isSelected: Boolean) -> Unit)?) {
        mOnSelectChange = onSelectChange
    }

}
