/*
 * Mutable holder pairing a card code with a drawable resource id; imgRes defaults to 0.
 */
package com.dormera.lib_dossier.ocr.model

class ReadCardBean(var code : Int, var imgRes : Int = 0) {
}
