/*
 * Sets which options of the bolt removal mode item in form formId are available, based on the IVT
 * and EVT answers in the admission form stored under key "8222". When EVT is "1", IVT "1" makes
 * option value "2" unavailable and IVT "2" makes option value "1" unavailable. Every other
 * combination makes all options available. The flags are set directly on the Options objects held
 * in the item's designAttr, so they persist between runs. For that reason each branch first turns
 * every option back on.
 */
package com.dormera.lib_form_collect.core.rule.common

import com.dormera.lib_form_collect.core.rule.CollectFormCustomRule
import com.dormera.lib_form_collect.model.FormSynthesisModel
import com.dormera.lib_scoring_tool.core.model.Options
import java.util.concurrent.ConcurrentHashMap

/**
 * 螺栓取出方式 ( 手术记录表 )表单使用规则
 */
class BoltRemovalModeFormRule(val formId: Int) : CollectFormCustomRule {
    override fun execute(formsMap: ConcurrentHashMap<String, FormSynthesisModel>) {
        // 入院情况 表单
        val mRuyuanFormSynthesisModel = formsMap[RUYUANQKFORMID] ?: return
        // 当前表单
        val mFormSynthesisModel = formsMap[formId.toString()] ?: return

        // 螺栓取出方式
        val mboltRemovalModeItemBean =
            mFormSynthesisModel.mFormItemMap[EVT_TYPE] ?: return

        // 最初治疗方式是溶栓
        val mthrombolysisTreatmentAtBeginningItemBean =
            mRuyuanFormSynthesisModel.mFormItemMap[FCHR_IVT_ANY_OP_PERFORMED] ?: return

        // 取栓
        val mThromboembolismItemBean = mRuyuanFormSynthesisModel.mFormItemMap[FCHR_EVT_ANY_OP_PERFORMED] ?: return

        // 如果最初治疗方式是溶栓=是, 开展取栓术=是, 则复位的选项不可选
        if (!mthrombolysisTreatmentAtBeginningItemBean.getData().isNullOrEmpty() && mthrombolysisTreatmentAtBeginningItemBean.getData()
                .contentEquals("1")
        ) {
            // This branch is taken only when IVT is "1" and EVT is also "1". With any other EVT
            // value, control drops through to the later checks.
            if (!mThromboembolismItemBean.getData().isNullOrEmpty() && mThromboembolismItemBean.getData()
                    .contentEquals("1")
            ) {
                // 需要设置数据
                var designAttr = mboltRemovalModeItemBean.designAttr ?: return

                // A missing designAttr or options list ends the rule with no option changed.
                var options: List<Options> = designAttr.options ?: return

                for (index in options.indices) {
                    var item = options[index]

                    item.available = true // 默认开启

                    // Options are matched by their value string, not by their position in the
                    // list.
                    if (item.value.contentEquals("2")) {
                        item.available = false // 如果是复位,直接关闭

                    }
                }
                // Returning here skips the final block, which would otherwise turn option "2" back
                // on.
                return
            }
        }

        // 如果最初治疗方式是溶栓=否, 开展取栓术=是, 则取栓术的选项不可选
        if (!mthrombolysisTreatmentAtBeginningItemBean.getData().isNullOrEmpty() && mthrombolysisTreatmentAtBeginningItemBean.getData()
                .contentEquals("2")
        ) {
            if (!mThromboembolismItemBean.getData().isNullOrEmpty() && mThromboembolismItemBean.getData()
                    .contentEquals("1")
            ) {
                // 需要设置数据
                var designAttr = mboltRemovalModeItemBean.designAttr ?: return

                var options: List<Options> = designAttr.options ?: return

                for (index in options.indices) {
                    var item = options[index]

                    item.available = true // 默认开启

                    // Example: IVT "2" with EVT "1" leaves option "2" available and makes option
                    // "1" unavailable.
                    if (item.value.contentEquals("1")) {
                        item.available = false // 如果是取栓术,直接关闭

                    }
                }
                return
            }
        }

        // 其他情况，初始化复位和取栓术两个选项
        val designAttr = mboltRemovalModeItemBean.designAttr
        // Reached when EVT is not "1", or when IVT is empty or neither "1" nor "2". In this branch
        // a missing designAttr or options list is simply skipped.
        val options: List<Options>? = designAttr?.options
        if (options != null) {

            for (index in options.indices) {
                var item = options[index]
                item.available = true // 默认开启
            }
        }

    }

    companion object {

        /**
         * 如果最初治疗方式是溶栓，开展取栓术则螺栓取出方式的复位禁止点击
         */

        /**
         * 入院情况调查表
         */
        val RUYUANQKFORMID = "8222"

        /**
         * 最初治疗方式是溶栓
         */
        val FCHR_IVT_ANY_OP_PERFORMED = "fchr_IVT_any_op_performed"

        /**
         * 取栓
         */
        val FCHR_EVT_ANY_OP_PERFORMED =
            "fchr_EVT_any_op_performed"

        /**
         * 螺栓取出方式
         */
        val EVT_TYPE = "EVT_type"

    }
}
