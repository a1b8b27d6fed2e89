/*
 * Binds follow-up task rows for BedsideEntity items. convert fills in the name, sex and age, then
 * calls helpers in turn for the top-right time line, the action button text, the status label and
 * the follow-up visit title. Status codes drive the date line. Through DossierEntityUtil, together
 * with the overtime code, they also drive the button and status texts. The button is registered as
 * a child click view, so its taps reach the adapter's child-click listener.
 */
package com.dormera.lib_dossier.bedside.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.patient.model.BedsideEntity
import com.dormera.lib_dossier.util.ArrayConstant
import com.dormera.lib_dossier.util.DossierEntityUtil
import com.dormera.lib_dossier.widget.DossierHorizontalLabelView
import com.dormera.lib_form_collect.util.FCDateTimeUtil
import com.dormera.lib_form_collect.util.FCStringUtil

/**
 * @description: 随访任务列表 adapter
 */
class DossierPatientFollowupListAdapter :
    BaseQuickAdapter<BedsideEntity, BaseViewHolder>(R.layout.do_item_followup_task_list) {

    // Registered before the first row is made: rows bind their child clicks when created.
    init {
        addChildClickViewIds(R.id.tv_follow_visit_button)
    }

    override fun convert(holder: BaseViewHolder, item: BedsideEntity) {
        holder.setText(R.id.tv_name, item.name)
        // Only "2" shows 女; anything else, null included, shows 男.
        if (item.sex_Code == "2") {
            holder.setText(R.id.tv_sex, "女")
        } else {
            holder.setText(R.id.tv_sex, "男")
        }
        // An empty formatted age gets no 岁 suffix and its view is hidden. Visibility is set in
        // both branches because holders are reused.
        var age: String? = FCStringUtil.getFormatAge(item.age)
        if (!TextUtils.isEmpty(age)) {
            age += "岁"
        }
        holder.setText(R.id.tv_age, age)
        if (TextUtils.isEmpty(age)) {
            holder.setGone(R.id.tv_age, true)
        } else {
            holder.setGone(R.id.tv_age, false)
        }
        setFollowUpOrValidity(holder, item)
        setFollowupButtonName(holder, item)
        setFollowupTaskStatus(holder, item)
        setFollowVisitName(holder, item)
    }

    /**
     * 设置右侧上方的 随访时间 或者 有效期
     *
     * @param holder
     * @param item
     */
    private fun setFollowUpOrValidity(holder: BaseViewHolder, item: BedsideEntity) {
        // Statuses 0, 2, 3 and 4 show the follow-up time; every other status, null included, shows
        // the validity range.
        when (item.status) {
            "0", "2", "3", "4" -> {
                holder.setText(
                    R.id.tv_term_validity_time_label,
                    context.resources.getString(R.string.do_followup_time)
                )
                // A missing follow-up time shows "/"; otherwise the UTC value becomes a local
                // yyyy.MM.dd date.
                if (item.follow_Visit_Time.isNullOrEmpty()) {
                    holder.setText(R.id.tv_out_hospital_time, "/")
                } else {
                    val followVisitTime = FCDateTimeUtil.utc2Local_2(
                        item.follow_Visit_Time,
                        "yyyy.MM.dd"
                    )
                    holder.setText(R.id.tv_out_hospital_time, followVisitTime)
                }
            }

            else -> {
                holder.setText(
                    R.id.tv_term_validity_time_label,
                    context.resources.getString(R.string.do_term_validity_time_colon)
                )
                // Both ends are required. If either is null or empty, the row reads 无有效期 instead
                // of showing half a range.
                if (item.validity_Start_DateTime.isNullOrEmpty() ||
                    item.validity_End_DateTime.isNullOrEmpty()
                ) {
                    holder.setText(R.id.tv_out_hospital_time, "无有效期")
                } else {
                    val startDate = FCDateTimeUtil.utc2Local_2(
                        item.validity_Start_DateTime,
                        "yyyy.MM.dd"
                    )
                    val endDate = FCDateTimeUtil.utc2Local_2(
                        item.validity_End_DateTime,
                        "yyyy.MM.dd"
                    )
                    // Both dates use yyyy.MM.dd and are joined with " - ".
                    holder.setText(R.id.tv_out_hospital_time, "$startDate - $endDate")
                }
            }
        }
    }

    /**
     * 设置right按钮
     *
     * @param holder
     * @param item
     */
    private fun setFollowupButtonName(holder: BaseViewHolder, item: BedsideEntity) {
        // The button text depends on the status and the overtime code together, as resolved by
        // DossierEntityUtil.
        val entityStatusButtonLabel =
            DossierEntityUtil.getEntityStatusButtonLabel(context, item.status, item.IS_OverTime_Code)
        holder.setText(R.id.tv_follow_visit_button, entityStatusButtonLabel)
    }

    /**
     * 设置风险因素标签
     *
     * @param holder
     * @param item
     */
    private fun setRiskLabel(holder: BaseViewHolder, item: BedsideEntity) {
        val riskFactorCode = item.risk_Factor
        val riskLabelView = holder.getView<DossierHorizontalLabelView>(R.id.risk_label_view)
        val dataList = ArrayConstant.getRiskFactorByCodeArray(riskFactorCode)
        if (dataList.isEmpty()) {
            riskLabelView.setDataList(ArrayList())
            riskLabelView.visibility = View.GONE
        } else {
            riskLabelView.visibility = View.VISIBLE
        }
        riskLabelView.setDataList(dataList)
    }

    /**
     * 设置本次随访 标题
     *
     * @param holder
     * @param item
     */
    private fun setFollowVisitName(holder: BaseViewHolder, item: BedsideEntity) {
        // The title text comes from the follow-up visit name through DossierEntityUtil.
        val followVisitNameLabel =
            DossierEntityUtil.getFollowVisitNameLabel(item.Follow_Visit_Name)
        DossierEntityUtil.getFollowVisitNameBgRes(item.Follow_Visit_Name)
        holder.setText(R.id.tv_followup_label_second, followVisitNameLabel)
    }

    /**
     * 设置诊断
     *
     * @param holder
     * @param item
     */
    private fun setFollowupTaskDiagnosisName(holder: BaseViewHolder, item: BedsideEntity) {
        val mainDiaglabel = ArrayConstant.getMainDiaglabel(item.diagnosis_Code, false)
        holder.setText(R.id.tv_main_diag, mainDiaglabel)
    }

    /**
     * 设置左侧的 随访状态
     *
     * @param holder
     * @param item
     */
    private fun setFollowupTaskStatus(holder: BaseViewHolder, item: BedsideEntity) {
        val tv_status = holder.getView<TextView>(R.id.tv_status)
        val entityStatusLabel =
            DossierEntityUtil.getEntityStatusLabel(context, item.status, item.IS_OverTime_Code, true)
        // An empty label makes the view INVISIBLE rather than GONE, so it keeps its space in the
        // layout. A non-empty label sets the text and the color resource from the Pair's second
        // value.
        if (TextUtils.isEmpty(entityStatusLabel.first)) {
            tv_status.visibility = View.INVISIBLE
        } else {
            tv_status.text = entityStatusLabel.first
            tv_status.setTextColor(ContextCompat.getColor(context, entityStatusLabel.second))
            tv_status.visibility = View.VISIBLE
        }
    }
}
