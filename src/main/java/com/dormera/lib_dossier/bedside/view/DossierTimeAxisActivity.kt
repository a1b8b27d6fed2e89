/*
 * Shows one patient's timeline in two sections: a three-column grid of six fixed interval cells,
 * and a list of dated events sorted by time. Any cell or row can show an error note in a popup.
 * start() passes the patient name, system id and case uid as extras. initActivity binds views,
 * builds the adapters and popup, copies the ids into DossierTimeAxisViewModel and only then asks
 * it to load. The view model answers through two LiveData: a status that toggles the empty view,
 * and a map whose entries are split between the two sections.
 */
package com.dormera.lib_dossier.bedside.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dormera.lib_common_ui.widget.JHToolbarView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.adapter.DossierPatientTimeAxjsAdapter
import com.dormera.lib_dossier.bedside.adapter.DossierTimeAxjsZkAdapter
import com.dormera.lib_dossier.bedside.model.response.DossierPatientTimeAxjsBean
import com.dormera.lib_dossier.bedside.model.response.DossierZkdTimeAxjsBean
import com.dormera.lib_dossier.bedside.viewmodel.DossierTimeAxisViewModel
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.dormera.lib_scoring_tool.util.setStatusBar

import java.text.SimpleDateFormat

import kotlin.comparisons.compareValues

/**
 * 患者时间轴
 */
@Suppress("UNCHECKED_CAST")
class DossierTimeAxisActivity : BaseNoBindingActivity() {

    /**
     * Filled by initIntent with the activity, caseUid and systemId before initData starts the
     * request.
     */
    private val mViewModel: DossierTimeAxisViewModel by viewModels()
    /**
     * Adapter for the interval grid; the click listener reads its data list by item index.
     */
    private lateinit var mDossierTimeAxjsZkAdapter: DossierTimeAxjsZkAdapter
    /**
     * Adapter for the event list; its data is replaced as a whole on each emission that has
     * events.
     */
    private lateinit var mDossierPatientTimeAxjsAdapter: DossierPatientTimeAxjsAdapter
    private lateinit var toolbarView: JHToolbarView
    /**
     * Container of the event list (timeline 2); it is made visible only when at least one event
     * entry survives filtering.
     */
    private lateinit var mCon2: ConstraintLayout
    /**
     * Container of the six-cell interval grid (timeline 1); it is visible only while the map's ZKD
     * entry is exactly true.
     */
    private lateinit var mCon1: ConstraintLayout
    private lateinit var mCon1RecyclerView: RecyclerView
    private lateinit var mCon2RecyclerView: RecyclerView
    private lateinit var mEmptyLayout: LinearLayout

    //错误信息弹窗内容
    private var mErrorMsgPopView: View? = null
    /**
     * One popup is shared by both sections and built once in initPopupWindow, so showErrorMsgPop
     * only swaps its text.
     */
    private var mErrorMsgPopupWindow: PopupWindow? = null

    companion object {
        private const val EXTRA_SYSTEM_ID = "systemId"
        private const val EXTRA_CASEUID = "caseUid"
        private const val EXTRA_PATIENT_NAME = "patientName"
        /**
         * Packs the three values under the extra keys above, so initToolbar and initIntent can
         * read them back under the same names.
         */
        fun start(context: Context, patientName: String, systemId: String, caseUid: String) {
            val intent = Intent(context, DossierTimeAxisActivity::class.java)
            intent.putExtra(EXTRA_SYSTEM_ID, systemId)
            intent.putExtra(EXTRA_CASEUID, caseUid)
            intent.putExtra(EXTRA_PATIENT_NAME, patientName)
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int {
        return R.layout.do_activity_time_axjs
    }

    /**
     * Order matters. Views must be found before initView touches the lateinit fields, and the
     * popup must exist before any item click. The view model ids must also be set before initData
     * starts the request.
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        findView()
        initView()
        initPopupWindow()
        initIntent()
        initData()
    }

    /**
     * 初始化
     */
    private fun initToolbar() {
        // The title joins the patient name, a hyphen and the localized timeline label.
        toolbarView.setTitle(intent.getStringExtra(EXTRA_PATIENT_NAME) + "-" + getString(R.string.do_time_axjs))
        toolbarView.setToolbarBgColor(ContextCompat.getColor(this, R.color.do_toolbar_bg))
        toolbarView.setOnBack {
            finish()
        }
    }

    /**
     * The view model gets the activity along with both ids read from the extras set by start().
     */
    private fun initIntent() {
        mViewModel.activity = this
        mViewModel.caseUid = intent.getStringExtra(EXTRA_CASEUID).toString()
        mViewModel.systemId = intent.getStringExtra(EXTRA_SYSTEM_ID).toString()
    }

    private fun findView() {
        toolbarView = findViewById(R.id.jh_toolbar_view)
        mCon2 = findViewById(R.id.con2)
        mCon1 = findViewById(R.id.con1)
        mCon1RecyclerView = findViewById(R.id.con1_recy)
        mCon2RecyclerView = findViewById(R.id.con2_recy)
        // Nested scrolling is off here, and the layout manager set in initView refuses vertical
        // scrolling, so this list does not scroll on its own.
        mCon2RecyclerView.isNestedScrollingEnabled = false
        mEmptyLayout = findViewById(R.id.empty_layout)
    }

    private fun initView() {
        setStatusBar(this, false, R.color.do_toolbar_bg, true)
        initToolbar()
        //时间轴(1)
        mDossierTimeAxjsZkAdapter = DossierTimeAxjsZkAdapter()
        // Three columns make the six interval cells form two rows; vertical scrolling is refused,
        // as in the event list.
        mCon1RecyclerView.layoutManager = object : GridLayoutManager(this, 3) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        mCon1RecyclerView.adapter = mDossierTimeAxjsZkAdapter
        // Clicks that LimitClickUtil.isFastCLick flags for this RecyclerView's hash code are
        // dropped. Otherwise the popup opens under the clicked item's error icon, but only when
        // that item carries a non-empty error message.
        mDossierTimeAxjsZkAdapter.setOnItemClickListener { _, view, i ->
            if (LimitClickUtil.isFastCLick(mCon1RecyclerView.hashCode())) {
                return@setOnItemClickListener
            }
            if (!mDossierTimeAxjsZkAdapter.data[i].errorMsg.isNullOrEmpty()) {
                showErrorMsgPop(
                    view.findViewById<ImageView>(R.id.iv_error),
                    mDossierTimeAxjsZkAdapter.data[i].errorMsg ?: ""
                )
            }
        }

        //时间轴(2)
        mDossierPatientTimeAxjsAdapter = DossierPatientTimeAxjsAdapter()
        mCon2RecyclerView.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        mCon2RecyclerView.adapter = mDossierPatientTimeAxjsAdapter
        // Same click rule as the grid, using this list's own hash code as the key.
        mDossierPatientTimeAxjsAdapter.setOnItemClickListener { _, view, i ->
            if (LimitClickUtil.isFastCLick(mCon2RecyclerView.hashCode())) {
                return@setOnItemClickListener
            }
            if (!mDossierPatientTimeAxjsAdapter.data[i].errorMsg.isNullOrEmpty()) {
                showErrorMsgPop(
                    view.findViewById<ImageView>(R.id.iv_error),
                    mDossierPatientTimeAxjsAdapter.data[i].errorMsg ?: ""
                )
            }
        }

        //隐藏占位
        mCon2.visibility = View.GONE
        mCon1.visibility = View.GONE
        mEmptyLayout.visibility = View.GONE
    }

    private fun initData() {

        // Status -1 reveals the empty view and 0 hides it; any other value leaves it as it was.
        mViewModel.loadUpdateEntityStateLiveDataStatus.observe(this) {
            if (it == -1) {
                mEmptyLayout.visibility = View.VISIBLE
            } else if (it == 0) {
                mEmptyLayout.visibility = View.GONE
            }
        }

        // The seven interval keys (six times plus the ZKD flag) feed the grid. Keys containing Err
        // hold error notes. Every other entry whose value prints as non-empty text becomes a
        // timeline event. A null or empty map changes nothing on screen.
        mViewModel.loadUpdateEntityStateLiveData.observe(this) {
            it.dataEntity?.let { dataEntity ->
                if (dataEntity.isEmpty()) {
                    return@let
                }
                //时间轴(2)数据
                val dataList: MutableList<DossierPatientTimeAxjsBean> = mutableListOf()

                //时间轴(1)数据
                val zkdList: MutableList<DossierZkdTimeAxjsBean> = mutableListOf()
                for (dataMap in dataEntity) {
                    // Example: a map with keys X, XErr and ODT yields one event, X. ODT is left to
                    // the grid, and XErr is matched back onto X below.
                    if (dataMap.key != "ODT" && dataMap.key != "ONT" && dataMap.key != "DNT" && dataMap.key != "OPT" && dataMap.key != "DPT" && dataMap.key != "DRT" && dataMap.key != "ZKD") {
                        dataMap.value.toString().let { valueMap ->
                            if (valueMap.isNotEmpty() && !dataMap.key.contains("Err")) {
                                dataList.add(
                                    DossierPatientTimeAxjsBean(
                                        keys = dataMap.key,
                                        values = dataMap.value
                                    )
                                )
                            }
                        }
                    }
                }
                if (dataList.size > 0) {
                    for (data in dataList) {
                        for (allMap in dataEntity) {
                            // An event takes the value of the entry named after it with Err
                            // appended; when no such entry exists, errorMsg keeps whatever the
                            // bean already held.
                            if (data.keys + "Err" == allMap.key) {
                                data.errorMsg = allMap.value.toString()
                            }
                        }
                    }
                    mCon2.visibility = View.VISIBLE
                    if (dataList.size > 1) {
                        // Events are ordered oldest first by parsing each value as yyyy-MM-dd
                        // HH:mm, so every event value must be in that form, since
                        // SimpleDateFormat.parse throws ParseException on text it cannot read. A
                        // single event skips the sort.
                        dataList.sortWith { o1, o2 ->
                            compareValues(
                                SimpleDateFormat("yyyy-MM-dd HH:mm").parse(o1.values.toString()),
                                SimpleDateFormat("yyyy-MM-dd HH:mm").parse(o2.values.toString())
                            )
                        }
                    }
                    // The adapter's list is replaced by this one, so events from an earlier
                    // emission do not remain.
                    mDossierPatientTimeAxjsAdapter.setNewInstance(dataList)
                }


                // The grid is filled only when the ZKD key is present. It always has six cells in
                // this fixed order, and a missing value shows as "不详". The info, minValues and
                // maxValues strings are passed unchanged to the adapter.
                if (dataEntity.containsKey("ZKD")) {
                    zkdList.add(
                        DossierZkdTimeAxjsBean(
                            keys = "ODT",
                            values = dataEntity["ODT"] ?: "不详",
                            info = "发病-到院",
                            minValues = "0",
                            maxValues = "360"
                        )
                    )

                    zkdList.add(
                        DossierZkdTimeAxjsBean(
                            keys = "ONT",
                            values = dataEntity["ONT"] ?: "不详",
                            info = "发病-溶栓",
                            minValues = "1",
                            maxValues = "360"
                        )
                    )
                    zkdList.add(
                        DossierZkdTimeAxjsBean(
                            keys = "DNT",
                            values = dataEntity["DNT"] ?: "不详",
                            info = "到院-溶栓",
                            minValues = "1",
                            maxValues = "360"
                        )
                    )
                    zkdList.add(
                        DossierZkdTimeAxjsBean(
                            keys = "OPT",
                            values = dataEntity["OPT"] ?: "不详",
                            info = "发病-穿刺",
                            minValues = "1",
                            maxValues = "1440"
                        )
                    )
                    zkdList.add(
                        DossierZkdTimeAxjsBean(
                            keys = "DPT",
                            values = dataEntity["DPT"] ?: "不详",
                            info = "到院-穿刺",
                            minValues = "1",
                            maxValues = "360"
                        )
                    )
                    zkdList.add(
                        DossierZkdTimeAxjsBean(
                            keys = "DRT",
                            values = dataEntity["DRT"] ?: "不详",
                            info = "到院-再通",
                            minValues = "1",
                            maxValues = "600"
                        )
                    )
                }

                // Having the ZKD key builds the six cells, but the grid is shown only when ZKD is
                // exactly true; a false or non-Boolean value hides it. Error notes are attached by
                // the same key-plus-Err rule as the events.
                if (zkdList.size > 0 && dataEntity["ZKD"] == true) {
                    mCon1.visibility = View.VISIBLE
                    for (data in zkdList) {
                        for (allMap in dataEntity) {
                            if (data.keys + "Err" == allMap.key) {
                                data.errorMsg = allMap.value.toString()
                            }
                        }
                    }
                    mDossierTimeAxjsZkAdapter.setNewInstance(zkdList)
                } else {
                    mCon1.visibility = View.GONE
                }

                // The empty view is forced on only when there are no events and ZKD is present and
                // false. With ZKD absent this comparison fails, so the branch is skipped and the
                // empty view depends on the status LiveData alone.
                if (dataList.size == 0 && dataEntity["ZKD"] == false) {
                    mCon1.visibility = View.GONE
                    mCon2.visibility = View.GONE
                    mEmptyLayout.visibility = View.VISIBLE
                }
            }

        }


        // The request starts only after both observers are registered, so no emission is missed.
        mViewModel.getTimeAxjsData()
    }

    /**
     * 错误信息弹窗提示
     */
    private fun initPopupWindow() {
        //错误信息弹窗布局
        mErrorMsgPopView = layoutInflater.inflate(R.layout.do_time_error_msg_info, null)

        //初始化错误信息弹窗
        mErrorMsgPopupWindow = PopupWindow(
            mErrorMsgPopView,
            resources.getDimensionPixelOffset(com.dormera.lib_form_collect.R.dimen.jh_dp_180),
            RecyclerView.LayoutParams.WRAP_CONTENT,
            true
        )
        // Together with the focusable flag passed above, this lets a tap outside the popup dismiss
        // it.
        mErrorMsgPopupWindow!!.isOutsideTouchable = true
    }

    /**
     * Acts as a toggle. When the popup is already up, a click dismisses it, even if the click is
     * on another item, and a second click is needed to show the new message.
     */
    private fun showErrorMsgPop(view: View, value: String) {
        if (mErrorMsgPopupWindow?.isShowing != true) {
            //界面消息弹窗
            mErrorMsgPopView?.findViewById<TextView>(R.id.msg)?.text = value
            // The text is set first; the popup then opens below the anchor, here the clicked
            // item's error icon.
            mErrorMsgPopupWindow?.showAsDropDown(view)
        } else {
            mErrorMsgPopupWindow?.dismiss()
        }
    }

}
