package com.dormera.lib_dossier.patient.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dormera.lib_dossier.R
import com.dormera.lib_dossier.patient.model.PatientCardModel
import com.dormera.lib_dossier.util.DossierEntityUtil

/**
 * The patient card of a patient's dossiers screen: the common card's fields (name head, name, sex,
 * age, nationality, masked ID number) plus the patient number and the phone number; an empty
 * field is hidden.
 */
class DossierCommonPatientCard2View @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        View.inflate(context, R.layout.do_view_patient_card_2, this)
    }

    fun setPatientInfo(info: PatientCardModel) {
        val name = info.name ?: ""
        show(R.id.tv_name_head, if (name.length < 2) name else name.takeLast(2))
        show(R.id.tv_name, name)
        show(R.id.tv_sex, info.sex)
        show(R.id.tv_age, info.age)
        show(R.id.tv_nation, info.nationality)
        val id = info.id
        show(R.id.tv_id_card_number, if (TextUtils.isEmpty(id)) "" else DossierEntityUtil.maskIdNumber(id!!))
        show(R.id.tv_patient_number, info.patientId)
        show(R.id.tv_phone_number, info.phoneNumber)
    }

    private fun show(id: Int, text: String?) {
        val view = findViewById<TextView>(id)
        view.text = text
        view.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
    }
}
