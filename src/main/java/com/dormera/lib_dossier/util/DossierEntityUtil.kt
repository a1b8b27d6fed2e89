/*
 * Translates status, source and follow-up codes sent as strings into display labels, colors and
 * drawable ids, and masks ID numbers for display. Every mapper matches exact strings, so a null or
 * unlisted code falls to an empty string or 0 rather than failing; only the overtime checks can
 * throw. The status predicates use the same codes as the label mappers, so changing what a status
 * means requires updating both.
 */
package com.dormera.lib_dossier.util

import android.content.Context

import androidx.annotation.DrawableRes

import com.dormera.lib_dossier.R

object DossierEntityUtil {
    /**
     * Keeps the first 6 and last 4 characters around eight asterisks, e.g. "110101199001011234"
     * becomes "110101********1234". Numbers of ten or fewer characters keep only their last third,
     * so "12345" becomes "********5".
     */
    fun maskIdNumber(id: String): String =
        if (id.length > 10) "${id.take(6)}********${id.takeLast(4)}" else "********${id.takeLast(id.length / 3)}"

    /**
     * 随访提醒 标签
     */
    fun getFollowVisitNameLabel(code: String?): String {
        // The code is matched literally, so "3" or "03" gives an empty label;
        // getFollowVisitNameBgRes uses the same three codes and should stay in step with this one.
        return when (code) {
            "003" -> "3个月"
            "006" -> "6个月"
            "012" -> "12个月"
            else -> ""
        }
    }

    /**
     * 随访提醒 背景图
     */
    @DrawableRes
    fun getFollowVisitNameBgRes(code: String?): Int {
        // Unknown codes return 0, which is not a valid resource id, so callers should skip setting
        // a background when they get 0.
        return when (code) {
            "003" -> R.drawable.do_bg_small_followup_visit_3
            "006" -> R.drawable.do_bg_small_followup_visit_6
            "012" -> R.drawable.do_bg_small_followup_visit_12
            else -> 0
        }
    }

    /**
     * 入组记录 --> 入组按钮
     */
    fun getEntityStatusButtonLabel(context: Context, status: String?, is_overtime_code: String?,): String {
        // Status "1" and any unknown or null status get an empty label.
        return when (status) {
            "-1" -> {
                // toInt() throws NumberFormatException for a non-numeric overtime code, while null
                // skips the comparison and gives the follow-up label.
                if (is_overtime_code?.toInt() == 1)
                    context.getString(R.string.do_delay_label)
                else context.getString(R.string.do_followup_label)
            }
            "0","4" -> context.getString(R.string.do_perfect_label)
            "2","3" -> context.getString(R.string.do_followup_details_label)
            else -> ""
        }
    }


    /**
     * 入组状态
     */
    fun getEntityStatusLabel(context: Context, status: String?, is_overtime_code: String?, isFollowup: Boolean): Pair<String, Int> {

        // Both branches use the same label strings. They differ in the color for "0" and "4", and
        // in how "-1" is shown, which only the follow-up branch splits by overtime.
        return if (!isFollowup) {
            when (status) {
                "0" -> Pair(context.getString(R.string.do_un_commit), R.color.do_color_bedside_entity_to_be_completed) // 带提交
                "1" -> Pair(context.getString(R.string.do_un_commits_data), R.color.do_color_all_complete)            // 数据未提交
                "2" -> Pair(context.getString(R.string.do_have_commit), R.color.do_color_all_complete)                // 已提交
                "3" -> Pair(context.getString(R.string.do_passed), R.color.do_color_all_complete)
                "4" -> Pair(context.getString(R.string.do_no_pass), R.color.do_color_FF0B00)
                "-1" -> Pair(context.getString(R.string.do_have_no_start), R.color.do_color_bedside_entity_to_be_completed)
                else -> "" to 0
            }
        } else {
            when (status) {
                "0" -> Pair(context.getString(R.string.do_un_commit), R.color.do_color_un_start)    // 带提交
                "1" -> Pair(context.getString(R.string.do_un_commits_data), R.color.do_color_all_complete)   // 数据未提交
                "2" -> Pair(context.getString(R.string.do_have_commit), R.color.do_color_all_complete)       // 已提交
                "3" -> Pair(context.getString(R.string.do_passed), R.color.do_color_all_complete)
                "4" -> Pair(context.getString(R.string.do_no_pass), R.color.do_color_un_start)
                "-1" -> {
                    // This parses the overtime code the same way getEntityStatusButtonLabel does:
                    // "1" means overdue, null or "0" means not started, and non-numeric text
                    // throws.
                    if (is_overtime_code?.toInt() == 1)
                        Pair(context.getString(R.string.do_followup_status_beoverdue), R.color.do_color_un_start)            // 随访逾期
                    else Pair(context.getString(R.string.do_followup_status_un_start), R.color.do_color_bedside_entity_to_be_completed)          // 未启动
                }
                else -> "" to 0
            }
        }
    }

    /**
     * 是否为已提交状态
     */
    fun isCommitStatus(status: String?): Boolean {
        return status == "2"
    }

    /**
     * 是否为提交前状态
     */
    fun isBeforeCommitStatus(status: String?): Boolean {
        return status == "0" || status == "-1"
    }

    /**
     * 是否为不允许编辑的状态
     */
    fun isNotEditStatus(status: String?): Boolean {
        // "2" is both committed and not editable, while "3" is only not editable; "1", "4" and
        // null match none of the three predicates.
        return status == "2" || status == "3"
    }

    /**
     * 入组来源
     */
    fun getEntitySourceLabel(source: String?): String {
        // "8" and any other unlisted code map to an empty string.
        return when (source) {
            "1" -> "后台手工"
            "2" -> "后台对接"
            "3" -> "app手工"
            "4" -> "app对接"
            "5" -> "筛查系统"
            "6" -> "CSDI同步"
            "7" -> "系统自动建档"
            "9" -> "外院转诊"
            else -> ""
        }
    }

    /**
     * 获取当前质控状态
     */
    @DrawableRes
    fun getEntityStatusRes(status: String?): Int {
        // "1" has a text label in getEntityStatusLabel but no icon here, so it returns 0.
        return when (status) {
            "-1" -> R.mipmap.do_entity_un_start
            "0" -> R.mipmap.do_entity_un_commit
            "2" -> R.mipmap.do_entity_commited
            "3" -> R.mipmap.do_entity_passed
            "4" -> R.mipmap.do_entity_no_pass
            else -> 0
        }
    }
}
