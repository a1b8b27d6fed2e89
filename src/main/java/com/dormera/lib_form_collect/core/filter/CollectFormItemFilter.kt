/*
 * Filters a flat list of form design items so that each kept item hangs under the "fcrt_item" root
 * or an accepted group-box, and can also flatten items directly under that root.
 */
package com.dormera.lib_form_collect.core.filter

import com.dormera.lib_form_collect.util.CollectFormIdentifierUtil
import com.dormera.lib_scoring_tool.core.model.FormDesignData

class CollectFormItemFilter : FormItemFilter {

    override fun filter(srcList: List<FormDesignData>): List<FormDesignData> {
        val tarList = ArrayList<FormDesignData>()
        // Keys are identifiers of accepted parents, so an item survives only if its parent was
        // accepted earlier in srcList: [root, group A under root, field under A] keeps all three,
        // but the field is dropped if it precedes A.
        val map = HashMap<String, Int>()
        map["fcrt_item"] = 0//以根节点作为初始的父节点
        // 数据处理
        for (data in srcList) {
            // 根目录直接添加即可
            if (data.identifier == "fcrt_item") {
                tarList.add(data)
                continue
            }

            // 需要排除无效数据
            if (data.parentId == null || !map.containsKey(data.parentId)) continue
            // An ignored group-box is never registered, so all its children are dropped as well.
            if (isItemIgnore(data)) continue

            tarList.add(data)

            // 如果是group-box,需要确认放入map中(如果已经存在了也不会影响)
            if (data.selectedControlType == "group-box") {
                map[data.identifier!!] = 0
            }

        }
        map.clear()
        return tarList
    }

    override fun filterFormParientId(list: List<FormDesignData>): List<FormDesignData> {
        val tarList = ArrayList<FormDesignData>()
        for (data in list) {
            if(data.identifier == null) continue;
            // The root group-box is kept unchanged; other items with a parentId are re-parented to
            // the root in place, while other group-boxes and parentless items are dropped.
            if (data.selectedControlType == "group-box" && data.identifier.equals("fcrt_item", ignoreCase = false)) {
                tarList.add(data)
            } else if (data.parentId != null && (data.selectedControlType != "group-box" || data.identifier == "fcrt_item")) {
                data.parentId = "fcrt_item"
                tarList.add(data)
            }
        }
        return tarList
    }

    override fun isItemIgnore(data: FormDesignData): Boolean {
        return CollectFormIdentifierUtil.isDesignDataIgnore(data)
    }


}
