/*
 * Binds patient dossier rows. convert copies each BedsideEntity into a DossierStrokeEntity, and
 * convertEntity fills in the name, sex, age, case number and creation time. It then passes work to
 * helpers for the project-specific number line, the diagnosis label view and the status icon and
 * text. The project id read from DossierCacheUtil decides which number is shown and which label it
 * has.
 */
package com.dormera.lib_dossier.bedside.adapter

import android.text.TextUtils
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.bedside.model.DossierStrokeEntity
import com.dormera.lib_dossier.patient.model.BedsideEntity
import com.dormera.lib_dossier.util.DossierCacheUtil
import com.dormera.lib_dossier.util.DossierEntityUtil
import com.dormera.lib_dossier.widget.DossierEntityMainDiagLabelView
import com.dormera.lib_form_collect.util.FCDateTimeUtil
import com.dormera.lib_form_collect.util.FCStringUtil

class DossierPatientBedsideListAdapter :
    BaseQuickAdapter<BedsideEntity, BaseViewHolder>(R.layout.do_item_dossier_entity_list) {

    init {
        // Clicks on the delete button reach the adapter's item-child click listener instead of the
        // row click.
        addChildClickViewIds(R.id.tv_entity_delete)
    }

    override fun convert(holder: BaseViewHolder, item: BedsideEntity) {
        // Fields not copied here keep whatever defaults DossierStrokeEntity gives them.
        val entity = DossierStrokeEntity().apply {
            NAME = item.name
            SEX_CODE = item.sex_Code
            AGE = item.age
            EPISODE_ID = item.episode_ID
            CASE_ID = item.case_ID
            CREATETIME = item.createTime
            DIAGNOSIS_CODE = item.diagnosis_Code
            STATUS = item.status
            INQUIRY_START_TIME = item.inquiry_Start_Time
            VISIT_ID = item.Visit_ID
        }
        convertEntity(holder, entity)
    }

    private fun convertEntity(holder: BaseViewHolder, item: DossierStrokeEntity) {
        holder.setText(R.id.tv_name, item.NAME)
        // Only the code "2" shows 女; any other value, null included, shows 男.
        if (item.SEX_CODE == "2") {
            holder.setText(R.id.tv_sex, "女")
        } else {
            holder.setText(R.id.tv_sex, "男")
        }
        var age: String? = FCStringUtil.getFormatAge(item.AGE)
        if (!TextUtils.isEmpty(age)) {
            age += "岁"
        }
        holder.setText(R.id.tv_age, age)
        // Visibility is set in both branches because holders are reused; otherwise a row without
        // an age could leave the next bound row's age hidden.
        if (TextUtils.isEmpty(age)) {
            holder.setGone(R.id.tv_age, true)
        } else {
            holder.setGone(R.id.tv_age, false)
        }
        setInHospitalOrSceening(holder, item)
        holder.setText(R.id.tv_entity_number_number, item.CASE_ID)
        var createTime = item.CREATETIME
        // The UTC creation time is converted to local time and shown as yyyy-MM-dd HH:mm.
        createTime = FCDateTimeUtil.utc2Local_2(createTime, "yyyy-MM-dd HH:mm")
        holder.setText(R.id.tv_create_time, createTime)
        setBaseLineDiagnosisName(holder, item)
        setBaseLineStatus(holder, item)
    }

    private fun setInHospitalOrSceening(holder: BaseViewHolder, item: DossierStrokeEntity) {
        // P06 and P16 use the screening-number label but show the inquiry start date as
        // yyyy年MM月dd日, or 暂无 when there is none. P15 shows the visit ID or 暂无. Any other project
        // id shows the episode ID under the in-hospital-number label.
        when (DossierCacheUtil.getProjectId()) {
            "P06", "P16" -> {
                holder.setText(
                    R.id.tv_in_hospital_number_label,
                    context.resources.getString(R.string.do_screening_number_colon)
                )
                val screenCode: String? =
                    if (item.INQUIRY_START_TIME.isNullOrEmpty()) "暂无"
                    else FCDateTimeUtil.utc2Local_2(
                        item.INQUIRY_START_TIME,
                        "yyyy年MM月dd日"
                    )
                holder.setText(R.id.tv_in_hospital_number, screenCode)
            }

            "P15" -> {
                if (item.VISIT_ID.isNullOrEmpty()) {
                    holder.setText(R.id.tv_in_hospital_number, "暂无")
                } else {
                    holder.setText(R.id.tv_in_hospital_number, item.VISIT_ID)
                }
                holder.setText(
                    R.id.tv_in_hospital_number_label,
                    context.resources.getString(R.string.do_screening_visit_id)
                )
            }

            else -> {
                holder.setText(
                    R.id.tv_in_hospital_number_label,
                    context.resources.getString(R.string.do_in_hospital_number_colon)
                )
                holder.setText(R.id.tv_in_hospital_number, item.EPISODE_ID)
            }
        }
    }

    /**
     * 设置诊断
     */
    private fun setBaseLineDiagnosisName(holder: BaseViewHolder, item: DossierStrokeEntity) {
        // The diagnosis code goes to the custom label view, which decides what to render.
        val mainDiagLabelView = holder.getView<DossierEntityMainDiagLabelView>(R.id.main_diag_label_view)
        mainDiagLabelView.setMainDiag(item.DIAGNOSIS_CODE)
    }

    private fun setBaseLineStatus(holder: BaseViewHolder, item: DossierStrokeEntity) {
        // The icon and the label both come from STATUS. The label Pair holds the text first and a
        // color resource id second, which ContextCompat resolves.
        val entityStatusRes = DossierEntityUtil.getEntityStatusRes(item.STATUS)
        val entityStatusLabel =
            DossierEntityUtil.getEntityStatusLabel(context, item.STATUS, item.IS_OVERTIME_CODE, false)
        holder.getView<ImageView>(R.id.iv_entity_state).setImageResource(entityStatusRes)
        holder.setText(R.id.tv_entity_state, entityStatusLabel.first.toString())
        holder.setTextColor(
            R.id.tv_entity_state,
            ContextCompat.getColor(context, entityStatusLabel.second)
        )
    }
}
