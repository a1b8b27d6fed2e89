/*
 * Pairs two non-null strings; as a plain class, equality is by identity.
 */
package com.dormera.lib_dossier.report.model

class ReportVerificationBean(var uNickName: String, var userPass: String)
