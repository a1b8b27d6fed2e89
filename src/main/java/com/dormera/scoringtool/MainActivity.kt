/*
 * Demo launcher screen that opens the scoring tool and the dossier screens, using user data parsed
 * with Gson from JSON strings held in the class. onCreate inflates the layout. initView then binds
 * the views, attaches click handlers and builds the form picker popup, and initData picks the
 * entity id used by the detail demo. A form chosen in the popup is stored in mCurScoreFormBean,
 * which toScore needs before it can launch scoring. Results return through onActivityResult under
 * SCORE_REQUEST_CODE, where the returned entity id replaces the current one and is saved to MMKV
 * under cache_entityId.
 */
package com.dormera.scoringtool

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ListPopupWindow
import com.google.gson.Gson
import com.dormera.lib_dossier.home.view.DossierProjectSelectActivity
import com.dormera.lib_form_collect.util.CollectFormCacheUtil
import com.dormera.lib_scoring_tool.core.form.constant.FormIdConstant
import com.dormera.lib_scoring_tool.core.util.FormCacheUtil
import com.dormera.lib_scoring_tool.model.STPatientData
import com.dormera.lib_scoring_tool.model.STUserBean
import com.dormera.lib_scoring_tool.model.response.ScoreResponseData
import com.dormera.lib_scoring_tool.score.view.ScoreToolActivity
import com.dormera.lib_scoring_tool.util.LimitClickUtil
import com.dormera.scoringtool.model.ScoreFromBean
import com.dormera.scoringtool.util.ListPopupWindowUtil
import com.dormera.scoringtool.util.ScoreListUtil
import com.tencent.mmkv.MMKV

class MainActivity : AppCompatActivity() {
    /**
     * Entity id passed to startScoreDetail. initData and each successful scoring result replace
     * this starting value.
     */
    private var entityId: String = "855ef966-9ff6-4d82-ab29-7e3b42fabdd9"
    /**
     * When this is non-empty, initData uses it in place of both the default and the cached id.
     */
    private var tmpEntityId: String = "57b6a841-f7f8-48be-a5c9-bff7a7f897e0"
    /**
     * Both startScoring and startScoreDetail use this request code, so onActivityResult handles
     * results from either launch in the same branch.
     */
    private val SCORE_REQUEST_CODE = 10011
    /**
     * User JSON for both scoring launches. It is parsed into a new STUserBean on every launch
     * instead of being kept as a parsed bean.
     */
    private val userInfoJson: String = "{\"userinfo\":{\n" +
            "      \"id\": \"00000000-0000-0000-0000-000000000000\",\n" +
            "      \"account\": \"demo_unit_account\",\n" +
            "      \"name\": \"基地单位AA\",\n" +
            "      \"uuName\": \"测试基地单位A\",\n" +
            "      \"mobile\": \"10000000000\",\n" +
            "      \"email\": \"user@mail.example\",\n" +
            "      \"uuCode\": \"01039\"\n" +
            "    },\"username\":\"00000000-0000-0000-0000-000000000000\",\"_sessionId\":\"<SESSION_ID_1>\"}"
    /**
     * Dossier user JSON, used when AppConfig.isUseOnlineConfig() returns false.
     */
    private val dossierUserInfoJson: String = "{\"userinfo\":{\n" +
            "      \"id\": \"00000000-0000-0000-0000-000000000000\",\n" +
            "      \"account\": \"demo_account_1\",\n" +
            "      \"name\": \"测试用户11\",\n" +
            "      \"uuName\": \"示例医院甲\",\n" +
            "      \"mobile\": \"10000000000\",\n" +
            "      \"department\": \"\",\n" +
            "      \"email\": \"user@mail.example\",\n" +
            "      \"uuCode\": \"00100\"\n" +
            "    },\"username\":\"00000000-0000-0000-0000-000000000000\",\"_sessionId\":\"<SESSION_ID_2>\"}"
    /**
     * Dossier user JSON, used when AppConfig.isUseOnlineConfig() returns true.
     */
    private val dossierUserInfoJson_online: String = "{\"userinfo\":{\n" +
            "      \"id\": \"00000000-0000-0000-0000-000000000000\",\n" +
            "      \"account\": \"demo_account_2\",\n" +
            "      \"name\": \"测试2\",\n" +
            "      \"uuName\": \"示例医院乙\",\n" +
            "      \"mobile\": \"10000000000\",\n" +
            "      \"department\": \"\",\n" +
            "      \"email\": \"user@mail.example\",\n" +
            "      \"uuCode\": \"01039\"\n" +
            "    },\"username\":\"00000000-0000-0000-0000-000000000000\",\"_sessionId\":\"<SESSION_ID_3>\"}"

    // 评分量表列表
    private val mScoreFormList: List<ScoreFromBean> = ScoreListUtil.getFormList()

    // 当前选中的评分量表
    private var mCurScoreFormBean: ScoreFromBean? = null

    // 当前选中的评分量表的序号
    private var mScoreFormCurPosition = -1

    // ListPopupWindow
    private lateinit var mScoreListPopupWindow: ListPopupWindow
    private lateinit var tvStartScoreDetail: TextView
    private lateinit var tvClearFormCache: TextView
    private lateinit var tvToScore: TextView
    private lateinit var tvSelectForm: TextView
    private lateinit var tvToDossierTest: TextView
    private lateinit var tvToDossierEnter: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // initView must come after setContentView, because findView looks views up in the inflated
        // layout.
        initView()
        initData()
    }

    /**
     * Must run before initListener and initListPopupWindow, which read these lateinit fields.
     * Reading one earlier throws UninitializedPropertyAccessException.
     */
    private fun findView() {
        tvStartScoreDetail = findViewById(R.id.tv_start_score_detail)
        tvClearFormCache = findViewById(R.id.tv_clear_form_cache)
        tvToScore = findViewById(R.id.tv_to_score)
        tvSelectForm = findViewById(R.id.tv_select_form)
        tvToDossierTest = findViewById(R.id.tv_to_dossier_test)
        tvToDossierEnter = findViewById(R.id.tv_to_dossier_enter)
    }

    private fun initListener() {
        tvStartScoreDetail.setOnClickListener {
            // Passes this view's hash code to isFastCLick, and the click is dropped when that call
            // returns true.
            if (LimitClickUtil.isFastCLick(tvStartScoreDetail.hashCode())) return@setOnClickListener
            // 开始评分详情演示
            startScoreDetail()
        }
        // There is no throttle here, so each tap clears both caches and shows a toast.
        tvClearFormCache.setOnClickListener {
            // 清除所有评分量表缓存数据
            clearFormCache()
        }
        tvToScore.setOnClickListener {
            // 开始评分
            toScore()
        }
        tvSelectForm.setOnClickListener {
            if (LimitClickUtil.isFastCLick(tvSelectForm.hashCode())) return@setOnClickListener
            // 选择评分表单
            mScoreListPopupWindow.show()
        }

        // dossier 测试
        tvToDossierTest.setOnClickListener {
            if (LimitClickUtil.isFastCLick(tvToDossierTest.hashCode())) return@setOnClickListener
            DossierTestActivity.start(this)
        }

        tvToDossierEnter.setOnClickListener {
            // it is the clicked view, tvToDossierEnter itself, so the same hash code is passed as
            // in the field-based checks above.
            if (LimitClickUtil.isFastCLick(it.hashCode())) return@setOnClickListener
            val userInfoBean: STUserBean
            if (AppConfig.isUseOnlineConfig()) {
                userInfoBean = Gson().fromJson(dossierUserInfoJson_online, STUserBean::class.java)
            } else {
                userInfoBean = Gson().fromJson(dossierUserInfoJson, STUserBean::class.java)
            }
            DossierProjectSelectActivity.start(this@MainActivity, userInfoBean, true)
        }
    }

    /**
     * 初始化ListPopWindow
     */
    private fun initListPopupWindow() {
        // popwindow
        mScoreListPopupWindow =
            ListPopupWindowUtil.initializeListPopupMenu(this, mScoreFormList, tvSelectForm) {
                // position indexes mScoreFormList, the same list handed to the popup. For example,
                // tapping the third row gives position 2, stores index 2 and that bean, and shows
                // the bean's toString() on tvSelectForm.
                _, _, position, _ ->
                val scoreFormBean = mScoreFormList[position]
                mScoreFormCurPosition = position
                mCurScoreFormBean = scoreFormBean
                tvSelectForm.text = scoreFormBean.toString()
                // The popup field is read inside the lambda, but the lambda only runs on an item
                // click, after the assignment has finished.
                mScoreListPopupWindow.dismiss()
            }
    }

    private fun initView() {
        findView()
        initListener()
        initListPopupWindow()
    }

    private fun initData() {
        // decodeString falls back to entityId when the key is absent. Because defaultMMKV() is
        // nullable, a null instance leaves cacheEntityId null, and the elvis then keeps the
        // current value.
        val cacheEntityId = MMKV.defaultMMKV()?.decodeString("cache_entityId", entityId)
        entityId = cacheEntityId ?: entityId
        // A non-empty tmpEntityId overrides the cached value, so the detail demo opens that id
        // even after earlier scoring results.
        if (!TextUtils.isEmpty(tmpEntityId)) {
            entityId = tmpEntityId
        }
    }

    /**
     * 清除所有评分量表缓存数据
     */
    private fun clearFormCache() {
        // Both the scoring tool cache and the form collection cache are cleared, and the toast
        // appears after both calls return.
        FormCacheUtil.clearAllFormCache()
        CollectFormCacheUtil.clearAllFormCache()
        Toast.makeText(this@MainActivity, "清理完成", Toast.LENGTH_SHORT).show()
    }

    /**
     * 开始评分
     */
    private fun toScore() {
        // Without a form chosen from the popup there is nothing to score, so the user is asked to
        // pick one first.
        if (mCurScoreFormBean == null) {
            Toast.makeText(this@MainActivity, "请选择评分表单", Toast.LENGTH_SHORT).show()
            return
        }
        // A smart cast is unavailable because the field is a var. The !! depends on nothing
        // changing the field between the check and this line.
        startScoring(mCurScoreFormBean!!.formId)
    }

    /**
     * 开始评分
     * @param formId 表单id
     */
    private fun startScoring(formId: Int = FormIdConstant.FORM_ID_FAST_ED) {
        val patientData = STPatientData(patient_name = "评分工具测试", sex = "1",
            age = "80")
        // No earlier source data is passed, so the scoring screen receives null for it.
        val scoreSourceData: String? = null
        val userInfoBean = Gson().fromJson(userInfoJson, STUserBean::class.java)
        // Started for a result under SCORE_REQUEST_CODE, so the outcome arrives in
        // onActivityResult.
        ScoreToolActivity.startScoring(this, SCORE_REQUEST_CODE, userInfoBean, formId,
            false, scoreSourceData, patientData, true, 1)
    }

    /**
     * 开始评分详情示例
     */
    private fun startScoreDetail() {

        val userInfoBean = Gson().fromJson(userInfoJson, STUserBean::class.java)
        // Opens the detail screen for the current entityId, as set by initData or by the last
        // scoring result.
        ScoreToolActivity.startScoreDetail(this@MainActivity, SCORE_REQUEST_CODE,
            userInfoBean, 7901, entityId, 2)
    }

    /**
     * 评分结果回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, and entityId keeps its value.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                SCORE_REQUEST_CODE -> {
                    // The cast is to a non-null type, so it throws if data is null or the extra is
                    // missing.
                    val scoreResultRes = data?.getSerializableExtra("SCORE_RESULT_DATA") as ScoreResponseData

                    Log.d("score_tool", "scoreResultData entityId:${scoreResultRes.stData?.STEntityId}")

                    // 保存实体数据ID
                    entityId = scoreResultRes.stData?.STEntityId ?: entityId
                    val mmkv = MMKV.defaultMMKV()
                    // Written under the same key that initData reads, so a later launch can pick
                    // it up unless tmpEntityId overrides it.
                    mmkv?.encode("cache_entityId", entityId)
                }
            }
        }
    }

}
