/*
 * Bundles form design entries, form data and an edition string into one value.
 */
package com.dormera.lib_form_collect.model

import com.dormera.lib_scoring_tool.core.model.FormData
import com.dormera.lib_scoring_tool.core.model.FormDesignData

data class CollectFormControlModel (
    var formDesignDataList: List<FormDesignData>,
    var formData: FormData,
    var edition : String,
)
