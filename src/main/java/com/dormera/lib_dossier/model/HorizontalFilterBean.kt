/*
 * Pairs one DossierFilterItemBean with a mutable flag that marks whether it is selected.
 */
package com.dormera.lib_dossier.model

data class HorizontalFilterBean(var isSelect: Boolean, var value: DossierFilterItemBean)
