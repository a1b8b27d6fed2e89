/*
 * A LinearLayout card that shows one patient record. It inflates its layout and finds its child
 * views once in init, then renders a CaseInfo each time setCaseInfo is called. That call stores
 * the record and fills in the archive number. It then picks the hospital-number row by the cached
 * project id, sets the status icon and coloured text, builds the label list and toggles the report
 * icon. The fold button and setCaseInfo share mIsSingleLine, so the user's fold choice carries
 * over when a new record is bound.
 */
package com.dormera.lib_dossier.patient.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.entity.model.response.CaseInfo
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierEntityUtil
import com.dormera.lib_dossier.util.DossierProjectUtil
import com.dormera.lib_dossier.widget.EntityLabelsView
import com.dormera.lib_form_collect.util.FCDateTimeUtil

/**
 * 病人卡片
 */
class DossierEntityPatientCard2View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private lateinit var ivEntityState: ImageView
    private lateinit var ivEntityReportState: ImageView
    private lateinit var tvEntityState: TextView
    private lateinit var tvEntityNumberNumber: TextView
    private lateinit var tvInHospitalNumber: TextView
    private lateinit var tvInHospitalNumberLabel: TextView
    private lateinit var entityLabelsView: EntityLabelsView
    private lateinit var tvCopyEntityNumber: TextView
    private lateinit var iv_label_fold: ImageView

    /**
     * True means the labels are collapsed to a single line. The fold button flips it, and every
     * setCaseInfo applies it again.
     */
    private var mIsSingleLine = true

    /**
     * Kept so the copy listener reads Case_ID from the most recently bound record. It stays null
     * until setCaseInfo runs.
     */
    private var mCaseInfo: CaseInfo? = null

    init {
        // The layout must be attached to this view before findView, or the findViewById lookups
        // would find nothing.
        View.inflate(context, R.layout.do_view_entity_patient_card_2, this)
        findView()
        initView()
    }

    private fun findView() {
        ivEntityState = findViewById(R.id.iv_entity_state)
        ivEntityReportState = findViewById(R.id.iv_report)
        tvEntityState = findViewById(R.id.tv_entity_state)
        tvEntityNumberNumber = findViewById(R.id.tv_entity_number_number)
        tvInHospitalNumberLabel = findViewById(R.id.tv_in_hospital_number_label)
        tvInHospitalNumber = findViewById(R.id.tv_in_hospital_number)
        tvCopyEntityNumber = findViewById(R.id.tv_copy_entity_number)
        entityLabelsView = findViewById(R.id.entity_labels_view)
        iv_label_fold = findViewById(R.id.iv_label_fold)
    }

    private fun initView() {
        // Hidden until setCaseInfo makes it visible, so the copy action is not offered before any
        // record is bound.
        tvCopyEntityNumber.visibility = INVISIBLE
        iv_label_fold.setOnClickListener {
            // Flip the state first and then apply it. The icon points down while collapsed and up
            // while expanded.
            mIsSingleLine = !mIsSingleLine
            entityLabelsView.setSingle(mIsSingleLine)
            if (mIsSingleLine) {
                iv_label_fold.setImageResource(R.mipmap.do_small_icon_down_4)
            } else {
                iv_label_fold.setImageResource(R.mipmap.do_small_icon_up_4)
            }
        }
        tvCopyEntityNumber.setOnClickListener {
            // With a null Case_ID the click does nothing and shows no toast.
            mCaseInfo?.Case_ID?.let {
                ClipboardUtils.copyText(it)
                ToastUtils.showShort("已复制档案号")
            }
        }
    }

    fun setCaseInfo(caseInfo: CaseInfo) {
        mCaseInfo = caseInfo
        tvEntityNumberNumber.text = caseInfo.Case_ID
        tvCopyEntityNumber.visibility = VISIBLE
        setInHospitalOrSceening(caseInfo)
        setEntityStatus(caseInfo)
        val labels = getLabels(caseInfo)
        entityLabelsView.setLabels(labels)
        // Applied after setLabels so a freshly bound label list follows the current fold state.
        entityLabelsView.setSingle(mIsSingleLine)

        // Only the exact string "1" shows the report icon. Null or any other value hides it.
        if (mCaseInfo?.Reported_Status_CSDC_Code == "1") {
            ivEntityReportState.visibility = VISIBLE
        } else {
            ivEntityReportState.visibility = GONE
        }
    }

    // 设置住院号、就诊号或者筛查号
    private fun setInHospitalOrSceening(caseInfo: CaseInfo) {
        // The project id is read from the cache on every bind rather than stored. For P06 and P16
        // the row shows a screening date instead of an id.
        when (DossierCacheUtil.getProjectId()) {
            "P06", "P16" -> {
                tvInHospitalNumberLabel.text = context.resources.getString(R.string.do_screening_number_colon)
                // A null or empty start time leaves the field blank, not "暂无" as in the other
                // branches. Otherwise the UTC value is converted to local time with a Chinese
                // year-month-day pattern.
                val oneScreeningTime = if (caseInfo.Inquiry_Start_Time.isNullOrEmpty()) "" else FCDateTimeUtil.utc2Local_2(
                    caseInfo.Inquiry_Start_Time,
                    "yyyy年MM月dd日"
                )
                tvInHospitalNumber.text = oneScreeningTime
            }
            "P15" -> {
                tvInHospitalNumberLabel.text = "就诊号:"
                val visitId = caseInfo.Visit_ID
                if (visitId.isNullOrEmpty()) {
                    tvInHospitalNumber.text = "暂无"
                } else {
                    tvInHospitalNumber.text = visitId
                }
            }
            else -> {
                tvInHospitalNumberLabel.text = context.resources.getString(R.string.do_in_hospital_number_colon)
                val episodeId = caseInfo.Episode_ID
                if (episodeId.isNullOrEmpty()) {
                    tvInHospitalNumber.text = "暂无"
                } else {
                    tvInHospitalNumber.text = episodeId
                }
            }
        }
    }

    /**
     * Labels are collected in a fixed order: diagnoses, risk factors, metabolic-syndrome risk
     * factors and procedures. Each field is split on ";" and empty pieces are dropped, so "A;;B"
     * gives A and B. Duplicates across fields are kept.
     */
    private fun getLabels(caseInfo: CaseInfo): List<String> {
        val label = ArrayList<String>()
        if (!caseInfo.Diagnosis_Name.isNullOrEmpty()) {
            caseInfo.Diagnosis_Name?.split(";")?.forEach {
                if (!TextUtils.isEmpty(it)) {
                    if (it != "其他") { // 其他不显示
                        label.add(it)
                    }
                }
            }
        }
        if (!caseInfo.Risk_Factor_Name.isNullOrEmpty()) {
            caseInfo.Risk_Factor_Name?.split(";")?.forEach {
                if (!TextUtils.isEmpty(it)) {
                    label.add(it)
                }
            }
        }
        // Metabolic-syndrome risk factors are added only for project P06.
        if (DossierProjectUtil.getProjectById(DossierCacheUtil.getProjectId()).projectId == "P06") {
            if (!caseInfo.MS_Risk_Factor_Name.isNullOrEmpty()) {
                caseInfo.MS_Risk_Factor_Name?.split(";")?.forEach {
                    if (!TextUtils.isEmpty(it)) {
                        label.add(it)
                    }
                }
            }
        }
        // There is no up-front empty check here. An empty string splits to one empty piece, and
        // the isEmpty test drops it.
        caseInfo.Procedure_Name?.let { procedureName ->
            procedureName.split(";").forEach {
                if (!TextUtils.isEmpty(it)) {
                    label.add(it)
                }
            }
        }
        if (label.size == 0) { // 没有任何标签
            label.add("无")
        }
        return label
    }

    // 设置档案状态
    private fun setEntityStatus(caseInfo: CaseInfo) {
        // Both the icon and the label are derived from Status. pair.first is the label text, and
        // pair.second is a colour resource id resolved through ContextCompat.getColor.
        val res = DossierEntityUtil.getEntityStatusRes(caseInfo.Status)
        val pair = DossierEntityUtil.getEntityStatusLabel(context, caseInfo.Status, "", false)

        ivEntityState.setImageResource(res)
        tvEntityState.text = pair.first.toString()
        tvEntityState.setTextColor(ContextCompat.getColor(context, pair.second))
    }

}
