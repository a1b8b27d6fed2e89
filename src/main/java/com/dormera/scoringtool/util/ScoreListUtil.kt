/*
 * Supplies a fixed catalogue of scoring forms, each a form id paired with a display name, built
 * once and then shared by every caller.
 */
package com.dormera.scoringtool.util

import com.dormera.scoringtool.model.ScoreFromBean

object ScoreListUtil {
    /**
     * The list is built on the first getFormList call, and Kotlin's default lazy is synchronized,
     * so only one list is ever created.
     */
    private val mFormList by lazy {
        ArrayList<ScoreFromBean>().apply {
            add(ScoreFromBean(7760, "FAST-ED评分"))
            add(ScoreFromBean(7716, "BI评分"))
            add(ScoreFromBean(7728, "TIA早期卒中风险预测"))
            add(ScoreFromBean(7730, "改良Rankin量表"))
            add(ScoreFromBean(7732, "美国国立卫生院卒中量表"))
            add(ScoreFromBean(7733, "Glasgow昏迷量表"))
            add(ScoreFromBean(7717, "CHA2DS2-VASc评分"))
            add(ScoreFromBean(7718, "牛津残障评分（OHS）"))
            add(ScoreFromBean(7719, "中国脑卒中临床神经功能缺损程度"))
            add(ScoreFromBean(7720, "抑郁自评（SDS)"))
            add(ScoreFromBean(7721, "Hamilton汉密尔顿焦虑(HAMA)"))
            add(ScoreFromBean(7722, "Hamilton汉密尔顿抑郁(HAMD-21)"))
            add(ScoreFromBean(7723, "焦虑自评量表（SAS）"))
            add(ScoreFromBean(7724, "SPETZLER动静脉畸形(AVM)分级"))
            add(ScoreFromBean(7725, "蛛网膜下腔出血的Hunt-Hess评分"))
            add(ScoreFromBean(7901, "蒙特利尔认知评估（MoCA）"))
            add(ScoreFromBean(7727, "简易精神状态检查量表（MMSE）"))
        }
    }

    /**
     * This returns the same 17-entry ArrayList each time, exposed only as a read-only List.
     */
    fun getFormList(): List<ScoreFromBean> {
        return mFormList
    }
}
