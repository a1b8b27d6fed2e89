/*
 * Wraps a loosely typed string-keyed map as response data, null when absent.
 */
package com.dormera.lib_dossier.entity.model.response

data class EntityTimeAxjsResponseData(
    var data: Map<String, Any>? = null
)
