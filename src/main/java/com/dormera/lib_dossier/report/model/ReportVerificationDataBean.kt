/*
 * Pairs two non-null strings; as a plain class, equality is by identity.
 */
package com.dormera.lib_dossier.report.model

class ReportVerificationDataBean (var UTToken: String, var UNickName: String)
