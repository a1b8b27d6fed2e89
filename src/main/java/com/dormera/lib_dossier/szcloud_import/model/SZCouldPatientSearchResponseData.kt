/*
 * Empty class with no members, so it carries no data.
 */
package com.dormera.lib_dossier.szcloud_import.model

class SZCouldPatientSearchResponseData {
}
