/*
 * Maps a project, resolved by DossierProjectUtil from a project id, to the system ids that split
 * its records into baseline and follow-up groups, and maps ids back to display labels.
 * getSystemIds builds the two-entry filter list for a project, while getInHospitalSystemId and
 * getFollowupSystemId each return the single id for one group. The getCur variants feed these the
 * project id cached by DossierCacheUtil. isFollowup and getSystemIdLabel work on a stored id
 * alone, so they must stay in step with the project mappings below.
 */
package com.dormera.lib_dossier.util

import com.dormera.lib_dossier.model.ACSProject
import com.dormera.lib_dossier.model.AcuteAltitudeReactionProject
import com.dormera.lib_dossier.model.BrainEdmeaProject
import com.dormera.lib_dossier.model.DossierFilterItemBean
import com.dormera.lib_dossier.model.ErythremiaProject
import com.dormera.lib_dossier.model.HypergenicProject
import com.dormera.lib_dossier.model.OPREATION_INFOProject
import com.dormera.lib_dossier.model.PAHProject
import com.dormera.lib_dossier.model.POSRGRADUATEProject
import com.dormera.lib_dossier.model.PulmonaryEdemaProject
import com.dormera.lib_dossier.model.StrokeCommunityProject
import com.dormera.lib_dossier.model.StrokeInhospitalProject
import com.dormera.lib_dossier.model.StrokeProject
import com.dormera.lib_dossier.model.StrokeScreeningProject

/**
 * 系统ID，用于分组展示列表
 */
object DossierSystemIdUtil {

    //筛查-卒中
    const val SYSTEM_ID_STROKE_SCREENING = "S16"
    //筛查-高血压S08
    const val SYSTEM_ID_HYPERGENIC_IN_SCREENING = "S08"
    /**
     * getFollowupSystemId returns S09 for both HypergenicProject and StrokeCommunityProject.
     */
    const val SYSTEM_ID_HYPERGENIC_FOLLOW_UP = "S09"
    //筛查-高原反应S12
    const val SYSTEM_ID_ACUTE_ALTITUDE_IN_SCREENING = "S12"
    //筛查-脑水肿S11
    const val SYSTEM_ID_BRAINEDMEA_IN_SCREENING = "S11"
    /**
     * getInHospitalSystemId returns S17 only for OPREATION_INFOProject and S14 only for
     * POSRGRADUATEProject.
     */
    const val SYSTEM_ID_OPREATION_INFO = "S17"
    const val SYSTEM_ID_STROKE_COMMUNITY = "S15"
    const val SYSTEM_ID_PULMONARY_EDEMA_IN_HOSPITAL = "S06"
    const val SYSTEM_ID_POSRGRADUATE = "S14"
    const val SYSTEM_ID_PAH_IN_HOSPITAL = "S07"
    //随访-卒中
    const val SYSTEM_ID_STORE_FOLLOW_UP = "S03"
    const val SYSTEM_ID_ACS_IN_HOSPITAL = "S04"
    const val SYSTEM_ID_ERYTHREMIA = "S05"

    const val SYSTEM_ID_STORE_IN_HOSPITAL = "S02"

    /**
     * 获取当前项目的系统id
     */
    fun getCurSystemIds(): ArrayList<DossierFilterItemBean> {
        // The project id is read at each call, so the list follows whatever project is cached at
        // that moment.
        return getSystemIds(DossierCacheUtil.getProjectId())
    }

    /**
     * 通过系统id拿到系统的名称
     */
    fun getSystemIdLabel(systemId: String): String {
        // Only the ids listed here get a label; S14 or any unknown id yields an empty string.
        return when (systemId) {
            SYSTEM_ID_ACS_IN_HOSPITAL,
            SYSTEM_ID_STROKE_COMMUNITY,
            SYSTEM_ID_ERYTHREMIA,
            SYSTEM_ID_PULMONARY_EDEMA_IN_HOSPITAL,
            SYSTEM_ID_PAH_IN_HOSPITAL,
            SYSTEM_ID_HYPERGENIC_IN_SCREENING,
            SYSTEM_ID_BRAINEDMEA_IN_SCREENING,
            SYSTEM_ID_ACUTE_ALTITUDE_IN_SCREENING,
            SYSTEM_ID_STORE_IN_HOSPITAL,-> "基线登记"
            SYSTEM_ID_STORE_FOLLOW_UP,
            SYSTEM_ID_HYPERGENIC_FOLLOW_UP,
            SYSTEM_ID_OPREATION_INFO,
            SYSTEM_ID_STROKE_SCREENING,
            -> "随访档案"
            else -> ""
        }
    }


    /**
     * 获取系统的id
     */
    fun getSystemIds(projectId: String): ArrayList<DossierFilterItemBean> {
        // Each matched project adds exactly two entries, baseline first and follow-up second. A
        // project without a branch here, such as POSRGRADUATEProject, gets an empty list.
        val ids = arrayListOf<DossierFilterItemBean>()

        when (DossierProjectUtil.getProjectById(projectId)) {
            StrokeProject,
                StrokeInhospitalProject -> {
                // Example: StrokeProject gives [S02 基线登记, S03 随访档案], the same ids that
                // getInHospitalSystemId and getFollowupSystemId return for it.
                ids.add(DossierFilterItemBean(SYSTEM_ID_STORE_IN_HOSPITAL, "基线登记"))
                ids.add(DossierFilterItemBean(SYSTEM_ID_STORE_FOLLOW_UP, "随访档案"))
            }
            ACSProject -> {
                ids.add(DossierFilterItemBean(SYSTEM_ID_ACS_IN_HOSPITAL, "基线登记"))
                ids.add(DossierFilterItemBean(SYSTEM_ID_STORE_FOLLOW_UP, "随访档案"))
            }
            ErythremiaProject -> {
                ids.add(DossierFilterItemBean(SYSTEM_ID_ERYTHREMIA, "基线登记"))
                ids.add(DossierFilterItemBean(SYSTEM_ID_STORE_FOLLOW_UP, "随访档案"))
            }
            PulmonaryEdemaProject -> {
                ids.add(DossierFilterItemBean(SYSTEM_ID_PULMONARY_EDEMA_IN_HOSPITAL, "基线登记"))
                ids.add(DossierFilterItemBean(SYSTEM_ID_STORE_FOLLOW_UP, "随访档案"))
            }
            PAHProject -> {
                ids.add(DossierFilterItemBean(SYSTEM_ID_PAH_IN_HOSPITAL, "基线登记"))
                ids.add(DossierFilterItemBean(SYSTEM_ID_STORE_FOLLOW_UP, "随访档案"))
            }
            HypergenicProject,
                StrokeCommunityProject
            -> {

                ids.add(DossierFilterItemBean(SYSTEM_ID_HYPERGENIC_IN_SCREENING, "基线登记"))
                ids.add(DossierFilterItemBean(SYSTEM_ID_HYPERGENIC_FOLLOW_UP, "随访档案"))
            }
            BrainEdmeaProject -> {
                ids.add(DossierFilterItemBean(SYSTEM_ID_BRAINEDMEA_IN_SCREENING, "基线登记"))
                ids.add(DossierFilterItemBean(SYSTEM_ID_STORE_FOLLOW_UP, "随访档案"))
            }
            AcuteAltitudeReactionProject -> {
                ids.add(DossierFilterItemBean(SYSTEM_ID_ACUTE_ALTITUDE_IN_SCREENING, "基线登记"))
                ids.add(DossierFilterItemBean(SYSTEM_ID_STORE_FOLLOW_UP, "随访档案"))
            }
            StrokeScreeningProject -> {
                // StrokeScreeningProject and OPREATION_INFOProject both list S15 and S09, with the
                // label 筛查 on the first entry.
                ids.add(DossierFilterItemBean(SYSTEM_ID_STROKE_COMMUNITY, "筛查"))
                ids.add(DossierFilterItemBean(SYSTEM_ID_HYPERGENIC_FOLLOW_UP, "随访档案"))
            }
            OPREATION_INFOProject -> {
                ids.add(DossierFilterItemBean(SYSTEM_ID_STROKE_COMMUNITY, "筛查"))
                ids.add(DossierFilterItemBean(SYSTEM_ID_HYPERGENIC_FOLLOW_UP, "随访档案"))
            }
            else -> {
            }
        }
        return ids;
    }

    /**
     * 获取当前病种的院内系统id
     */
    fun getCurProjectInHospitalSystemId(): String {
        // This is the same lookup as getInHospitalSystemId, with the project id read from
        // DossierCacheUtil at call time.
        return getInHospitalSystemId(DossierCacheUtil.getProjectId())
    }

    /**
     * 获取当前病种的随访系统id
     */
    fun getCurProjectFollowupSystemId(): String {
        return getFollowupSystemId(DossierCacheUtil.getProjectId())
    }

    /**
     * 获取疾病对应的院内档案系统id
     */
    fun getInHospitalSystemId(projectId: String): String {
        // This when has no else branch, so it compiles only while it covers every value
        // getProjectById can return. A new project type needs a branch here and in
        // getFollowupSystemId.
        return when (DossierProjectUtil.getProjectById(projectId)) {
            StrokeProject,
            StrokeInhospitalProject-> SYSTEM_ID_STORE_IN_HOSPITAL
            ACSProject -> SYSTEM_ID_ACS_IN_HOSPITAL
            ErythremiaProject -> {
                SYSTEM_ID_ERYTHREMIA
            }
            PulmonaryEdemaProject -> SYSTEM_ID_PULMONARY_EDEMA_IN_HOSPITAL
            PAHProject -> SYSTEM_ID_PAH_IN_HOSPITAL
            // StrokeCommunityProject and HypergenicProject share the S08 baseline id.
            StrokeCommunityProject -> SYSTEM_ID_HYPERGENIC_IN_SCREENING
            HypergenicProject -> SYSTEM_ID_HYPERGENIC_IN_SCREENING
            BrainEdmeaProject -> SYSTEM_ID_BRAINEDMEA_IN_SCREENING
            AcuteAltitudeReactionProject -> SYSTEM_ID_ACUTE_ALTITUDE_IN_SCREENING
            OPREATION_INFOProject -> SYSTEM_ID_OPREATION_INFO
            POSRGRADUATEProject -> SYSTEM_ID_POSRGRADUATE
            StrokeScreeningProject -> SYSTEM_ID_STROKE_COMMUNITY
        }
    }

    /**
     * 获取疾病对应的随访档案系统id
     */
    fun getFollowupSystemId(projectId: String): String {
        // Example: HypergenicProject gives S09, and isFollowup(S09) is true, so its records fall
        // in the follow-up group.
        return when (DossierProjectUtil.getProjectById(projectId)) {
            StrokeProject,
            ACSProject,
            ErythremiaProject,
            PulmonaryEdemaProject,
            PAHProject,
            BrainEdmeaProject,
            AcuteAltitudeReactionProject,
            StrokeInhospitalProject,
            OPREATION_INFOProject,
            POSRGRADUATEProject,
            -> SYSTEM_ID_STORE_FOLLOW_UP
            HypergenicProject,
            StrokeCommunityProject,-> SYSTEM_ID_HYPERGENIC_FOLLOW_UP
            StrokeScreeningProject -> SYSTEM_ID_STROKE_SCREENING
        }
    }

    /**
     * 判断是否是随访档案
     */
    fun isFollowup(systemId: String?): Boolean {
        // S03 and the follow-up ids S09 and S16 count. Null returns false.
        return systemId == SYSTEM_ID_STORE_FOLLOW_UP
                || systemId == SYSTEM_ID_HYPERGENIC_FOLLOW_UP
                || systemId == SYSTEM_ID_STROKE_SCREENING
    }


}
