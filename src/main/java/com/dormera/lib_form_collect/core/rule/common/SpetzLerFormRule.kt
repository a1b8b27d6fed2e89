/*
 * Builds the Spetzler total on the form named by formId by adding the numeric data of three select
 * items and writing the sum into total_points. If any of the three items is missing from the form,
 * nothing is written. If any of them is present but unanswered, the total becomes "0". The item
 * data must parse as decimal numbers, because the sum is done with BigDecimal.
 */
package com.dormera.lib_form_collect.core.rule.common

import com.dormera.lib_form_collect.core.rule.CollectFormCustomRule
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_form_collect.util.CollectFormUtil
import java.math.BigDecimal
import java.util.concurrent.ConcurrentHashMap

/**
 * @func 表单规则
 * Spetzler 规则
 *
 * @see FormSynthesisModel 包含表单的条目数据，状态等信息
 */
class SpetzLerFormRule (val formId: Int): CollectFormCustomRule{

    override fun execute(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        setMBI(formsMap)
    }

    /**
     * 三个选择框均已填写时，将AVM大小、部位、静脉引流方式的分值相加作为总分，否则总分为0
     */
    private fun setMBI(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        val formItemsModelMap = formsMap[formId.toString()] ?: return
        // Returning here leaves total_points untouched. This differs from an empty answer, which
        // writes "0".
        val avmSizeModel = formItemsModelMap.mFormItemMap[SIZE_OF_AVM] ?: return
        val avmLoactionmModel = formItemsModelMap.mFormItemMap[LOCATION_OF_AVM] ?: return
        val avmVenouseModel = formItemsModelMap.mFormItemMap[VENOUSE_DRAINAGE] ?: return


        val addStr = if (avmSizeModel.data.isNullOrEmpty() || avmLoactionmModel.data.isNullOrEmpty() || avmVenouseModel.data.isNullOrEmpty()) {
            "0"
        } else  {
            // Size and location are added first, then venous drainage. For example, size "2",
            // location "1" and venous "0" give "3" and then "3".
            compareAdd(avmVenouseModel.data, compareAdd( avmSizeModel.data, avmLoactionmModel.data))
        }
        // If the form has no total_points item, the sum is computed but discarded.
        val mbiModel = formItemsModelMap.mFormItemMap[TOTAL_POINTS]
        if(mbiModel!=null){
            CollectFormUtil.setItemData(mbiModel,addStr)
        }
    }

    private fun compareAdd(str1:String?,str2:String?):String{
        // Non-numeric text makes the BigDecimal constructor throw NumberFormatException, which
        // propagates out of execute. The scale is kept, so "1.0" plus "2" yields "3.0".
        return BigDecimal(str1).add(BigDecimal(str2)).toString()
    }
    companion object{
        /**
         * size_of_avm	（A）AVM的大小（直径）
         */
        private const val SIZE_OF_AVM = "size_of_avm"
        /**
         * location_of_avm	（L）AVM的部位
         */
        private const val LOCATION_OF_AVM = "location_of_avm"
        /**
         * venouse_drainage	（V）静脉引流方式
         */
        private const val VENOUSE_DRAINAGE = "venouse_drainage"
        /**
         * total_points	总分
         */
        private const val TOTAL_POINTS = "total_points"
    }
}
