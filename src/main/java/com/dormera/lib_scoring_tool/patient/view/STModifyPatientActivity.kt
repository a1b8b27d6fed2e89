/*
 * Edits a patient record passed in through the intent, checks the form, and submits the changed
 * record through STPatientViewModel. A caller uses start() to put the serializable STPatientData
 * into the extras. initActivity then runs initView, which binds views, resets both selectors and
 * wires the clicks, followed by initData, which fills the form and observes modifyPatientLiveData.
 * On save, saveData validates the form, writes the values into the same patientData instance and
 * calls modifyPatient. A successful response sets RESULT_OK and finishes the activity. mSex and
 * mIdCardHaveOrNot hold the selector state and change only through setSex and setIdCardHaveOrNot,
 * which also repaint the matching views.
 */
package com.dormera.lib_scoring_tool.patient.view

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_scoring_tool.R
import com.dormera.lib_scoring_tool.base.BaseNoBindingActivity
import com.dormera.lib_scoring_tool.model.STPatientData
import com.dormera.lib_scoring_tool.model.getSexStr
import com.dormera.lib_scoring_tool.network.MicroStateObserver
import com.dormera.lib_scoring_tool.patient.viewmodel.STPatientViewModel
import com.dormera.lib_scoring_tool.util.DateTimePickerUtil
import com.dormera.lib_scoring_tool.util.InjectorUtils
import com.dormera.lib_scoring_tool.util.STPatientUtil
import com.dormera.lib_scoring_tool.util.TextOptionUtil
import com.dormera.lib_scoring_tool.util.TimeUtil
import com.dormera.lib_scoring_tool.util.Zhengze
import com.dormera.lib_scoring_tool.util.setStatusBar
import com.dormera.lib_scoring_tool.widget.STAutoCompleteTextView
import com.dormera.lib_scoring_tool.widget.ScoreToolbarView
import java.util.Calendar

/**
 * 修改患者信息
 *
 */
class STModifyPatientActivity : BaseNoBindingActivity() {

    companion object {
        /**
         * Key for the serialized patient extra; both start overloads write it and patientData
         * reads it back.
         */
        private const val EXTRA_PATIENT = "EXTRA_PATIENT"

        /**
         * The caller's onActivityResult gets RESULT_OK only after a successful save; leaving by
         * back or toolbar finishes without setResult, which Android reports as RESULT_CANCELED.
         */
        fun start(context: Activity, patient: STPatientData, requestCode: Int) {
            val starter = Intent(context, STModifyPatientActivity::class.java)
                .putExtra(EXTRA_PATIENT, patient)
            context.startActivityForResult(starter, requestCode)
        }

        fun start(fragment: Fragment, patient: STPatientData, requestCode: Int) {
            // A detached or not-added fragment cannot start an activity, so the call is dropped
            // and the caller gets no result.
            if (fragment.isDetached || !fragment.isAdded) {
                LogUtils.d("fragment.isDetached")
                return
            }
            // The activity supplies only the context; because the fragment starts the intent, the
            // result is delivered to the fragment with this requestCode.
            val starter = Intent(fragment.requireActivity(), STModifyPatientActivity::class.java)
                .putExtra(EXTRA_PATIENT, patient)
            fragment.startActivityForResult(starter, requestCode)
        }
    }


    /**
     * viewModels creates this lazily on first access and keeps it across configuration changes of
     * this activity.
     */
    private val mViewModel: STPatientViewModel
            by viewModels { InjectorUtils.provideSTPatientViewModelFactory() }

    /**
     * -1 means nothing chosen, 0 means no ID card and 1 means has ID card; saveData will not
     * submit while this is negative.
     */
    private var mIdCardHaveOrNot: Int = -1
    /**
     * Holds the display label "男" or "女", or empty when neither is chosen; saveData converts it
     * with sexLabel2Value.
     */
    private var mSex: String = ""// 性别

    /**
     * Read on first use in initData; the cast throws if the extra is missing. saveData edits and
     * submits this same instance.
     */
    private val patientData by lazy {
        intent.getSerializableExtra(EXTRA_PATIENT) as STPatientData
    }

    private lateinit var toolbarView: ScoreToolbarView
    private lateinit var autoEtMarriage: STAutoCompleteTextView
    private lateinit var autoEtJob: STAutoCompleteTextView
    private lateinit var autoEtEducation: STAutoCompleteTextView
    private lateinit var autoEtSource: STAutoCompleteTextView
    private lateinit var tvSexMan: TextView
    private lateinit var tvSexWoman: TextView
    private lateinit var tvIdCardHave: TextView
    private lateinit var tvIdCardNotHave: TextView
    private lateinit var tvBirthDate: TextView
    private lateinit var tvSave: TextView
    private lateinit var etName: EditText
    private lateinit var etAge: EditText
    private lateinit var etIdCardNum: EditText
    private lateinit var tvIdCardNumLabel: TextView
    private lateinit var tvIdCardNumAsterisk: TextView


    override fun layoutId(): Int {
        return R.layout.st_activity_modify_patient
    }

    /**
     * initView must run first, because initData calls setSex and setIdCardHaveOrNot, which touch
     * the views bound in findView.
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        initView()
        initData()
    }

    private fun initToolbar() {
        setStatusBar(this, false, R.color.st_color_ed, true)
        toolbarView.setOnBack {
            finish()
        }
        toolbarView.setToolbarBgColor(ContextCompat.getColor(this, R.color.st_color_ed))
        toolbarView.setTitle("修改患者信息")
    }

    /**
     * Every lateinit view is assigned here; touching any of them before this call throws
     * UninitializedPropertyAccessException.
     */
    private fun findView() {
        toolbarView = findViewById(R.id.toolbar_view)
        autoEtMarriage = findViewById(R.id.auto_et_marriage)
        autoEtJob = findViewById(R.id.auto_et_job)
        autoEtEducation = findViewById(R.id.auto_et_education)
        autoEtSource = findViewById(R.id.auto_et_source)
        tvSexMan = findViewById(R.id.tv_sex_man)
        tvSexWoman = findViewById(R.id.tv_sex_woman)
        tvIdCardHave = findViewById(R.id.tv_id_card_have)
        tvIdCardNotHave = findViewById(R.id.tv_id_card_not_have)
        tvBirthDate = findViewById(R.id.tv_birth_date)
        tvSave = findViewById(R.id.tv_save)
        etName = findViewById(R.id.et_name)
        etAge = findViewById(R.id.et_age)
        etIdCardNum = findViewById(R.id.et_id_card_num)
        tvIdCardNumLabel = findViewById(R.id.tv_id_card_num_label)
        tvIdCardNumAsterisk = findViewById(R.id.tv_id_card_num_asterisk)
    }

    private fun initView() {
        findView()

        //初始化标题栏
        initToolbar()
        //设置身份证信息
        setIdCardNumVisibility(View.GONE)

        //设置性别
        setSex("")

        // Starts from the neutral state; initData then picks 0 or 1 from the patient's id_number.
        setIdCardHaveOrNot(-1)

        // The option lists are set here, before initData calls setResultCode on the same fields.
        autoEtMarriage.setOptionList(TextOptionUtil.getSTMarriageOptions())
        autoEtJob.setOptionList(TextOptionUtil.getSTOccupOptions())
        autoEtEducation.setOptionList(TextOptionUtil.getSTEducationOptions())
        autoEtSource.setOptionList(TextOptionUtil.getSTCaseSourceOptions())


        // Hiding the soft keyboard first keeps it from staying open over the selectors and the
        // date picker.
        tvSexMan.setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            setSex("男")
        }
        tvSexWoman.setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            setSex("女")
        }
        tvIdCardHave.setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            setIdCardHaveOrNot(1)
        }
        tvIdCardNotHave.setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            setIdCardHaveOrNot(0)
        }
        tvBirthDate.setOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            showBirthDateDateDialog()
        }

        tvSave.setOnClickListener {
            saveData()
        }

        // These run after setOnClickListener, which makes a view clickable again, so the ID-card
        // choice stays as initData sets it.
        tvIdCardHave.isClickable = false
        tvIdCardNotHave.isClickable = false
        // The ID number is shown for reading only; together with the lines above, this screen
        // never changes the ID-card data.
        etIdCardNum.isEnabled = false
    }

    private fun initData() {
        etName.setText(patientData.patient_name)

        // setSex highlights only "男" or "女"; any other string leaves both buttons unselected and
        // mSex set to that string.
        val sex = patientData.getSexStr()
        setSex(sex)

        // A null or empty id_number selects state 0, which hides the number row and clears its
        // text.
        if(TextUtils.isEmpty(patientData.id_number)) {
            //没有身份证
            setIdCardHaveOrNot(0)
        }else {
            //有身份证
            setIdCardHaveOrNot(1)
            // The text is set after setIdCardHaveOrNot(1), because setIdCardNumVisibility clears
            // the field whenever it is hidden.
            etIdCardNum.setText(patientData.id_number)
        }

        // Converts the stored format to the display format, e.g. "2000-05-01" becomes
        // "2000年05月01日"; saveData converts back.
        val birthDate = TimeUtil.string2String(patientData.birth_date, "yyyy-MM-dd", "yyyy年MM月dd日")
        tvBirthDate.text = birthDate
        etAge.setText(patientData.age)

        autoEtMarriage.setResultCode(patientData.STMarriage)
        autoEtJob.setResultCode(patientData.STOccup)
        autoEtEducation.setResultCode(patientData.STEducation)
        autoEtSource.setResultCode(patientData.STCaseSource)

        // The observer is bound to this activity's lifecycle. onStart shows the loading dialog,
        // onDataChange closes the screen with RESULT_OK, and onError only dismisses the loading so
        // the form stays open for another try.
        mViewModel.modifyPatientLiveData.observe(this, object: MicroStateObserver<String>(){

            override fun onStart() {
                showLoading("保存中...")
            }

            override fun onDataChange(data: String?) {
                dismissLoading()
                setResult(RESULT_OK)
                this@STModifyPatientActivity.finish()
            }

            override fun onError(e: Throwable) {
                dismissLoading()
            }
        })
    }

    /**
     * Checks run in this order: name, sex, ID-card choice and number, then the four option fields.
     * The first failure shows a toast and returns without calling modifyPatient.
     */
    private fun saveData() {
        val patientName = etName.text.toString()
        // A label with no mapped value becomes "" and is then rejected by the sex check.
        val sex = STPatientUtil.sexLabel2Value(this.mSex) ?: ""
        // Reverses the display format from initData, e.g. "2000年05月01日" becomes "2000-05-01".
        val birthDate = TimeUtil.string2String(tvBirthDate.text.toString(), "yyyy年MM月dd日", "yyyy-MM-dd")
        val age = etAge.text.toString()
        val marriage = autoEtMarriage.getResultCode()
        val job = autoEtJob.getResultCode()
        val education = autoEtEducation.getResultCode()
        val source = autoEtSource.getResultCode()

        if (TextUtils.isEmpty(patientName)) {
            ToastUtils.showShort("姓名不能为空")
            return
        }
        if (TextUtils.isEmpty(sex)) {
            ToastUtils.showShort("性别不能为空")
            return
        }

        // This catches state -1, which holds only until initData sets 0 or 1.
        if(mIdCardHaveOrNot < 0){
            ToastUtils.showShort("请选择有无身份证")
            return
        }

        // The number is checked only in state 1; in state 0 the field was cleared when it was
        // hidden.
        if(mIdCardHaveOrNot == 1){
            //选择有, 验证身份证号
            val idCardNum = etIdCardNum.text.toString()
            if (TextUtils.isEmpty(idCardNum)) {
                ToastUtils.showShort("身份证号不能为空")
                return
            } else if (!Zhengze.IDCardValidate(idCardNum)) {
                ToastUtils.showShort("请输入有效身份证号码")
                return
            }
        }

        //基本信息检查完毕，写入数据
        patientData.patient_name = patientName
        // These four fields are written before the option checks, so a later option failure leaves
        // them changed on patientData without submitting.
        patientData.sex = sex
        patientData.birth_date = birthDate
        patientData.age = age
        // A negative first element is treated as text not picked from the list; second holds the
        // code that is stored.
        val first = marriage.first
        if(first <0){
            ToastUtils.showShort("请从列表中选择婚姻状况")
            return
        }
        patientData.STMarriage = marriage.second

        val job2 = job.first
        if(job2 <0){
            ToastUtils.showShort("请从列表中选择职业")
            return
        }
        patientData.STOccup = job.second

        val education2 = education.first
        if(education2 <0){
            ToastUtils.showShort("请从列表中选择文化程度")
            return
        }
        patientData.STEducation = education.second

        val source2 = source.first
        if(source2 <0){
            ToastUtils.showShort("请从列表中选择来源")
            return
        }
        patientData.STCaseSource = source.second

        // The outcome arrives through the observer registered in initData.
        mViewModel.modifyPatient(patientData)
    }

    private fun showBirthDateDateDialog() {
        DateTimePickerUtil.showDatePicker(this, null, 1, 1, object : DateTimePickerUtil.OnDateTimePickedListener {
            override fun onPicked(format: String, value: String, year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int) {
                // year is the picked year, and value is the picked date already in the display
                // format, which is parsed again for the birthday check.
                val age = getAgeByYear(year, value, "yyyy年MM月dd日")
                // A negative age means a date not in the past or an error while computing; the
                // previous date and age are kept.
                if(age < 0){
                    ToastUtils.showShort("请选择正确的日期")
                    return
                }
                tvBirthDate.text = value
                etAge.setText(age.toString())
            }
        })
    }

    //根据出身的年份，获取年龄，小于0则表示日期错误
    private fun getAgeByYear(year: Int, birthDate: String, format: String, ):Int{
        // Year difference, less one when isBirthdayAhead is true. For example, a birth year 30
        // years before the current one gives 30, or 29 if this year's birthday is still to come.
        try {
            val calendar = Calendar.getInstance()
            //当前年份
            val currentYear = calendar.get(Calendar.YEAR)
            val millis = TimeUtils.string2Millis(birthDate, format)

            val time = System.currentTimeMillis()
            // A birth moment equal to or later than now counts as an invalid date.
            if(time <= millis){
                return -1
            }
            // The years are subtracted, less one when this year's birthday has not come round yet.
            if (TimeUtil.isBirthdayAhead(millis)) {
                return currentYear - year - 1
            }
            return currentYear - year
        }catch (e:Exception) {
            return -1
        }
    }

    /**
     * Stores the label and repaints both buttons: the chosen one gets white text on the checked
     * background, and all others get black text on the unchecked background.
     */
    private fun setSex(sexValue: String){
        this.mSex = sexValue
        if (sexValue == "男") {
            tvSexMan.setTextColor(ContextCompat.getColor(this, R.color.st_white))
            tvSexMan.setBackgroundResource(R.drawable.st_bg_text_checked)
            tvSexWoman.setTextColor(ContextCompat.getColor(this, R.color.st_text_black))
            tvSexWoman.setBackgroundResource(R.drawable.st_bg_text_un_checked)
        } else if (sexValue == "女") {
            tvSexMan.setTextColor(ContextCompat.getColor(this, R.color.st_text_black))
            tvSexMan.setBackgroundResource(R.drawable.st_bg_text_un_checked)
            tvSexWoman.setTextColor(ContextCompat.getColor(this, R.color.st_white))
            tvSexWoman.setBackgroundResource(R.drawable.st_bg_text_checked)
        } else {
            tvSexMan.setTextColor(ContextCompat.getColor(this, R.color.st_text_black))
            tvSexMan.setBackgroundResource(R.drawable.st_bg_text_un_checked)
            tvSexWoman.setTextColor(ContextCompat.getColor(this, R.color.st_text_black))
            tvSexWoman.setBackgroundResource(R.drawable.st_bg_text_un_checked)
        }
    }

    /**
     * Stores the state and repaints the two ID-card buttons in the same way as setSex; only state
     * 1 shows the number row.
     */
    private fun setIdCardHaveOrNot(state: Int){
        this.mIdCardHaveOrNot = state
        when (state) {
            0 -> {
                //没有身份证
                tvIdCardNotHave.setTextColor(ContextCompat.getColor(this, R.color.st_white))
                tvIdCardNotHave.setBackgroundResource(R.drawable.st_bg_text_checked)
                tvIdCardHave.setTextColor(ContextCompat.getColor(this, R.color.st_text_black))
                tvIdCardHave.setBackgroundResource(R.drawable.st_bg_text_un_checked)

                //设置身份证号是否显示
                setIdCardNumVisibility(View.GONE)
            }
            1 -> {
                //有身份证
                tvIdCardNotHave.setTextColor(ContextCompat.getColor(this, R.color.st_text_black))
                tvIdCardNotHave.setBackgroundResource(R.drawable.st_bg_text_un_checked)
                tvIdCardHave.setTextColor(ContextCompat.getColor(this, R.color.st_white))
                tvIdCardHave.setBackgroundResource(R.drawable.st_bg_text_checked)

                //设置身份证号是否显示
                setIdCardNumVisibility(View.VISIBLE)
            }
            else -> {
                //都没选
                tvIdCardNotHave.setTextColor(ContextCompat.getColor(this, R.color.st_text_black))
                tvIdCardNotHave.setBackgroundResource(R.drawable.st_bg_text_un_checked)
                tvIdCardHave.setTextColor(ContextCompat.getColor(this, R.color.st_text_black))
                tvIdCardHave.setBackgroundResource(R.drawable.st_bg_text_un_checked)
                //设置身份证号是否显示
                setIdCardNumVisibility(View.GONE)
            }
        }
    }

    /**
     * The label, the field and its asterisk are shown or hidden together.
     */
    private fun setIdCardNumVisibility(visibility: Int) {
        tvIdCardNumLabel.visibility = visibility
        etIdCardNum.visibility = visibility
        tvIdCardNumAsterisk.visibility = visibility
        // Clearing on hide means switching to 0 or -1 discards any typed number, and it also makes
        // the call order in initData matter.
        if (visibility != View.VISIBLE) {//隐藏时清空身份证号
            etIdCardNum.setText("")
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Portrait and landscape trigger the same call; other orientation values do nothing beyond
        // the super call.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //转化为竖屏了
            review()
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //转化为横屏了
            review()
        }
    }

}
