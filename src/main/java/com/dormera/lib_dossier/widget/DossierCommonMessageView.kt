/*
 * Shows a message with a cancel label and a confirm label. The layout is inflated into this view
 * when it is built, and taps go to the optional mOnConfirm and mOnCancel callbacks. Those
 * callbacks are read at click time, so they can be assigned after construction. Only confirm taps
 * pass through LimitClickUtil.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dormera.lib_dossier.R
import com.dormera.lib_scoring_tool.util.LimitClickUtil

class DossierCommonMessageView(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private lateinit var tvMessage: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var tvCancel: TextView

    var mOnConfirm: (() -> Unit)? = null
    var mOnCancel: (() -> Unit)? = null

    /**
     * Inflation must run before initView, or the findViewById lookups find no children and the
     * lateinit views stay unusable.
     */
    init {
        View.inflate(getContext(), R.layout.do_view_common_message, this)
        initView()
    }

    private fun initView() {
        tvMessage = findViewById(R.id.tv_message)
        tvConfirm = findViewById(R.id.tv_confirm)
        tvCancel = findViewById(R.id.tv_cancel)

        tvConfirm.setOnClickListener {
            // The tapped view's hash code is the key, so the confirm callback is skipped whenever
            // isFastCLick returns true for it.
            if (!LimitClickUtil.isFastCLick(it.hashCode())) {
                mOnConfirm?.invoke()
            }
        }
        tvCancel.setOnClickListener {
            mOnCancel?.invoke()
        }
    }

    fun setLeftCancelTitle(title: String) {
        tvCancel.text = title
    }

    /**
     * Despite its name, this sets the confirm label's text.
     */
    fun setRightCancelTitle(title: String) {
        tvConfirm.text = title
    }

    fun setMessage(msg: String) {
        tvMessage.text = msg
    }
}
