/*
 * Looks up the bean's value in tmpDataMap by its design identifier, passing null when the map or
 * the key is absent, then forwards the enabled change.
 */
package com.dormera.lib_form_collect.core.manager

import com.dormera.lib_scoring_tool.model.FormItemBean

internal suspend fun FormItemsManager.updateItemEnabled(enabled: Boolean, bean: FormItemBean, tmpDataMap: Map<String, Any?>?) {
    val value = tmpDataMap?.get(bean.designData?.identifier)
    onEnableChangedForDataRefresh(enabled, bean, value)
}
