/*
 * Resolves the current disease project from the cached project id and answers which project is
 * active. getCurProject reads DossierCacheUtil.getProjectId() on every call, so changing the
 * cached id changes the result immediately.
 */
package com.dormera.lib_dossier.util

import com.dormera.lib_dossier.model.ACSProject
import com.dormera.lib_dossier.model.AcuteAltitudeReactionProject
import com.dormera.lib_dossier.model.BrainEdmeaProject
import com.dormera.lib_dossier.model.DossierProject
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

import kotlin.NotImplementedError

/**
 * 不同疾病种类的工具工具类
 */
object DossierProjectUtil {
    fun getCurProject(): DossierProject {
        return getProjectById(DossierCacheUtil.getProjectId())
    }

    /**
     * Both "P01" and "P18" map to StrokeProject. Ids not listed here, such as "P07", throw instead
     * of returning a default.
     */
    fun getProjectById(projectId: String): DossierProject {
        return when (projectId) {
            "P01" -> StrokeProject                       //卒中
            "P02" -> ACSProject                             //ACS
            "P03" -> ErythremiaProject               //红细胞增多症
            "P04" -> PulmonaryEdemaProject       //短暂性肺水肿
            "P05" -> PAHProject                             //肺动脉高压
            "P06" -> HypergenicProject               //高血压
            "P08" -> BrainEdmeaProject               //脑水肿
            "P09" -> AcuteAltitudeReactionProject     //高原反应
            "P11" -> POSRGRADUATEProject           //博士后
            "P14" -> StrokeInhospitalProject   //住院卒中
            "P15" -> StrokeScreeningProject     //筛查
            "P16" -> StrokeCommunityProject     //社区卒中
            "P17" -> OPREATION_INFOProject       //手术
            "P18" -> StrokeProject
            else -> {
                // NotImplementedError is an Error rather than an Exception, so a catch of
                // Exception around this call does not stop it.
                throw NotImplementedError("unknown projectId")
            }
        }
    }

    /**
     * 是否是卒中项目
     */
    fun isStrokeProject(): Boolean {
        // This compares the raw id, so "P18" returns false even though getProjectById resolves it
        // to StrokeProject.
        return DossierCacheUtil.getProjectId() == "P01"
    }

    /**
     * 住院卒中项目
     */
    fun isStrokeInhospitalProject(): Boolean {
        // Like isStrokeProject, this compares the raw id, so unlike getCurProject it never throws
        // for an unknown id.
        return DossierCacheUtil.getProjectId() == "P14"
    }


}
