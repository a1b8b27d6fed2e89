/*
 * Shows a paged, filterable list of stroke records for reporting, lets the user pick up to fifty
 * of them, and passes the picked records as JSON to DossierReportProActivity, with a user-name and
 * password check first when ReportVerificationCache asks for one. Each filter popup stores its
 * choice in the list ViewModel under the view's tag, then reloads the list. Every list the
 * ViewModel emits clears the current selection, updates the "已选N条" label and merges its counts
 * into the activity-scoped ViewModel that other fragments of the activity share. Status and pager
 * index come from the arguments written by newInstance and are read before the first load. The
 * fragment registers with EventBus in initData and unregisters in onDestroy; a non-empty String
 * event opens a dialog that can reload the list.
 */
package com.dormera.lib_dossier.report.fragment

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.ListPopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntity
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntityCountInfo
import com.dormera.lib_dossier.bedside.viewmodel.DossierStrokeEntitiesViewModel
import com.dormera.lib_dossier.bedside.viewmodel.DossierStrokeEntityListViewModel
import com.dormera.lib_dossier.entity.model.response.GetBedsideListResponseData
import com.dormera.lib_dossier.entity.widget.DossierEntityListView
import com.dormera.lib_dossier.entity.widget.adapter.DossierEntityListAdapter
import com.dormera.lib_dossier.entity.widget.adapter.EntityListViewAdapter
import com.dormera.lib_dossier.model.DossierFilterItemBean
import com.dormera.lib_dossier.report.model.ReportArchivesDataBean
import com.dormera.lib_dossier.report.model.ReportVerificationBean
import com.dormera.lib_dossier.report.view.DossierReportProActivity
import com.dormera.lib_dossier.report.viewmodel.DossierReportViewModel
import com.dormera.lib_dossier.util.ArrayConstant
import com.dormera.lib_dossier.util.DossierDialogUtil
import com.dormera.lib_dossier.util.DossierInjectorUtils
import com.dormera.lib_dossier.util.DossierListPopupWindowUtil
import com.dormera.lib_dossier.util.ReportVerificationCache
import com.dormera.lib_dossier.widget.DossierScreenSelectableView
import com.dormera.lib_scoring_tool.base.BaseFragment
import com.dormera.lib_scoring_tool.network.MicroStateObserver

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DossierReportListFragment : BaseFragment(){

    /**
     * 中风列表
     */
    private lateinit var viewEntityList: DossierEntityListView

    /**
     * initScreenLayout makes only one of these two filter rows visible, chosen by systemId.
     */
    private lateinit var con4: ConstraintLayout
    private lateinit var con5: ConstraintLayout

    /**
     * 治疗节点
     */
    private lateinit var reportZljs: DossierScreenSelectableView

    /**
     * 入院时间
     */
    private lateinit var reportInHos: DossierScreenSelectableView
    /**
     * 出院时间
     */
    private lateinit var reportOutHos: DossierScreenSelectableView

    /**
     * 随访类型
     */
    private lateinit var reportFollowLc: DossierScreenSelectableView

    /**
     * 随访时间
     */
    private lateinit var reportFollowTime: DossierScreenSelectableView

    /**
     * 全选
     */
    private lateinit var doAllChebox: CheckBox

    /**
     * 上报病历
     */
    private lateinit var reportSubmit: TextView

    /**
     * 已选数量
     */
    private lateinit var selectCount: TextView

    /**
     * 待上报数量
     */
    private lateinit var dsbCount: TextView

    /**
     * 已上报数量
     */
    private lateinit var ysbCount: TextView

    /**
     * Holds the same objects the adapter shows, not copies, so an item's SELECT flag and its
     * presence here are kept in step by the click and select-all handlers. It is cleared whenever
     * a new list arrives.
     */
    internal val selectDataList:MutableList<DossierStrokeEntity> = mutableListOf()
    /**
     * Serves as both the selection limit and the page size, set in initArgs, so one page can hold
     * at most as many items as may be selected.
     */
    private var selectCuntMax:Int= 50

    /**
     * Scoped to the activity, so the filter beans, count LiveData and systemId are shared with
     * other fragments of the same activity. Its systemId also feeds the factory of mViewModel
     * below.
     */
    internal val mBedsideEntitiesViewModel: DossierStrokeEntitiesViewModel by activityViewModels()

    private val mViewModel: DossierStrokeEntityListViewModel by viewModels {
        DossierInjectorUtils.provideDossierStrokeEntityListViewModelFactory(mBedsideEntitiesViewModel.systemId)
    }
    private lateinit var mAdapter: DossierEntityListAdapter

    /**
     * Created lazily and scoped to this fragment through ViewModelProvider(this), unlike the
     * activity-scoped mBedsideEntitiesViewModel.
     */
    internal val mDossierReportViewModel: DossierReportViewModel by lazy {
        ViewModelProvider(this)[DossierReportViewModel::class.java]
    }

    /**
     * pager索引
     */
    private var mPagerIndex = -1

    override fun layoutId(): Int {
        return R.layout.do_fragment_report_list
    }

    override fun initFragment(view: View, savedInstanceState: Bundle?) {
        // initArgs must run before initData, because the delay chosen at startup and the page size
        // both depend on the values it sets.
        initArgs()
        findView(view = view)
        initView()
        initData()
    }

    /**
     * 初始化参数
     */
    private fun initArgs() {
        arguments?.apply {
            // -100 marks a missing status argument. With that value, initData waits 400 ms before
            // the first auto-refresh.
            mViewModel.status = getInt(ARG_STATUS, -100)
            mViewModel.pageSize = selectCuntMax
            mPagerIndex = getInt(ARG_PAGER_INDEX, -1)
        }

    }

    override fun onResume() {
        super.onResume()
        LogUtils.d("onResume")
    }

    /**
     * 刷新列表
     */
    internal fun refreshList() {
        mViewModel.refreshList()
    }

    /**
     * 加载更多
     */
    internal fun loadMoreList() {
        mViewModel.loadMoreList()
    }

    override fun onStart() {
        super.onStart()
        LogUtils.d("onStart")
    }

    private fun findView(view: View) {
        viewEntityList = view.findViewById(R.id.view_entity_list)
        con4 = view.findViewById<ConstraintLayout>(R.id.con4)
        con5 = view.findViewById<ConstraintLayout>(R.id.con5)
        reportZljs = view.findViewById(R.id.report_zljs)
        reportInHos = view.findViewById(R.id.report_in_hos)
        reportOutHos = view.findViewById(R.id.report_out_hos)
        reportFollowLc = view.findViewById(R.id.report_follow_lc)
        reportFollowTime = view.findViewById(R.id.report_follow_time)
        doAllChebox = view.findViewById(R.id.do_all_chebox)
        reportSubmit = view.findViewById(R.id.report_submit)
        selectCount = view.findViewById(R.id.select_count)
        dsbCount = view.findViewById(R.id.dsb_count)
        ysbCount = view.findViewById(R.id.ysb_count)
    }

    private fun initView() {
        initScreenLayout()
        initListView()
        initRefreshLayout()
        initListener()
    }

    private fun initRefreshLayout() {

    }


    /**
     * The value "S03" shows con5; any other systemId, including null, shows con4.
     */
    private fun initScreenLayout(){
        val  mSystemID = mViewModel.systemId
        if("S03"== mSystemID){
            con5.visibility = View.VISIBLE
        }else{
            con4.visibility = View.VISIBLE
        }
    }

    /**
     * One field shared by all five filter views. Each time a popup opens, initListPopupWindow
     * replaces it, and the item-click handler dismisses whichever popup was stored last.
     */
    private lateinit var mFollowupTimeListPopupWindow: ListPopupWindow
    private fun initListener() {
        reportZljs.setOnSortTypeChange {
            initListPopupWindow(reportZljs,mReportZljsList)
        }

        reportInHos.setOnSortTypeChange {
            initListPopupWindow(reportInHos,mInHosTimeList)
        }

        reportOutHos.setOnSortTypeChange {
            // Out-of-hospital time and follow-up time use the same option list as in-hospital
            // time.
            initListPopupWindow(reportOutHos,mInHosTimeList)
        }
        reportFollowLc.setOnSortTypeChange {
            initListPopupWindow(reportFollowLc,mReportFollowList)
        }

        reportFollowTime.setOnSortTypeChange {
            initListPopupWindow(reportFollowTime,mInHosTimeList)
        }

        // Setting isChecked to false inside this listener calls it again with false, so an empty
        // list still goes through refreshSelectAll(false) and the label resets to zero.
        doAllChebox.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                if(viewEntityList.adapter.data.size ==0){
                    ToastUtils.showShort("暂无可上传的病案")
                    doAllChebox.isChecked = false
                    return@setOnCheckedChangeListener
                }
            }
            refreshSelectAll(isChecked)
        }

        reportSubmit.setOnClickListener {
            if(selectDataList.size == 0){
                ToastUtils.showShort("请选择病案！")
                return@setOnClickListener
            }


            // When ReportVerificationCache.isLoginNeeded() is true, the user name and password are
            // verified before the form opens. Otherwise the form opens directly. Either way the
            // selection is passed to the form as JSON.
            if (ReportVerificationCache.isLoginNeeded()){
                DossierDialogUtil.showReportAuthenticationDialog(context!!,{dialog->
                    var lin1 = dialog.findViewById<LinearLayout>(R.id.lin1)
                    var lin2 =dialog.findViewById<LinearLayout>(R.id.lin2)
                    val etUser=  dialog.findViewById<EditText>(R.id.et_user)
                    val etPas =  dialog.findViewById<EditText>(R.id.et_pas)

                    // An empty field only shows a toast. The dialog stays open, so the user can
                    // type again and resubmit.
                    if(etUser.text.isNullOrEmpty() || etPas.text.isNullOrEmpty()){
                        ToastUtils.showShort("请输入用户名或者密码")
                        return@showReportAuthenticationDialog
                    }
                    // Collection runs only while the fragment is resumed, so a result that arrives
                    // while it is paused waits until it resumes.
                    lifecycleScope.launchWhenResumed{
                        mDossierReportViewModel.verificationCountryPlat(ReportVerificationBean(
                            etUser.text.toString(), etPas.text.toString())).collect{result->
                            dismissLoading()
                            // When ret is -1 the dialog stays open and both input rows get the
                            // do_edit_radius_7 background. Any other ret saves result.data, or an
                            // empty value when it is null, then closes the dialog and opens the
                            // form.
                            if(result.ret == -1){
                                ToastUtils.showShort(result.msg.toString())
                                lin1.setBackgroundResource(R.drawable.do_edit_radius_7)
                                lin2.setBackgroundResource(R.drawable.do_edit_radius_7)
                            }else{
                                ReportVerificationCache.save(result.data.orEmpty())
                                dialog.dismiss()
                                // 跳转到表单页面
                                DossierReportProActivity.start(context!!, mBedsideEntitiesViewModel.systemId,  Gson().toJson(selectDataList))
                            }
                        }
                    }

                },{

                },false)
            }else{
                // 跳转到表单页面
                DossierReportProActivity.start(context!!, mBedsideEntitiesViewModel.systemId,  Gson().toJson(selectDataList))
            }
        }
    }

    private fun filterRefresh() {
        viewEntityList.autoRefresh()
    }

    /**
     * Builds the label "已选" + count + "条". For 12, the text is "已选12条": span one covers indices
     * 0–2, the red span starts at index 2 and runs to the end of "12", and span three covers the
     * final "条" (4–5). The inclusive-end flag lets earlier spans grow over text appended later, so
     * each later span is laid over the tail.
     */
    private fun setSpannableString(colorString:String){
        // 创建SpannableStringBuilder对象
        val spannableStringBuilder = SpannableStringBuilder("已选")
        // 设置第一段文字的颜色
        val color1 = ForegroundColorSpan(context!!.resources.getColor(R.color.do_text_black))
        spannableStringBuilder.setSpan(color1, 0, spannableStringBuilder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableStringBuilder.append(colorString)
        // 设置第二段文字的颜色
        val color2 = ForegroundColorSpan(context!!.resources.getColor(R.color.do_color_DC0404))
        spannableStringBuilder.setSpan(color2, 2, spannableStringBuilder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableStringBuilder.append("条")
        // 设置第三段文字的颜色
        val color3 = ForegroundColorSpan(context!!.resources.getColor(R.color.do_text_black))
        spannableStringBuilder.setSpan(color3, spannableStringBuilder.length-1, spannableStringBuilder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // 将SpannableStringBuilder设置到TextView
        selectCount.text = spannableStringBuilder
    }

    /**
     * 初始化列表
     */
    private fun initListView() {
        viewEntityList.adapter.isShowTvEditTimeTpis = false
        viewEntityList.setBackGround(resources.getColor(R.color.do_color_ed))
        viewEntityList.setEntityListViewAdapter(object : EntityListViewAdapter() {
            override fun onDeleteClick(data: DossierStrokeEntity) {

            }
            // The item is read from adapter.data at position, not from the data parameter.
            // Selecting beyond selectCuntMax is silently ignored. The contains checks keep the
            // list free of duplicates.
            override fun onItemClickListener(position: Int, data: DossierStrokeEntity) {
                if(viewEntityList.adapter.data[position]!!.SELECT){
                    viewEntityList.adapter.data[position]!!.SELECT = false
                    if(selectDataList.contains( viewEntityList.adapter.data[position])){
                        selectDataList.remove(viewEntityList.adapter.data[position])
                    }
                }else{
                    if(selectDataList.size == selectCuntMax){
                        return
                    }
                    viewEntityList.adapter.data[position]!!.SELECT = true
                    if(!selectDataList.contains(viewEntityList.adapter.data[position])){
                        selectDataList.add(viewEntityList.adapter.data[position]!!)
                    }
                }

                if(selectDataList.size==0){
                    // Unchecking select-all here fires its listener and runs
                    // refreshSelectAll(false) when the box was checked.
                    doAllChebox.isChecked = false
                }
                setSpannableString(selectDataList.size.toString())
                viewEntityList.adapter.notifyItemChanged(position)
            }

            override fun onItemChildClickListener(
                position: Int, view: View, data: DossierStrokeEntity
            ) {
                super.onItemChildClickListener(position, view, data)
            }

            override fun onRefresh() {
                // The refresh is deferred until the fragment is at least started, so a
                // pull-to-refresh during a stopped state runs once the fragment comes back.
                lifecycleScope.launchWhenStarted {
                    refreshList()
                }
            }

            override fun onLoadMore() {
                lifecycleScope.launchWhenStarted {
                    loadMoreList()
                }
            }

            override fun onRefreshStart() {
            }

            override fun onRefreshComplete() {
            }
        })

    }


    /**
     * When checked, the list is rebuilt from the top of adapter.data. Once it reaches
     * selectCuntMax, each later item is skipped and its SELECT flag is not touched. For 70 loaded
     * items, the first 50 are selected and the label reads 50. When unchecked, every flag is
     * cleared.
     */
    private fun refreshSelectAll(checkBoxAll :Boolean){
            if(checkBoxAll){
                selectDataList.clear()

                viewEntityList.adapter.data.forEach {
                    if(selectDataList.size == selectCuntMax){
                        return@forEach
                    }
                    it.SELECT = checkBoxAll
                    selectDataList.add(it)
                }
            }else{
                // 所有标记置为为false
                selectDataList.clear()
                viewEntityList.adapter.data.forEach {
                    it.SELECT = checkBoxAll
                }
            }
            setSpannableString(selectDataList.size.toString())
            //List中的内容改变了
            viewEntityList.adapter.notifyDataSetChanged()
    }

    /**
     * Each option list is built on first access, with an entry of value "-1" added at the front.
     * setFilterTitle recognises that value and restores the view's default title.
     */
    private val mReportZljsList  by lazy {
        ArrayConstant.getZljsListFilterItemBean().apply {
            add(0, DossierFilterItemBean("-1", "全部"))
        }
    }
    private val mInHosTimeList  by lazy {
        ArrayConstant.getOutHosTImeFilterItemBean().apply {
            add(0, DossierFilterItemBean("-1", "全部"))
        }
    }

    private val mReportFollowList  by lazy {
        ArrayConstant.getFollowupTImeFilterItemBean().apply {
            add(0, DossierFilterItemBean("-1", "全部"))
        }
    }

    /**
     * 初始化选择框
     * @param view View
     * @param list List<DossierFilterItemBean>
     */
    private fun initListPopupWindow(view: View, list: List<DossierFilterItemBean>){
        val unitSelectLayout: DossierScreenSelectableView?
        if (view is DossierScreenSelectableView) {
            unitSelectLayout = view
        } else {
            unitSelectLayout = null
        }
        mFollowupTimeListPopupWindow =
            DossierListPopupWindowUtil.initializeListPopupMenuLeft(requireContext(), list, view,
                clickListener = { _, _, position, _ ->
                    mFollowupTimeListPopupWindow.dismiss()
                    // 改变筛选条件
                    unitSelectLayout?.setOpenView(false)
                    mViewModel.setDossierEntityProFilter(view.tag.toString(), list[position])
                    setFilterTitle(view, list[position])
                })


        mFollowupTimeListPopupWindow.setOnDismissListener {
            // 恢复状态
            unitSelectLayout?.setOpenView(false)
        }

        unitSelectLayout?.setOpenView(true)
        mFollowupTimeListPopupWindow.show()

    }


    /**
     * 设置title的显示内容
     */
    private fun setFilterTitle(view: View, bean: DossierFilterItemBean) {
        val unitSelectLayout: DossierScreenSelectableView?
        if (view is DossierScreenSelectableView) {
            unitSelectLayout = view
        } else {
            unitSelectLayout = null
        }
        // The tag must hold a number; toInt throws on anything else. Tags 0–4 restore their
        // default titles, and any other number leaves the title as it is.
        if (bean.value == "-1") {
            when (view.tag.toString().toInt()) {
                0 -> {
                    unitSelectLayout?.setTitle(getString(R.string.do_report_therapeutic))
                }
                1 -> {
                    unitSelectLayout?.setTitle(getString(R.string.do_report_in_hospital))
                }
                2 -> {
                    unitSelectLayout?.setTitle(getString(R.string.do_report_out_hospital))
                }
                3 -> {
                    unitSelectLayout?.setTitle(getString(R.string.do_report_follow_lc))
                }
                4 -> {
                    unitSelectLayout?.setTitle(getString(R.string.do_report_follow_time))
                }
            }
        } else {
            unitSelectLayout?.setTitle(bean.label)
        }
        // 刷新列表
        viewEntityList.autoRefresh()
    }

    /**
     * 刷新统计信息
     */
    private fun refreshCountInfo() {
        // Starts from the shared counts, or from a new DossierStrokeEntityCountInfo when none
        // exist yet, and copies over only values of 0 or more. For example, a stored count0 of 5
        // with cInfo.count0 of -1 stays 5. Writing value back notifies every observer of the
        // shared LiveData.
        val countInfo =
            mBedsideEntitiesViewModel.entityCountLiveData.value ?: DossierStrokeEntityCountInfo()
        val cInfo = mViewModel.getEntityCountInfo()
        if (cInfo.count0 >= 0) {
            countInfo.count0 = cInfo.count0
        }
        if (cInfo.count2 >= 0) {
            countInfo.count2 = cInfo.count2
        }
        if (cInfo.countAll >= 0) {
            countInfo.countAll = cInfo.countAll
            // dsbCount shows countAll only when countAll is 0 or more; otherwise it keeps its
            // previous text.
            dsbCount.text = cInfo.countAll.toString()
        }
        mBedsideEntitiesViewModel.entityCountLiveData.value = countInfo
    }

    private fun initData() {
        // Paired with unregister in onDestroy. Until then, onPatientCreateEvent receives every
        // String posted to the default bus.
        EventBus.getDefault().register(this)
        // Requests the count with type 1 into mYsbcountStateLiveData, which the next observer
        // reads. A null dataEntity leaves ysbCount unchanged.
        mDossierReportViewModel.getReportCountAll( mBedsideEntitiesViewModel.systemId,mDossierReportViewModel.mYsbcountStateLiveData,1)
        mDossierReportViewModel.mYsbcountStateLiveData.observe(viewLifecycleOwner) {
               val dataEntity =   it.dataEntity as ReportArchivesDataBean?
            if(dataEntity!=null) {
                ysbCount.text = dataEntity.count.toString()
            }
        }

        // 观察列表变化
        mViewModel.strokeListLiveData.observe(viewLifecycleOwner) {
            // Every item in each emitted list is marked with REPORTTYPE 1 and unselected before it
            // is shown.
            it.forEach { bean ->
                bean.REPORTTYPE = 1
                // The old selection refers to items that are being replaced, so the order below
                // is: clear the selection, uncheck select-all, reset the label, then show the new
                // list and counts.
                bean.SELECT = false
            }
            // 每次重新加载数据，要把清空已经选中的数据
            selectDataList.clear()
            // If select-all was checked, this fires its listener, which runs
            // refreshSelectAll(false) against the adapter data that is about to be replaced.
            doAllChebox.isChecked = false
            setSpannableString(selectDataList.size.toString())
            setListData(it)
            // 设置分类选项值
            refreshCountInfo()
            viewEntityList.setUseEmpty(true)
        }
        // 刷新列表状态
        mViewModel.refreshStateLiveData.observe(viewLifecycleOwner,
            object : MicroStateObserver<GetBedsideListResponseData>() {
                override fun onDataChange(data: GetBedsideListResponseData?) {
                    // Ends the refresh with a success flag matching the outcome. The empty view is
                    // enabled either way.
                    viewEntityList.finishRefresh(true)
                    viewEntityList.setUseEmpty(true)
                }

                override fun onError(e: Throwable) {
                    viewEntityList.finishRefresh(false)
                    viewEntityList.setUseEmpty(true)
                }
            })
        // 加载更多列表状态
        mViewModel.loadMoreStateLiveData.observe(viewLifecycleOwner,
            object : MicroStateObserver<GetBedsideListResponseData>() {
                override fun onDataChange(data: GetBedsideListResponseData?) {
                    // A successful load-more also ends through finishRefresh(true); a failed one
                    // calls loadMoreFail.
                    viewEntityList.finishRefresh(true)
                }

                override fun onError(e: Throwable) {
                    viewEntityList.loadMoreFail()
                }
            })

        lifecycleScope.launchWhenStarted {
            // 自动刷新列表数据

            LogUtils.d("autoRefresh")
            // A missing status (-100) waits 400 ms, status 2 waits 200 ms, and status 0, 1 or any
            // other value refreshes at once.
            val delay: Long = when (mViewModel.status) {
                -100 -> {
                    400
                }
                0, 1 -> {
                    0
                }
                2 -> {
                    200
                }
                else -> {
                    0
                }
            }
            delay(delay)
            viewEntityList.autoRefresh()
        }

        mBedsideEntitiesViewModel.moreFilterChangedLiveData.observe(viewLifecycleOwner) { pagerIndex ->
            if (pagerIndex != null) {
                LogUtils.d("mPagerIndex:$mPagerIndex, index:$pagerIndex")
                // Only the fragment whose mPagerIndex matches the posted index copies that pager's
                // filter bean and reloads. A null index is ignored.
                if (mPagerIndex == pagerIndex) {
                    // pager改变了
                    mViewModel.mDossierStrokeEntityMoreFilterBean =
                        mBedsideEntitiesViewModel.getFilterBean(pagerIndex)
                    filterRefresh()
                }
            }
        }
        // 治疗方案状态改变
        mBedsideEntitiesViewModel.entityDataChangedLiveData.observe(viewLifecycleOwner) { status ->
            if (status != null && status == 1) {
                // 治疗方案修改了，刷新列表
                viewEntityList.autoRefresh()
            }
        }

        // Shows "已选0条" before any data arrives.
        setSpannableString(selectDataList.size.toString())
    }

    private fun setListData(
        data: MutableList<DossierStrokeEntity>,
    ) {
        data.apply {
            // The load-more flag is read at the moment the list is shown, so the list view enables
            // paging to match the latest page.
            val canLoadMore = mViewModel.mCanLoadMore
            viewEntityList.setList(this, canLoadMore)
        }
    }


    /**
     * Called on the main thread for any String posted to the default bus. A non-empty string
     * becomes the dialog text, and the dialog's callback reloads the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPatientCreateEvent(event: String) {
        if(event.isNotEmpty()){
            DossierDialogUtil.showReportEndDialog(
                context!!,
                event,
                { viewEntityList.autoRefresh() },
                true
            )
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        private const val ARG_STATUS = "status"
        private const val ARG_PAGER_INDEX = "pagerIndex"

        /**
         * 创建Fragment
         */
        fun newInstance(status: Int, pagerIndex: Int): DossierReportListFragment {
            val fragment = DossierReportListFragment()
            val bundle = Bundle().apply {
                putInt(ARG_STATUS, status)
                putInt(ARG_PAGER_INDEX, pagerIndex)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
