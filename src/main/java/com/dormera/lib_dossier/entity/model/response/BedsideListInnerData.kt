/*
 * Pairs a required mutable list of stroke entities with an optional count string.
 */
package com.dormera.lib_dossier.entity.model.response

import com.dormera.lib_dossier.bedside.model.DossierStrokeEntity

data class BedsideListInnerData(
    var list: MutableList<DossierStrokeEntity> ,
    var count: String? = null,
)
