/*
 * Holds form data and form design entries as nullable fields, both null until assigned.
 */
package com.dormera.lib_form_collect.model

import com.dormera.lib_scoring_tool.core.model.FormData
import com.dormera.lib_scoring_tool.core.model.FormDesignData

class CollectFormResponseBean {
    var formdata: FormData? = null
    var formcontorldata: List<FormDesignData>? = null
}
