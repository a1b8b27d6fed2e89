/*
 * Stand-in for the Baidu OCR SDK (a cloud recognition service shipped as a zip with native
 * license-check code, not published in a registry), written for this project from its only
 * caller, lib_dossier/ocr/view/ReadCardActivity.kt.
 *
 * Answer of OCR.recognizeGeneralBasic: the recognised lines, in order.
 */
package com.baidu.ocr.sdk.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeneralResult {
    private final List<WordSimple> wordList;

    public GeneralResult(List<WordSimple> wordList) {
        this.wordList = Collections.unmodifiableList(new ArrayList<>(wordList));
    }

    public List<WordSimple> getWordList() {
        return wordList;
    }
}
