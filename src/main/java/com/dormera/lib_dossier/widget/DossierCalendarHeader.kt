/*
 * Builds a calendar header: a title showing a year and month, previous and next arrow buttons, and
 * a seven-column grid of fixed column labels. Arrow clicks are throttled and passed to an
 * OnCalendarHeaderListener that the host sets. The header keeps no date state of its own, so the
 * host must page its data and then call setTitle itself.
 */
package com.dormera.lib_dossier.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.model.DossierCalendarHeaderBean
import com.dormera.lib_dossier.widget.adapter.DossierCalendarHeaderRVAdapter
import com.dormera.lib_scoring_tool.util.LimitClickUtil

class DossierCalendarHeader(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private lateinit var tvTitle: TextView
    private lateinit var ivLeft: ImageView
    private lateinit var ivRight: ImageView
    private lateinit var rvHeader: RecyclerView

    private val mAdapter = DossierCalendarHeaderRVAdapter()

    private var mListener: OnCalendarHeaderListener? = null

    init {
        // The layout must be inflated into this view before initView runs, because the lateinit
        // views are looked up from it.
        inflate(context, R.layout.do_view_calendar_header, this)
        initView()
    }

    private fun initView() {
        tvTitle = findViewById(R.id.tv_title)
        ivLeft = findViewById(R.id.tv_left)
        ivRight = findViewById(R.id.tv_right)
        rvHeader = findViewById(R.id.rv_calendar_header)

        initRV()

        ivLeft.setOnClickListener {
            // A click that isFastCLick flags for this arrow's hash code is dropped, so a quick
            // double tap does not page twice.
            if (LimitClickUtil.isFastCLick(it.hashCode()))
                return@setOnClickListener
            // With no listener set, the click does nothing.
            mListener?.onPreClick()
        }
        ivRight.setOnClickListener {
            if (LimitClickUtil.isFastCLick(it.hashCode()))
                return@setOnClickListener
            mListener?.onNextClick()
        }
    }

    private fun initRV() {
        // Seven columns match the seven labels from getHeaderList, so the labels fill exactly one
        // row.
        rvHeader.layoutManager = GridLayoutManager(context, 7)
        rvHeader.adapter = mAdapter
        mAdapter.setList(getHeaderList())
    }

    private fun getHeaderList(): ArrayList<DossierCalendarHeaderBean> {
        val list = ArrayList<DossierCalendarHeaderBean>()
        list.add(DossierCalendarHeaderBean("日"))
        list.add(DossierCalendarHeaderBean("一"))
        list.add(DossierCalendarHeaderBean("二"))
        list.add(DossierCalendarHeaderBean("三"))
        list.add(DossierCalendarHeaderBean("四"))
        list.add(DossierCalendarHeaderBean("五"))
        list.add(DossierCalendarHeaderBean("六"))
        return list
    }

    fun setTitle(year: Int, month: Int) {
        // The values are inserted as given, with no zero padding or range check.
        tvTitle.text = "${year}年${month}月"
    }

    fun setOnCalendarHeaderListener(listener: OnCalendarHeaderListener) {
        mListener = listener
    }

    interface OnCalendarHeaderListener {
        fun onPreClick()

        fun onNextClick()
    }
}
