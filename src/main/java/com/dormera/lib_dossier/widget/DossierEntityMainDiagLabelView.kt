/*
 * Shows a small main-diagnosis tag whose text and background both come from ArrayConstant lookups
 * keyed by a code. After inflation, setMainDiag is the only public entry point. When the lookup
 * gives no label, the text and its corner image are hidden but still keep their space.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.LogUtils
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.util.ArrayConstant

/**
 * 主诊断标签view
 */
class DossierEntityMainDiagLabelView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private lateinit var tvMainDiag: TextView
    private lateinit var ivCorner: ImageView

    init {
        View.inflate(context, R.layout.do_view_entity_main_diag_label, this)
        findView()
        initView()
    }

    private fun findView() {
        tvMainDiag = findViewById(R.id.tv_main_diag)
        ivCorner = findViewById(R.id.iv_corner)
    }

    /**
     * The background resource is set even when the label is hidden. INVISIBLE is used instead of
     * GONE, so the view's size does not change between codes that have a label and codes that do
     * not.
     */
    fun setMainDiag(code: String?) {
        val mainDiagLabel: String? = ArrayConstant.getMainDiaglabel(code) // 标签
        val mainDiagBgRes = ArrayConstant.getMainDiagSmallBgRes2(code) // 背景
        LogUtils.d("setMainDiag code:$code, mainDiagLabel:${mainDiagLabel}, mainDiagBgRes:$mainDiagBgRes")
        if (TextUtils.isEmpty(mainDiagLabel)) {
            tvMainDiag.visibility = View.INVISIBLE
            ivCorner.visibility = View.INVISIBLE
        } else {
            ivCorner.visibility = View.VISIBLE
            tvMainDiag.visibility = View.VISIBLE
        }
        tvMainDiag.text = mainDiagLabel
        tvMainDiag.setBackgroundResource(mainDiagBgRes)
    }

    private fun initView() {
    }
}
