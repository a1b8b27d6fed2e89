/*
 * Declares an empty, deprecated object with no members for callers.
 */
package com.dormera.lib_dossier.constant

@Deprecated("弃用")
object DossierFormGroupConstant
