/*
 * Request body for the home-data call; Gson serializes it using these property names, such as
 * Attending_Unit, as the JSON keys.
 */
package com.dormera.lib_dossier.home.model.request

data class GetHomeRequestData (
    var account: String,
    var uuCode: String,
    var projectID: String,
    var Attending_Unit: String?
)
