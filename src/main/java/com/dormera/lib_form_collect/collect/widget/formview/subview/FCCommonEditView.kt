/*
 * Shows one editable form item as a title, an input box with an optional unit label, and an error
 * line, with confirm and cancel actions. setFormItemBean sets up the input once from the bean's
 * control type: keyboard type, decimal filter, unit label, and live range and pattern checks. It
 * then fills the box from the bean. Every text change re-runs those checks and records the outcome
 * in the shared isError flag through showError and hideError. Confirm writes the text back to the
 * bean only while that flag is clear. A scan result arriving over EventBus replaces the text.
 */
package com.dormera.lib_form_collect.collect.widget.formview.subview

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.google.zxing.integration.android.IntentIntegrator
import com.dormera.lib_form_collect.R
import com.dormera.lib_form_collect.collect.widget.DecimalNumberInputFilter
import com.dormera.lib_form_collect.event.DossierScanResultEvent
import com.dormera.lib_form_collect.scan.CustomCaptureActivity
import com.dormera.lib_scoring_tool.core.model.DataValueWithUnit
import com.dormera.lib_scoring_tool.model.FormItemBean
import com.dormera.lib_scoring_tool.util.Zhengze

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 通用编辑项 - Edit TextView
 */
class FCCommonEditView(context: Context, attrs: AttributeSet? = null): BaseFormSubView(context, attrs) {
    /**
     * Guards initEditTextViewByFormItem so set-up runs once per view. A later bean keeps the first
     * bean's input type, filter and watchers, and no second TextWatcher is stacked on the box.
     */
    private var isInit: Boolean = false
    /**
     * Single error state shared by the text watcher, the confirm click, showError and hideError.
     * Confirm refuses to save while it is true.
     */
    private var isError: Boolean = false
    private lateinit var etContent: EditText
    private lateinit var tvTitle: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvError: TextView
    private lateinit var llUnit: LinearLayout
    private lateinit var tvUnit: TextView
    private lateinit var ivUnitSign: ImageView
    private lateinit var btnScan: ImageView
    private var query : Boolean = false

    init {
        inflate(context, R.layout.fc_view_common_edit, this)
        initView()
        // Registered until the view leaves the window, so only the open dialog receives the
        // scan result posted as a DossierScanResultEvent.
        EventBus.getDefault().register(this)
    }

    private fun initView() {
        tvTitle = findViewById(R.id.tv_title)
        etContent = findViewById(R.id.et_content)
        tvConfirm = findViewById(R.id.tv_confirm)
        tvCancel = findViewById(R.id.tv_cancel)
        tvError = findViewById(R.id.tv_error)
        llUnit = findViewById(R.id.ll_unit)
        tvUnit = findViewById(R.id.tv_unit)
        ivUnitSign = findViewById(R.id.iv_unit_sign)
        btnScan = findViewById(R.id.btn_scan)
        llUnit.visibility = View.GONE
        ivUnitSign.visibility = View.GONE
        hideError()

        tvConfirm.setOnClickListener {
            val curValue = etContent.getText().toString()
            // The validator runs here too because a value can be confirmed without any typing
            // having triggered the watcher. An example is a loaded value that setText checked only
            // against the range.
            if(!validateValue(curValue)) {
                val error = mFormItemBean?.designAttr?.validator?.errorExplain ?: "格式错误!"
                showError(error)
            }
            // A value the validator or the range check refused is not saved.
            if (isError) return@setOnClickListener
            mFormItemBean?.let { mFormItemBean ->
                setItemData()
                mOnItemDataChanged?.invoke(mFormItemBean)
                mOnComplete?.invoke()
            }
        }
        // Cancel closes without touching the bean, so typed text is discarded.
        tvCancel.setOnClickListener{
            mOnComplete?.invoke()
        }
        btnScan.setOnClickListener {
            // The scan is launched from whatever activity is on top, with a 30000 ms timeout and
            // the custom capture screen. The result does not come back through this listener.
            val integrator = IntentIntegrator(ActivityUtils.getTopActivity())
            integrator.setTimeout(30000L)
            integrator.setCaptureActivity(CustomCaptureActivity::class.java)
            integrator.initiateScan()
        }
    }

    /**
     * MAIN thread mode is needed because the handler writes to the EditText.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEntityDeletedEvent(event: DossierScanResultEvent) {
        val result: String? = event.result
        // Null or empty scan results are ignored, leaving the current text as it is. Otherwise the
        // cursor is moved to the end of the scanned text.
        if (!TextUtils.isEmpty(result)) {
            etContent.setText(result)
            etContent.setSelection(result!!.length)
        }
    }

    override fun setFormItemBean(bean: FormItemBean) {
        super.setFormItemBean(bean)
        // Set-up reads mFormItemBean rather than bean, so it must follow the super call. It
        // already fills the box once through initDefaultData, and setViewData below then
        // overwrites that text.
        initEditTextViewByFormItem()
        tvTitle.setText(bean.designData?.nameZh)
        setViewData(bean)

        // The check is case-sensitive, so a title holding only lowercase "id" gets no scan button.
        if (tvTitle.text.contains("ID")) {
            btnScan.visibility = View.VISIBLE
        } else {
            btnScan.visibility = View.GONE
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with the register call in init, so a detached view no longer receives scan
        // results.
        EventBus.getDefault().unregister(this)
    }

    private fun setViewData(bean: FormItemBean) {
        // Unit-style items are "input-number-unit", or "input-text" with a non-empty suffix. They
        // show the magnitude from dataWithUnit; every other type shows data.
        if(mFormItemBean?.designData?.selectedControlType == "input-number-unit" ||
                (mFormItemBean?.designData?.selectedControlType == "input-text"
                        && !mFormItemBean?.designAttr?.suffix.isNullOrEmpty())) {
            //Unit Input
            etContent.setText(bean.dataWithUnit?.magnitude)
        } else {
            etContent.setText(bean.data)
        }
    }

    private fun setItemData() {
        if (mFormItemBean?.designData?.selectedControlType == "input-number-unit" ||
            (mFormItemBean?.designData?.selectedControlType == "input-text"
                    && !mFormItemBean?.designAttr?.suffix.isNullOrEmpty())
        ) {
            val currentValue = etContent.getText().toString();
            val unit = tvUnit.getText().toString();
            // For unit items, the bean gets the typed text through setData and also a
            // DataValueWithUnit. That object pairs the same text with the unit label currently
            // shown in tvUnit.
            mFormItemBean?.setData(currentValue, currentValue);
            val dataWithUnit = DataValueWithUnit()
            dataWithUnit.magnitude = currentValue;
            dataWithUnit.units = unit;
            mFormItemBean?.setDataWithUnit(dataWithUnit);
        } else {
            val currentValue = etContent.getText().toString();
            mFormItemBean?.setData(currentValue);
        }
    }

    private fun initEditTextViewByFormItem() {
        if (isInit) { return }
        isInit = true

        // If no bean is set, isInit is still true, so set-up never runs for this view afterwards.
        mFormItemBean?.let { mFormItemBean ->
            when(mFormItemBean.designData?.selectedControlType) {
                "input-number" -> {
                    etContent.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED)
                    setRangeWatcher()
                }
                "input-number-unit" -> {
                    llUnit.visibility = View.VISIBLE
                    // A precision that is missing or not an integer gives 0. For example, "2"
                    // allows signed decimals with at most what DecimalNumberInputFilter permits
                    // for 2, while "abc" gives a signed-integer keyboard.
                    val reserveDecimal = mFormItemBean.designAttr?.checkedNumberAccuracy?.toIntOrNull() ?: 0
                    if (reserveDecimal > 0) {
                        etContent.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        setDecimalNumberFilter(etContent, reserveDecimal)
                    } else {
                        etContent.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED)
                    }
                    setRangeWatcher()
                }
                "input-textarea" -> {
                    // A disabled textarea loses focus, cursor and key listener and gets no range
                    // watcher. Enabled textareas are range-checked like numbers.
                    if (mFormItemBean.designData?.disabled == true) {
                        etContent.setFocusable(false)
                        etContent.setFocusableInTouchMode(false)
                        etContent.setCursorVisible(false)
                        etContent.setKeyListener(null)
                    } else {
                        setRangeWatcher()
                    }
                    etContent.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                }
                "input-text" -> {
                    if (!mFormItemBean.designAttr?.suffix.isNullOrEmpty()) {
                        //与单位输入框逻辑一致
                        llUnit.visibility = View.VISIBLE
                        val reserveDecimal = mFormItemBean.designAttr?.checkedNumberAccuracy?.toIntOrNull() ?: 0
                        if (reserveDecimal > 0) {
                            etContent.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                            setDecimalNumberFilter(etContent, reserveDecimal)
                        } else {
                            etContent.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED)
                        }
                        setRangeWatcher()
                    } else {
                        //常规输入框逻辑
                        val name = mFormItemBean.designData?.nameZh ?: ""
                        etContent.setInputType(InputType.TYPE_CLASS_TEXT)
                        setRangeWatcher()

                        // The first matching name wins. setRawInputType only switches the soft
                        // keyboard to numeric and keeps the text key listener from
                        // TYPE_CLASS_TEXT, so letters typed by other means are still accepted.
                        if (name.contains("身份证号")) {
                            etContent.setRawInputType(InputType.TYPE_CLASS_NUMBER)
                        } else if (name.contains("手机")) {
                            etContent.setRawInputType(InputType.TYPE_CLASS_NUMBER)
                        } else if (name.contains("电话")) {
                            etContent.setRawInputType(InputType.TYPE_CLASS_NUMBER)
                        } else if (name.contains("住院号")) {
                            etContent.setRawInputType(InputType.TYPE_CLASS_NUMBER)
                        } else {
                            etContent.setRawInputType(InputType.TYPE_CLASS_TEXT)
                        }
                    }
                }
                else -> {
                    etContent.setInputType(InputType.TYPE_CLASS_TEXT)
                }
            }

            initDefaultData()
        }
    }

    private fun setDecimalNumberFilter(editText: EditText, decimalCount: Int) {
        val inputFilter = DecimalNumberInputFilter(decimalCount)
        // Assigning the array replaces every filter already on the EditText, including any
        // declared in the layout.
        editText.filters = arrayOf(inputFilter)
    }

    /**
     * Called from inside the set-up, after the watcher is attached. The setText calls here
     * therefore already run the range and pattern checks, so stored data can show an error as soon
     * as it loads.
     */
    private fun initDefaultData() {
        if (mFormItemBean == null) return
        when (mFormItemBean?.designData?.selectedControlType){
            "input-number-unit" -> {
                // For "input-number-unit" the unit label comes from checkedUnit. For suffixed
                // "input-text" it is the suffix. Other types show dataLabel rather than data.
                tvUnit.setText(mFormItemBean?.designAttr?.checkedUnit?.unit)
                etContent.setText(mFormItemBean?.dataWithUnit?.magnitude)
            }
            else -> {
                if (mFormItemBean?.designData?.selectedControlType == "input-text"
                    && !mFormItemBean?.designAttr?.suffix.isNullOrEmpty()) {
                    tvUnit.setText(mFormItemBean?.designAttr?.suffix)
                    etContent.setText(mFormItemBean?.dataWithUnit?.magnitude)
                } else {
                    etContent.setText(mFormItemBean?.dataLabel)
                }
            }
        }
    }

    private fun setRangeWatcher() {
        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Clearing the box always clears any error, so an empty value can be confirmed.
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    hideError()
                } else {
                    // Pattern errors are cleared first. A range error is kept until the range
                    // check below decides again, so it cannot vanish without that check running.
                    if(!tvError.text.toString().contains("超出范围")) {
                        hideError()
                    }

                    // Number-with-unit items take their bounds from the chosen unit. All other
                    // items use the range on designAttr.
                    val range = if (mFormItemBean?.designData?.selectedControlType == "input-number-unit") {
                        mFormItemBean?.designAttr?.checkedUnit?.range
                    } else {
                        mFormItemBean?.designAttr?.range
                    }
                    range?.run {
                        try {
                            val text = etContent.getText().toString()
                            val value = text.toDouble()
                            val minValue = this.minValue?.toDoubleOrNull()
                            val maxValue = this.maxValue?.toDoubleOrNull()

                            // Bounds that are missing or non-numeric are skipped. With min "0" and
                            // max "100", the value 150 fails the max test and shows the item name
                            // followed by 的值超出范围!, while 100 itself passes.
                            if (minValue != null && value < minValue) {
                                showError((mFormItemBean?.designData?.nameZh ?: "") + "的值超出范围!")
                            } else if (maxValue != null && value > maxValue) {
                                showError((mFormItemBean?.designData?.nameZh ?: "") + "的值超出范围!")
                            } else {
                                hideError()
                            }
                        } catch (e: Exception) {
                            LogUtils.e("check range error:" + e.message)
                            showError("数据格式异常")
                        }
                    }

                    val curValue = etContent.getText().toString()
                    // Runs after the range check and may replace its message. The flag stays set
                    // either way, but only the last message is shown.
                    if(!validateValue(curValue)) {
                        val error = mFormItemBean?.designAttr?.validator?.errorExplain ?: "格式错误!"
                        showError(error)
                    }
                }
            }
        })
    }

    private fun showError(msg: String) {
        isError = true
        tvError.setText(msg)
        tvError.visibility = View.VISIBLE
    }

    private fun hideError() {
        isError = false
        tvError.setText("")
        // INVISIBLE rather than GONE keeps the error line's space in the layout.
        tvError.visibility = View.INVISIBLE
    }

    fun requestETFocus() {
        val designData = mFormItemBean?.designData
        // Disabled items are left unfocused. Otherwise the box is made focusable again, focused,
        // and the cursor placed after the last character.
        if (designData != null && designData.disabled) {
            //无此操作
        } else {
            etContent.setFocusable(true)
            etContent.setFocusableInTouchMode(true)
            etContent.requestFocus()
            etContent.setSelection(etContent.getText().length)
        }
    }

    private fun validateValue(value: String): Boolean {
        // Empty input passes every check, matching the watcher's rule that an empty box has no
        // error.
        if (TextUtils.isEmpty(value)) return true
        if (mFormItemBean?.designAttr?.validator != null) {
            val pattern = mFormItemBean?.designAttr?.validator?.value
            pattern?.let {
                // A null or empty pattern is skipped. RegexUtils.isMatch needs the whole value to
                // match, so "\\d+" rejects "12a".
                if (it.isNotEmpty() && !RegexUtils.isMatch(it, value)) {
                    return false
                }
            }
        }
        // After the designer's pattern passes, the value must also pass customValidateValue.
        if (!customValidateValue(value)) {
            return false
        }
        return true
    }

    private fun customValidateValue(value: String): Boolean {
        if(!idCardNumberValidateValue(value)) {
            return false
        }
        return true
    }

    private fun idCardNumberValidateValue(value: String): Boolean {
        // 获取表单设计数据并检查标识符是否为 "id_number"
        val designData = mFormItemBean?.designData ?: return true

        // 如果是 "id_number"，则进行身份证号码验证
        if (designData.identifier == "id_number") {
            // Only items whose identifier is "id_number" are checked with Zhengze.IDCardValidate.
            // Items without designData, and all other identifiers, pass.
            return Zhengze.IDCardValidate(value)
        }

        // 检查标识符是否为 "id_number"
        val isIdNumber = designData.identifier == "id_number"
        if (isIdNumber) {
            // 验证身份证号码
            return Zhengze.IDCardValidate(value)
        }

        // 默认返回 true
        return true
    }

}
