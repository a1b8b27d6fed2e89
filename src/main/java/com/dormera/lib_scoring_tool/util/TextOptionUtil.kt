/*
 * Supplies fixed option lists for occupation, marriage, education and case source, and looks
 * options up by their code. Each getter builds a fresh ArrayList on every call, so callers may
 * change the result without affecting later calls. A caller passes one of these lists together
 * with a stored code to getTextByCode to get the label, or to getOptionByCode to get the whole
 * option.
 */
package com.dormera.lib_scoring_tool.util

import android.text.TextUtils
import com.dormera.lib_scoring_tool.model.TextOption

object TextOptionUtil {

    //职业列表
    fun getSTOccupOptions() : List<TextOption> {
        val list : ArrayList<TextOption> = ArrayList()
        list.add(TextOption("国家机关、党群组织、企业、事业单位负责人", "y", "0"))
        list.add(TextOption("专业技术人员", "y", "1/2"))
        list.add(TextOption("办事人员和有关人员", "y", "3"))
        list.add(TextOption("商业、服务业人员", "y", "4"))
        list.add(TextOption("农、林、牧、渔、水利业生产人员", "y", "5"))
        list.add(TextOption("生产、运输设备操作人员及有关人员", "y", "6/7/8/9"))
        list.add(TextOption("军人", "y", "X"))
        list.add(TextOption("不便分类的其他从业人员", "y", "Y"))
        return list
    }

    //婚姻列表
    fun getSTMarriageOptions() : List<TextOption> {
        val list : ArrayList<TextOption> = ArrayList()
        list.add(TextOption("未婚", "y", "10"))
        list.add(TextOption("已婚", "y", "20"))
        list.add(TextOption("丧偶", "y", "30"))
        list.add(TextOption("离婚", "y", "40"))
        list.add(TextOption("其他", "y", "99"))
        return list
    }

    //文化程度列表
    fun getSTEducationOptions() : List<TextOption> {
        val list : ArrayList<TextOption> = ArrayList()
        list.add(TextOption("小学及以下", "y", "1"))
        list.add(TextOption("初中", "y", "2"))
        list.add(TextOption("中专/高中", "y", "3"))
        list.add(TextOption("大专/大本", "y", "4"))
        list.add(TextOption("硕士及以上", "y", "5"))
        return list
    }

    //病例来源列表
    fun getSTCaseSourceOptions() : List<TextOption> {
        val list : ArrayList<TextOption> = ArrayList()
        list.add(TextOption("门诊", "y", "01"))
        list.add(TextOption("住院", "y", "02"))
        return list
    }

    /**
     * Returns the Text1 of the first option whose Code matches. A null, empty or unmatched code
     * yields an empty string, so a miss looks the same as a blank label.
     */
    fun getTextByCode(optionList : List<TextOption>, code : String?) : String{
        if (TextUtils.isEmpty(code)) return ""
        for (item in optionList){
            // Matching is exact string equality, so "1/2" matches only "1/2" and never "1".
            if (code==item.Code){
                return item.Text1
            }
        }
        return ""
    }

    /**
     * Runs the same lookup but returns the option itself, or null for a null, empty or unmatched
     * code. If codes repeat, the first match wins.
     */
    fun getOptionByCode(optionList : List<TextOption>, code : String?) : TextOption?{
        if (TextUtils.isEmpty(code)) return null
        for (item in optionList){
            if (code==item.Code){
                return item
            }
        }
        return null
    }
}
