/*
 * Empty singleton object in the dossier network package; it declares no members.
 */
package com.dormera.lib_dossier.network

object DossierApiConstant {

}
