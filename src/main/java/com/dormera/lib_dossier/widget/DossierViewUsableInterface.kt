/*
 * Lets a widget be switched between usable and unusable and report which it is.
 */
package com.dormera.lib_dossier.widget

/**
 * 可用/不可用
 *
 */
interface DossierViewUsableInterface {

    fun setUsable(value: Boolean)

    fun isUsable(): Boolean

}
