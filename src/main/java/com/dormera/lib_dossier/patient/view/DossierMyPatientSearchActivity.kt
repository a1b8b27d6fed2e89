/*
 * Runs a patient search screen in which text typed into the search field is sent to
 * DossierPatientSearchViewModel, and the results are shown in a paged RecyclerView list. A search
 * starts from the search button or the keyboard's search action, and both go through setData.
 * setData stores the query on the view model, registers the LiveData observers on the first
 * search, and asks for the first page. Later pages come through the adapter's load-more module.
 * The mCanSearch flag blocks a new search until the search state reports data or an error. A touch
 * outside the focused EditText hides the keyboard.
 */
package com.dormera.lib_dossier.patient.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.patient.adapter.DossierMyPatientAdapter
import com.dormera.lib_dossier.patient.model.DossierPatientBean
import com.dormera.lib_dossier.patient.model.PatientSearchBean
import com.dormera.lib_dossier.patient.model.response.PatientListResponseData
import com.dormera.lib_dossier.patient.viewmodel.DossierPatientSearchViewModel
import com.dormera.lib_dossier.widget.DossierEmptyDataView
import com.dormera.lib_dossier.widget.DossierLoadView
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.network.MicroStateObserver
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.dormera.lib_scoring_tool.util.setStatusBar

class DossierMyPatientSearchActivity : BaseNoBindingActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DossierMyPatientSearchActivity::class.java))
        }
    }

    override fun layoutId(): Int {
        return R.layout.do_activity_patient_search
    }

    private val mViewModel: DossierPatientSearchViewModel by lazy {
        ViewModelProvider(this).get(
            DossierPatientSearchViewModel::class.java
        )
    }

    private lateinit var ivBack: ImageView
    private lateinit var etPatientSearch: EditText
    private lateinit var tvSearch: TextView
    private lateinit var rvPatientSearch: RecyclerView
    private lateinit var mAdapter: DossierMyPatientAdapter
    private lateinit var loadView: DossierLoadView
    /**
     * Cleared when a search starts and set back to true only in the search-state observer's
     * onDataChange or onError, so taps made while a request is running are ignored.
     */
    private var mCanSearch: Boolean = true

    override fun initActivity(savedInstanceState: Bundle?) {
        LogUtils.d("Patient")
        findView()
        initView()
        // Runs after initView has requested focus on the search field, so the keyboard opens ready
        // to type into it.
        KeyboardUtils.showSoftInput()
    }

    private fun findView() {
        ivBack = findViewById(R.id.iv_back)
        etPatientSearch = findViewById(R.id.et_search)
        tvSearch = findViewById(R.id.tv_search)
        rvPatientSearch = findViewById(R.id.rv_search)
    }

    private fun initView() {
        setStatusBar(false, R.color.do_toolbar_bg, true)
        etPatientSearch.isFocusable = true
        etPatientSearch.isFocusableInTouchMode = true
        etPatientSearch.requestFocus()
        loadView = DossierLoadView()
        initRV()
        initListener()
    }

    private fun initRV() {
        rvPatientSearch.overScrollMode = View.OVER_SCROLL_NEVER
        mAdapter = DossierMyPatientAdapter()
        // The same loadView instance serves as the load-more footer, and setListData writes its
        // count and info once no more pages remain.
        mAdapter.loadMoreModule.loadMoreView = loadView
        rvPatientSearch.layoutManager = LinearLayoutManager(this)
        rvPatientSearch.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, i ->
            if (!LimitClickUtil.isFastCLick(rvPatientSearch.hashCode())) {
                // The click position indexes the adapter's current data, and that patient's UID is
                // passed on to the entities screen.
                DossierPatientEntitiesActivity.start(this, mAdapter.data[i].UID)
            }
        }
        mAdapter.setEmptyView(DossierEmptyDataView(this))
        // Hides the empty view until the first result arrives, when the patientListLiveData
        // observer turns it on.
        mAdapter.isUseEmpty = false
        mAdapter.notifyDataSetChanged()
    }

    private fun initListener() {
        ivBack.setOnClickListener { finish() }
        tvSearch.setOnClickListener {
            if (!LimitClickUtil.isFastCLick(tvSearch.hashCode())) {
                if (mCanSearch) {
                    mCanSearch = false
                    setData()
                }
            }
        }
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            lifecycleScope.launchWhenStarted { onLoadMore() }
        }
        etPatientSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The click throttle is keyed on the action id rather than a view hash. A
                // throttled action returns false, so the event is not consumed.
                if (!LimitClickUtil.isFastCLick(actionId)) {
                    if (mCanSearch) {
                        mCanSearch = false
                        setData()
                    }
                    return@setOnEditorActionListener true
                } else {
                    return@setOnEditorActionListener false
                }
            }
            false
        }
    }

    private fun setData() {
        LogUtils.d("startGetData")
        KeyboardUtils.hideSoftInput(etPatientSearch)
        val searchInfo = etPatientSearch.text
        // ID card numbers are searched by ID, anything else by name
        if (RegexUtils.isIDCard18(searchInfo) || RegexUtils.isIDCard15(searchInfo)) {
            mViewModel.searchInfo = PatientSearchBean("ID_Number_M", searchInfo.toString())
        } else {
            mViewModel.searchInfo = PatientSearchBean("Name_L", searchInfo.toString())
        }
        // setData runs on every search, but the observers are registered only once, judged by
        // whether searchStateLiveData has observers yet. Without this check, each search would add
        // fresh lambda observers, and setListData would run several times for a single result.
        if (!mViewModel.searchStateLiveData.hasObservers()) {
            mViewModel.patientListLiveData.observe(this, {
                setListData(it)
                mAdapter.isUseEmpty = true
            })
            mViewModel.searchStateLiveData.observe(this, object : MicroStateObserver<PatientListResponseData>() {
                override fun onStart() {
                    showLoading()
                }
                override fun onDataChange(data: PatientListResponseData?) {
                    dismissLoading()
                    mCanSearch = true
                }
                override fun onError(e: Throwable) {
                    dismissLoading()
                    mCanSearch = true
                }
            })
            // Only failures are handled for load-more. On error the footer switches to its retry
            // state through loadMoreFail.
            mViewModel.loadMoreStateLiveData.observe(this, object :MicroStateObserver<PatientListResponseData>(){
                override fun onError(e: Throwable) {
                    mAdapter.loadMoreModule.loadMoreFail()
                }
            })
        }
        mViewModel.getPatientList()
    }

    /**
     * Replaces the whole list with the view model's latest data, so each page update hands over
     * the full accumulated list.
     */
    private fun setListData(list: List<DossierPatientBean>) {
        mAdapter.setList(list)
        // If more pages exist, loadMoreComplete re-arms paging. Otherwise getLoadData()[0] is
        // parsed into the footer count, which becomes null if the text is not numeric, and [1]
        // becomes its info; loadMoreEnd(false) then shows the end footer.
        if (mViewModel.mCanLoadMore){
            mAdapter.loadMoreModule.loadMoreComplete()
        }else{
            loadView.count = (mViewModel.getLoadData()[0] as String?)?.toIntOrNull()
            loadView.info = mViewModel.getLoadData()[1] as String?
            mAdapter.loadMoreModule.loadMoreEnd(false)
        }
    }

    private fun onLoadMore() {
        // loadMorePatientList runs only while the activity is at least started.
        lifecycleScope.launchWhenStarted {
            mViewModel.loadMorePatientList()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.run {
            // Only ACTION_DOWN is checked, and the event always reaches super, so the tap is still
            // delivered to its target.
            if (action == MotionEvent.ACTION_DOWN) {
                if (isShouldHideKeyboard(currentFocus, this)) {
                    KeyboardUtils.hideSoftInput(this@DossierMyPatientSearchActivity)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    // True when the touch falls outside the focused EditText
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v is EditText) {
            val leftTop = intArrayOf(0, 0)
            v.getLocationInWindow(leftTop)
            val top = leftTop[1]
            val bottom = top + v.height
            val left = leftTop[0]
            val right = left + v.width
            // The bounds checks are strict. For a field at window x 40 with width 200, the bounds
            // run from 40 to 240, so a touch at x 40 or x 300 counts as outside and returns true.
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        // When focus is on a view that is not an EditText, or nothing has focus, the keyboard is
        // left as it is.
        return false
    }
}
