/*
 * Searches stroke dossier entities by typed text and shows the hits in a paged list where each row
 * can be opened or deleted. The search button and the keyboard search action both go through
 * doSearch. doSearch picks an ID-number or name search field, stores it in the view model's
 * searchInfo, then asks for the first page. The view model's live data drives the list, the
 * loading dialog and the mCanSearch gate. Deletion collects a flow and posts an EventBus event,
 * and a successful return from the collect screen reruns the current search.
 */
package com.dormera.lib_dossier.bedside.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntity
import com.dormera.lib_dossier.bedside.viewmodel.DossierBesideSearchViewModel
import com.dormera.lib_dossier.entity.model.event.DossierEntityDeletedEvent
import com.dormera.lib_dossier.entity.model.response.GetBedsideListResponseData
import com.dormera.lib_dossier.entity.widget.adapter.DossierEntityListAdapter
import com.dormera.lib_dossier.patient.model.PatientSearchBean
import com.dormera.lib_dossier.util.DossierDialogUtil
import com.dormera.lib_dossier.util.DossierInjectorUtils
import com.dormera.lib_dossier.widget.DossierEmptyDataView
import com.dormera.lib_dossier.widget.DossierLoadView
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.network.MicroStateObserver
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.dormera.lib_scoring_tool.util.setStatusBar

import kotlinx.coroutines.flow.collect

import org.greenrobot.eventbus.EventBus

class DossierStrokeEntitySearchActivity : BaseNoBindingActivity() {


    companion object {
        private const val EXTRA_SYSTEM_ID = "systemId"

        /**
         * [systemId] 系统Id
         */
        fun start(context: Context, systemId: String) {
            // The caller must supply systemId, because the view model factory reads it with a
            // non-null assertion.
            val intent = Intent(context, DossierStrokeEntitySearchActivity::class.java)
            intent.putExtra(EXTRA_SYSTEM_ID, systemId)
            context.startActivity(intent)
        }
    }

    private lateinit var ivBack: ImageView
    private lateinit var etPatientSearch: EditText
    private lateinit var tvSearch: TextView
    private lateinit var rvPatientSearch: RecyclerView

    private lateinit var loadView: DossierLoadView
    private lateinit var mAdapter: DossierEntityListAdapter

    private val mViewModel: DossierBesideSearchViewModel by viewModels {
        // This runs lazily on the first access of mViewModel, in initData, so a missing extra
        // throws there rather than at launch.
        val strokeSystemId = this.intent.getStringExtra(EXTRA_SYSTEM_ID)!!
        DossierInjectorUtils.provideDossierStrokeEntitySearchViewModelFactory(strokeSystemId)
    }

    /**
     * Set to false when a search is triggered and back to true only when searchStateLiveData
     * reports data or an error, so repeated taps send one request at a time.
     */
    private var mCanSearch = true

    override fun layoutId(): Int = R.layout.do_activity_patient_search

    override fun initActivity(savedInstanceState: Bundle?) {
        findView()

        initView()

        initData()

        // Shown after initView has requested focus on the search field, so the keyboard opens for
        // it.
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

    private fun initData() {
        // Each emission replaces the whole list. The empty view is enabled only here, after a
        // result arrives, because initRV turns it off so it doesn't show before any search.
        mViewModel.patientListLiveData.observe(this) {
            setListData(it)
            mAdapter.isUseEmpty = true
        }

        mViewModel.searchStateLiveData.observe(this,
            object : MicroStateObserver<GetBedsideListResponseData>() {

                override fun onStart() {
                    showLoading()
                }

                override fun onDataChange(data: GetBedsideListResponseData?) {
                    dismissLoading()
                    mCanSearch = true
                }

                override fun onError(e: Throwable) {
                    dismissLoading()
                    mCanSearch = true
                }
            })

        // Only failures are handled here; loaded pages reach the list through patientListLiveData
        // and setListData.
        mViewModel.loadMoreStateLiveData.observe(this,
            object : MicroStateObserver<GetBedsideListResponseData>() {
                override fun onError(e: Throwable) {
                    mAdapter.loadMoreModule.loadMoreFail()
                }
            })
    }

    private fun initRV() {
        rvPatientSearch.overScrollMode = View.OVER_SCROLL_NEVER
        mAdapter = DossierEntityListAdapter()
        mAdapter.isShowTvEditTimeTpis = false
        // The same loadView instance later receives the count and info shown when paging ends, in
        // setListData.
        mAdapter.loadMoreModule.loadMoreView = loadView
        rvPatientSearch.layoutManager = LinearLayoutManager(this)
        rvPatientSearch.adapter = mAdapter

        mAdapter.setOnItemClickListener { _, _, position ->
            if (!LimitClickUtil.isFastCLick(rvPatientSearch.hashCode())) {
                val entity = mAdapter.data[position]
                // Opened for a result; onActivityResult reruns the search when this screen returns
                // RESULT_OK.
                DossierStoreEntityCollectActivity.startForResult(
                    this, entity.ENTITYID, entity.UID, mViewModel.systemId, entity.SOURCE_CASE_ID,
                    entity.SOURCE_TYPE
                )
            }

        }

        mAdapter.setOnItemChildClickListener { _, _, position ->
            if (!LimitClickUtil.isFastCLick(mAdapter.hashCode())) {
                val entity = mAdapter.data[position]
                // The delete runs only from the dialog's confirm callback, after the dialog is
                // hidden.
                DossierDialogUtil.showCommonMessageDialog(
                    this,
                    getString(R.string.do_entity_delete_tip),
                    {
                        it.hide()
                        entityDelete(entity)
                    }
                )
            }
        }

        mAdapter.setEmptyView(DossierEmptyDataView(this))
        mAdapter.isUseEmpty = false
        mAdapter.notifyDataSetChanged()
    }

    /**
     * 删除档案实体
     * [data] StrokeEntity 档案实体
     */
    fun entityDelete(data: DossierStrokeEntity) {
        // launchWhenStarted holds the work while the activity is stopped. The loading dialog is
        // not cancelable, so it stays up until the flow emits.
        lifecycleScope.launchWhenStarted {
            showLoading(cancelable = false)
            val result = mViewModel.entityDelete(data)
            result.collect {
                dismissLoading()
                // ret 0 means success; the event carries the entity's STATUS and UID. Any other
                // ret shows the server's msg.
                if (it.ret == 0) {
                    ToastUtils.showShort("档案删除成功")
                    EventBus.getDefault().post(DossierEntityDeletedEvent(data.STATUS, data.UID))
                } else
                    ToastUtils.showShort(it.msg)
            }
        }
    }

    private fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }

        // Both the button and the keyboard search action check and clear the same gate before
        // searching.
        tvSearch.setOnClickListener {
            if (mCanSearch) {
                mCanSearch = false

                doSearch()
            }
        }

        mAdapter.loadMoreModule.setOnLoadMoreListener {
            lifecycleScope.launchWhenStarted {
                onLoadMore()
            }
        }

        etPatientSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                /**判断是否是“搜索”键 */
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mCanSearch) {
                        mCanSearch = false

                        doSearch()
                    }
                    return true
                }
                return false
            }

        })
    }

    private fun doSearch() {
        KeyboardUtils.hideSoftInput(etPatientSearch)
        etPatientSearch.text.let {
            // Text matching a 15- or 18-character ID card pattern searches the ID number field;
            // anything else, for example a plain name, searches by name with the text unchanged.
            if (RegexUtils.isIDCard15(it) || RegexUtils.isIDCard18(it)) {
                mViewModel.searchInfo = PatientSearchBean("ID_Number_M", it.toString())
            } else {
                mViewModel.searchInfo = PatientSearchBean("Name_L", it.toString())
            }
        }

        // Must come after searchInfo is set above, since the request uses it.
        mViewModel.getBedsideList()
    }

    /**设置列表数据*/
    private fun setListData(list: List<DossierStrokeEntity>) {
        mAdapter.setList(list)
        // On the last page, loadView gets the count from getLoadData()[0], parsed to Int or null
        // if not numeric, and the info from [1], then paging ends. Otherwise loadMoreComplete lets
        // the next scroll to the bottom trigger the load-more listener again.
        if (!mViewModel.mCanLoadMore) {
            loadView.count = mViewModel.getLoadData()[0]?.toIntOrNull()
            loadView.info = mViewModel.getLoadData()[1]
            mAdapter.loadMoreModule.loadMoreEnd()
        } else
            mAdapter.loadMoreModule.loadMoreComplete()
    }

    /**加载更多*/
    fun onLoadMore() {
        lifecycleScope.launchWhenStarted {
            mViewModel.loadMorePatientList()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Checked only on ACTION_DOWN and before normal dispatch, so the touch still reaches its
        // target.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideKeyboard(v, ev)) {
                KeyboardUtils.hideSoftInput(this)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    // Returns whether a touch outside the focused EditText should hide the keyboard.

    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v is EditText) {

            // Bounds are taken in window coordinates with strict comparisons. For an EditText at
            // left 40 with width 600, a touch at x 300 keeps the keyboard, while x 40 or x 640
            // hides it.
            val l = intArrayOf(0, 0)

            v.getLocationInWindow(l)

            val left = l[0]

            val top = l[1]

            val bottom = top + v.getHeight()

            val right = left + v.getWidth()

            if (event.x > left && event.x < right

                && event.y > top && event.y < bottom) {

                // If touch the EditText, should not hide soft input.

                return false
            }

            // If touch other views, should hide soft input.

            return true
        }

        // When focus is not on an EditText, the keyboard is left as it is.
        return false
    }

    /**
     * 新加了档案实体后刷新数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the collect screen triggers a re-search, which uses whatever text
        // is currently in the field. This path does not check or clear mCanSearch.
        if (requestCode == DossierStoreEntityCollectActivity.BEDSIDE_COLLECT_REQUEST_CODE &&
            resultCode == RESULT_OK
        ) {
            lifecycleScope.launchWhenStarted {
                doSearch()
            }
        }

    }
}
