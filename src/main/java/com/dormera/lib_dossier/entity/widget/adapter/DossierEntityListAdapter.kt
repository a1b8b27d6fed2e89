/*
 * Binds a list of DossierStrokeEntity rows into one of two row layouts chosen by itemType, with
 * load-more paging from LoadMoreModule. convert sends type 3 to convertFollowupTask and every
 * other type to convertEntity. Each of those fills name, sex and age itself, then hands off to the
 * set* helpers for labels, dates and status styling. Dates arrive as UTC strings and go through
 * FCDateTimeUtil.utc2Local_2 with a pattern chosen per field. The only adapter state is
 * isShowTvEditTimeTpis, read while binding the row at position 0, and taps on the delete text and
 * follow-visit button are registered as child clicks for the host to handle.
 */
package com.dormera.lib_dossier.entity.widget.adapter

import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntity
import com.dormera.lib_dossier.util.ArrayConstant
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierEntityUtil
import com.dormera.lib_dossier.util.DossierProjectUtil
import com.dormera.lib_dossier.widget.DossierEntityMainDiagLabelView
import com.dormera.lib_dossier.widget.DossierHorizontalLabelView
import com.dormera.lib_form_collect.util.FCDateTimeUtil
import com.dormera.lib_form_collect.util.FCStringUtil

class DossierEntityListAdapter : BaseMultiItemQuickAdapter<DossierStrokeEntity, BaseViewHolder>(), LoadMoreModule {

    /**
     * When true, the tv_edit_time_tpis hint shows above the first row only; it is read only inside
     * convertEntity, so a change affects rows bound afterwards.
     */
    var isShowTvEditTimeTpis: Boolean = true

    init {
        // 2: 档案条目, 3: 随访任务
        addItemType(2, R.layout.do_item_dossier_entity_list)

        addItemType(3, R.layout.do_item_followup_task_list)
        // Registering these ids makes the library report taps on the delete text and the
        // follow-visit button through its child-click listener, separately from the row click.
        addChildClickViewIds(R.id.tv_entity_delete)
        addChildClickViewIds(R.id.tv_follow_visit_button)
    }

    override fun convert(holder: BaseViewHolder, item: DossierStrokeEntity) {
        when (item.itemType) {
            2 -> {
                convertEntity(holder, item)
            }
            3 -> {
                convertFollowupTask(holder, item)
            }
            else -> {
                // Unknown item types fall back to the entity binding.
                convertEntity(holder, item)
            }
        }

    }

    private fun convertEntity(holder: BaseViewHolder, item: DossierStrokeEntity) {
        // The report icon shows only when REPORTED_STATUS_CSDC_CODE is exactly "1"; null or any
        // other value hides it (setGone with false means visible).
        if (item.REPORTED_STATUS_CSDC_CODE != null) {
            if (item.REPORTED_STATUS_CSDC_CODE == "1") {
                LogUtils.d("上报状态:" + item.NAME + "-----" + item.REPORTED_STATUS_CSDC_CODE)
                holder.setGone(R.id.iv_report, false)
            } else {
                holder.setGone(R.id.iv_report, true)
            }
        } else {
            holder.setGone(R.id.iv_report, true)
        }

        val doCheBox = holder.getView<CheckBox>(R.id.do_chebox)
        val tvEntityDelete = holder.getView<TextView>(R.id.tv_entity_delete)

        // holder.position is the row's adapter position, so with the flag true position 0 shows
        // the hint and position 1 hides it; both branches set visibility because row views are
        // recycled.
        if (holder.position == 0 && isShowTvEditTimeTpis) {
            holder.getView<TextView>(R.id.tv_edit_time_tpis).visibility = View.VISIBLE

        } else {
            holder.getView<TextView>(R.id.tv_edit_time_tpis).visibility = View.GONE
        }
        var transferPatientLabel = item.TRANSFER_PATIENT_LABEL

        // A non-empty TRANSFER_PATIENT_LABEL shows the tag icon, with "1" selecting the
        // referral-out image and "2" the referral-in image; null or empty hides the icon.
        if (!transferPatientLabel.isNullOrEmpty()) {
            holder.setGone(R.id.iv_tag, false)
            if (transferPatientLabel == "1") {
                holder.setImageResource(R.id.iv_tag, R.mipmap.dossier_referral_out)
            } else if (transferPatientLabel == "2") {
                holder.setImageResource(R.id.iv_tag, R.mipmap.dossier_referral_in)
            }
        } else {
            holder.setGone(R.id.iv_tag, true)
        }

        // REPORTTYPE 1 puts the row in selection mode: the delete text is hidden and the checkbox
        // mirrors item.SELECT.
        if (item.REPORTTYPE == 1) {
            tvEntityDelete.visibility = View.GONE
            doCheBox.visibility = View.VISIBLE
            doCheBox.isChecked = item.SELECT
        }

        holder.setText(R.id.tv_name, item.NAME)
        // Only SEX_CODE "2" maps to the female label; null, empty or any other code gets the male
        // label.
        if (item.SEX_CODE == "2") {
            holder.setText(R.id.tv_sex, "女")
        } else {
            holder.setText(R.id.tv_sex, "男")
        }

        // The unit suffix is appended only to a non-empty formatted age, so a formatted "45" is
        // shown as "45岁", while an empty result stays empty and hides tv_age below.
        var age = FCStringUtil.getFormatAge(item.AGE)
        if (!TextUtils.isEmpty(age)) {
            age = age + "岁"
        }
        holder.setText(R.id.tv_age, age)
        if (TextUtils.isEmpty(age)) {
            holder.setGone(R.id.tv_age, true)
        } else {
            holder.setGone(R.id.tv_age, false)
        }

        // 住院号/筛查号
        setInHospitalOrSceening(holder, item)

        holder.setText(R.id.tv_entity_number_number, item.CASE_ID)
        // CREATETIME is converted from UTC to local time and shown to the minute.
        val date_1 = FCDateTimeUtil.utc2Local_2(item.CREATETIME, "yyyy-MM-dd HH:mm")
        holder.setText(R.id.tv_create_time, date_1)

        setBaseLineDiagnosisName(holder, item)
        setBaseLineStatus(holder, item)
    }

    /**
     * 设置住院号/筛查号
     */
    private fun setInHospitalOrSceening(holder: BaseViewHolder, item: DossierStrokeEntity) {
        // The label and value in the hospital-number slot depend on the cached project id: "P15"
        // shows VISIT_ID, "P06" and "P16" show INQUIRY_START_TIME as a local date, and any other
        // id shows EPISODE_ID; an empty source value shows "暂无".
        when (DossierCacheUtil.getProjectId()) {
            "P15" -> {
                holder.setText(
                    R.id.tv_in_hospital_number_label,
                    context.resources.getString(R.string.do_screening_visit_id)
                )
                val visitId = item.VISIT_ID
                if (visitId.isNullOrEmpty()) {
                    holder.setText(R.id.tv_in_hospital_number, "暂无")
                } else {
                    holder.setText(R.id.tv_in_hospital_number, visitId)
                }
            }
            "P06" -> {
                holder.setText(
                    R.id.tv_in_hospital_number_label,
                    context.resources.getString(R.string.do_screening_number_colon)
                )
                val inquiryStartTime = item.INQUIRY_START_TIME
                // Starting from the placeholder means a missing start time still writes text,
                // replacing whatever a recycled row held.
                var date: String? = "暂无"
                if (!inquiryStartTime.isNullOrEmpty()) {
                    // The start time is reformatted as a local year-month-day date with Chinese
                    // unit characters.
                    date = FCDateTimeUtil.utc2Local_2(
                        item.INQUIRY_START_TIME,
                        "yyyy年MM月dd日"
                    )
                }
                holder.setText(R.id.tv_in_hospital_number, date)
            }
            "P16" -> {
                holder.setText(
                    R.id.tv_in_hospital_number_label,
                    context.resources.getString(R.string.do_screening_number_colon)
                )
                val inquiryStartTime = item.INQUIRY_START_TIME
                // Same handling as the "P06" branch.
                var date: String? = "暂无"
                if (!inquiryStartTime.isNullOrEmpty()) {
                    date = FCDateTimeUtil.utc2Local_2(
                        item.INQUIRY_START_TIME,
                        "yyyy年MM月dd日"
                    )
                }
                holder.setText(R.id.tv_in_hospital_number, date)
            }
            else -> {
                // The fallback for every other project id labels the slot as a hospital number.
                holder.setText(
                    R.id.tv_in_hospital_number_label,
                    context.resources.getString(R.string.do_in_hospital_number_colon)
                )
                val episodeId = item.EPISODE_ID
                if (episodeId.isNullOrEmpty()) {
                    holder.setText(R.id.tv_in_hospital_number, "暂无")
                } else {
                    holder.setText(R.id.tv_in_hospital_number, episodeId)
                }

            }
        }
    }

    private fun convertFollowupTask(holder: BaseViewHolder, item: DossierStrokeEntity) {
        holder.setText(R.id.tv_name, item.NAME)
        val doCheBox = holder.getView<CheckBox>(R.id.do_chebox)

        // Same selection-mode switch as the entity row; this layout has no delete text to hide.
        if (item.REPORTTYPE == 1) {
            doCheBox.visibility = View.VISIBLE
            doCheBox.isChecked = item.SELECT
        }

        if (item.SEX_CODE == "2") {
            holder.setText(R.id.tv_sex, "女")
        } else {
            holder.setText(R.id.tv_sex, "男")
        }

        var age = FCStringUtil.getFormatAge(item.AGE)
        if (!TextUtils.isEmpty(age)) {
            age = age + "岁"
        }
        holder.setText(R.id.tv_age, age)
        if (TextUtils.isEmpty(age)) {
            holder.setGone(R.id.tv_age, true)
        } else {
            holder.setGone(R.id.tv_age, false)
        }

        // Calling equals on a nullable String is null-safe, so a null code returns false and hides
        // the icon, the same as any value other than "1".
        if (item.REPORTED_STATUS_CSDC_CODE.equals("1", false)) {
            holder.getView<ImageView>(R.id.iv_report).visibility = View.VISIBLE
        } else {
            holder.getView<ImageView>(R.id.iv_report).visibility = View.GONE
        }

        // Each helper writes its own views, so the order of these four calls does not change the
        // result.
        setFollowUpOrValidity(holder, item)
        setFollowupButtonName(holder, item)
        setFollowupTaskStatus(holder, item)
        setFollowVisitName(holder, item)
    }

    /**
     * 随访/有效期
     */
    private fun setFollowUpOrValidity(holder: BaseViewHolder, item: DossierStrokeEntity) {
        // STATUS "0", "2", "3" or "4" shows the follow-up date; any other value, including null,
        // shows the validity range instead.
        when (item.STATUS) {
            "0", "2", "3", "4" -> {
                // 随访日期
                holder.setText(
                    R.id.tv_term_validity_time_label,
                    context.resources.getString(R.string.do_followup_time)
                )
                val followVisitTime = item.FOLLOW_VISIT_TIME
                // A missing follow-up time shows "/" so the field never keeps text from a recycled
                // row.
                if (!followVisitTime.isNullOrEmpty()) {
                    val date = FCDateTimeUtil.utc2Local_2(
                        item.FOLLOW_VISIT_TIME,
                        "yyyy.MM.dd"
                    )
                    holder.setText(R.id.tv_out_hospital_time, date)
                } else {
                    holder.setText(R.id.tv_out_hospital_time, "/")
                }
            }
            else -> {
                // 有效期
                holder.setText(
                    R.id.tv_term_validity_time_label,
                    context.resources.getString(R.string.do_term_validity_time_colon)
                )
                val validityStartDatetime = item.VALIDITY_START_DATETIME
                // The range needs both ends; if either is null or empty the row reads "无有效期",
                // otherwise it reads "yyyy.MM.dd - yyyy.MM.dd" in local time.
                if (!validityStartDatetime.isNullOrEmpty()
                    && !item.VALIDITY_END_DATETIME.isNullOrEmpty()
                ) {

                    val dateStart = FCDateTimeUtil.utc2Local_2(
                        item.VALIDITY_START_DATETIME,
                        "yyyy.MM.dd"
                    )
                    val dateEnd = FCDateTimeUtil.utc2Local_2(
                        item.VALIDITY_END_DATETIME,
                        "yyyy.MM.dd"
                    )
                    holder.setText(R.id.tv_out_hospital_time, dateStart + " - " + dateEnd)
                } else {
                    holder.setText(R.id.tv_out_hospital_time, "无有效期")
                }
            }
        }
    }

    /**
     * 设置按钮名称
     */
    private fun setFollowupButtonName(holder: BaseViewHolder, item: DossierStrokeEntity) {
        // The button text is looked up from STATUS together with IS_OVERTIME_CODE, and the same
        // view is registered as a child-click target in init.
        val entityStatusButtonLabel = DossierEntityUtil.getEntityStatusButtonLabel(
            context,
            item.STATUS,
            item.IS_OVERTIME_CODE
        )
        holder.setText(R.id.tv_follow_visit_button, entityStatusButtonLabel)
    }

    private fun setRiskLabel(holder: BaseViewHolder, item: DossierStrokeEntity) {
        val riskFactorCode = item.RISK_FACTOR_CODE
        var riskLabelView = holder.getView<DossierHorizontalLabelView>(R.id.risk_label_view)
        var dataList = ArrayConstant.getRiskFactorByCodeArray(riskFactorCode)
        if (dataList.isEmpty()) {
            riskLabelView.setDataList(ArrayList())
            riskLabelView.visibility = View.GONE
        } else {
            riskLabelView.visibility = View.VISIBLE
        }
        riskLabelView.setDataList(dataList)
    }


    /**
     * 设置随访名称
     */
    private fun setFollowVisitName(holder: BaseViewHolder, item: DossierStrokeEntity) {
        // FOLLOW_VISIT_NAME is mapped to display text by DossierEntityUtil before it reaches
        // tv_followup_label_second.
        val followVisitNameLabel =
            DossierEntityUtil.getFollowVisitNameLabel(item.FOLLOW_VISIT_NAME)
        val followVisitNameBgRes =
            DossierEntityUtil.getFollowVisitNameBgRes(item.FOLLOW_VISIT_NAME)
        holder.setText(R.id.tv_followup_label_second, followVisitNameLabel)
    }

    /**
     * 设置诊断名称
     */
    private fun setFollowupTaskDiagnosisName(holder: BaseViewHolder, item: DossierStrokeEntity) {
        val mainDiaglabel = ArrayConstant.getMainDiaglabel(item.DIAGNOSIS_CODE, false)
        holder.setText(R.id.tv_main_diag, mainDiaglabel)
        if (!TextUtils.isEmpty(mainDiaglabel)) {
            holder.setText(R.id.tv_main_diag, mainDiaglabel)
        } else {
            holder.setText(R.id.tv_main_diag, DossierProjectUtil.getCurProject().projectName)
        }
    }

    private fun setBaseLineDiagnosisName(holder: BaseViewHolder, item: DossierStrokeEntity) {
        val mainDiagLabelView =
            holder.getView<DossierEntityMainDiagLabelView>(R.id.main_diag_label_view)
        // The raw DIAGNOSIS_CODE is handed to DossierEntityMainDiagLabelView, which fills the
        // diagnosis label.
        mainDiagLabelView.setMainDiag(item.DIAGNOSIS_CODE)
    }

    /**
     * 设置档案列表状态
     */
    private fun setBaseLineStatus(holder: BaseViewHolder, item: DossierStrokeEntity) {
        val entityStatusRes = DossierEntityUtil.getEntityStatusRes(item.STATUS)
        // The pair holds the status text as first and a color resource id as second, resolved with
        // ContextCompat; the final false selects the entity-list variant, while
        // setFollowupTaskStatus passes true.
        val entityStatusLabel = DossierEntityUtil.getEntityStatusLabel(
            context, item.STATUS,
            item.IS_OVERTIME_CODE, false
        )
        holder.getView<ImageView>(R.id.iv_entity_state).setImageResource(entityStatusRes)
        holder.setText(R.id.tv_entity_state, entityStatusLabel.first.toString())
        holder.setTextColor(
            R.id.tv_entity_state,
            ContextCompat.getColor(context, entityStatusLabel.second)
        )
    }

    /**
     * 设置随访任务列表状态
     */
    private fun setFollowupTaskStatus(holder: BaseViewHolder, item: DossierStrokeEntity) {
        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        val entityStatusLabel = DossierEntityUtil.getEntityStatusLabel(
            context, item.STATUS,
            item.IS_OVERTIME_CODE, true
        )
        // An empty status text makes tv_status INVISIBLE rather than GONE, so the view keeps its
        // space and the row layout does not shift.
        if (TextUtils.isEmpty(entityStatusLabel.first)) {
            tvStatus.visibility = View.INVISIBLE
        } else {
            tvStatus.text = entityStatusLabel.first
            tvStatus.setTextColor(ContextCompat.getColor(context, entityStatusLabel.second))
            tvStatus.visibility = View.VISIBLE
        }
    }
}
