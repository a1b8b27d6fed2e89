/*
 * Builds a new DossierStrokeEntity from a CaseInfo record by copying each field onto its
 * upper-case counterpart. Each value is assigned as it stands, with no conversion, defaulting or
 * null handling. The only CaseInfo fields that reach the entity are the ones assigned below.
 */
package com.dormera.lib_dossier.entity.model.response

import com.dormera.lib_dossier.bedside.model.DossierStrokeEntity

fun CaseInfo.toDossierStrokeEntity(): DossierStrokeEntity {
    return DossierStrokeEntity().also {
        // The UID copied here is the key that DossierEntityListView.deleteItem(caseUID) later
        // matches against.
        it.UID = this.UID
        it.AGE = this.Age
        it.BIRTH_DATE = this.Birth_Date
        it.SEX_CODE = this.Sex_Code
        it.SEX_NAME = this.Sex_Name
        it.ENTITYID = this.EntityID
        it.SYSTEMID = this.SystemID
        it.UUCODE = this.UUCODE
        it.UUNAME = this.UUNAME
        it.CASE_ID = this.Case_ID
        it.CREATORID = this.CreatorID
        it.CREATORNAME = this.CreatorName
        it.ID_PRESENCE = this.ID_Presence
        it.PATIENT_ID = this.Patient_ID
        it.NAME = this.Name
        it.ADMISSIONDATE = this.AdmissionDate
        it.STATUS = this.Status
        it.SOURCE = this.Source
        it.CREATETIME = this.CreateTime
        it.EPISODE_ID = this.Episode_ID
        it.VISIT_ID = this.Visit_ID
        it.HEALTH_CARE_FACILITY = this.Health_Care_Facility
        it.DIAGNOSIS_NAME = this.Diagnosis_Name
        it.DIAGNOSIS_CODE = this.Diagnosis_Code
        it.RISK_FACTOR = this.Risk_Factor
        it.RISK_FACTOR_CODE = this.Risk_Factor_Code
        it.RISK_FACTOR_NAME = this.Risk_Factor_Name
        it.MS_RISK_FACTOR_CODE = this.MS_Risk_Factor_Code
        it.MS_RISK_FACTOR_NAME = this.MS_Risk_Factor_Name
        it.TYPE = this.Type
        it.SEPARATION_TIME = this.Separation_Time
        it.FOLLOW_VISIT_NAME = this.Follow_Visit_Name
        it.SOURCE_CASE_ID = this.Source_Case_ID
        it.SOURCE_TYPE = this.Source_Type
        it.FOLLOW_VISIT_SCHEDULED_TIME = this.Follow_Visit_Scheduled_Time
        it.ID_NUMBER = this.ID_Number
        it.PROCEDURE_NAME = this.Procedure_Name
        it.RISKSCALE_NAME = this.RiskScale_Name
    }
}
