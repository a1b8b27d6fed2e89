/*
 * Carries the RSA-encrypted config text and the public key used to decrypt it.
 */
package com.dormera.lib_micro_api.core

data class LocalAPIParam(val config: String, val rsaPublicKey: String)
