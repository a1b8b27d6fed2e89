package com.dormera.lib_dossier.entity.model.response

import com.dormera.lib_dossier.bedside.model.DossierStrokeEntity

/**
 * Builds a new DossierStrokeEntity from CaseInfo field by field. Any setter not called here leaves
 * that entity field at its default.
 */
fun CaseInfo.toDossierStrokeEntity(): DossierStrokeEntity {
    return DossierStrokeEntity().also {
        it.setUID(this.UID)
        it.setAGE(this.age)
        it.setBIRTH_DATE(this.birth_Date)
        it.setSEX_CODE(this.sex_Code)
        it.setSEX_NAME(this.sex_Name)
        it.setENTITYID(this.entityID)
        // SYSTEMID is filled from entityID, so it always equals ENTITYID.
        it.setSYSTEMID(this.entityID)
        it.setUUCODE(this.UUCODE)
        it.setUUNAME(this.UUNAME)
        it.setCASE_ID(this.case_ID)
        it.setCREATORID(this.creatorID)
        it.setCREATORNAME(this.creatorName)
        it.setID_PRESENCE(this.ID_Presence)
        it.setPATIENT_ID(this.patient_ID)
        it.setNAME(this.name)
        it.setADMISSIONDATE(this.admissionDate)
        it.setSTATUS(this.status)
        it.setSOURCE(this.source)
        it.setCREATETIME(this.createTime)
        it.setEPISODE_ID(this.episode_ID)
        it.setVISIT_ID(this.visit_ID)
        it.setHEALTH_CARE_FACILITY(this.health_Care_Facility)
        it.setDIAGNOSIS_NAME(this.diagnosis_Name)
        it.setDIAGNOSIS_CODE(this.diagnosis_Code)
        it.setRISK_FACTOR(this.risk_Factor)
        it.setRISK_FACTOR_CODE(this.risk_Factor_Code)
        it.setRISK_FACTOR_NAME(this.risk_Factor_Name)
        it.setMS_RISK_FACTOR_CODE(this.MS_Risk_Factor_Code)
        it.setMS_RISK_FACTOR_NAME(this.MS_Risk_Factor_Name)
        it.setTYPE(this.type)
        it.setSEPARATION_TIME(this.separation_Time)
        it.setFOLLOW_VISIT_NAME(this.follow_Visit_Name)
        it.setSOURCE_CASE_ID(this.source_Case_ID)
        it.setSOURCE_TYPE(this.source_Type)
        it.setFOLLOW_VISIT_SCHEDULED_TIME(this.follow_Visit_Scheduled_Time)
        it.setID_NUMBER(this.ID_Number)
        it.setPROCEDURE_NAME(this.procedure_Name)
        it.setRISKSCALE_NAME(this.riskScale_Name)
    }
}
