/*
 * Stand-in for the Baidu OCR SDK (a cloud recognition service shipped as a zip with native
 * license-check code, not published in a registry), written for this project from its only
 * caller, lib_dossier/ocr/view/ReadCardActivity.kt.
 *
 * One recognised ID card field; toString() returns its words, as the caller relies on.
 */
package com.baidu.ocr.sdk.model;

public class Word {
    private final String words;

    public Word(String words) {
        this.words = words != null ? words : "";
    }

    public String getWords() {
        return words;
    }

    @Override
    public String toString() {
        return words;
    }
}
