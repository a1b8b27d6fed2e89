/*
 * Stand-in for the Baidu OCR SDK (a cloud recognition service shipped as a zip with native
 * license-check code, not published in a registry), written for this project from its only
 * caller, lib_dossier/ocr/view/ReadCardActivity.kt.
 *
 * Request for OCR.recognizeGeneralBasic. Getter/setter pairs so that Kotlin property syntax
 * compiles. Only imageFile is used by the stand-in.
 */
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralBasicParams {
    private File imageFile;
    private boolean detectDirection;

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public boolean isDetectDirection() {
        return detectDirection;
    }

    public void setDetectDirection(boolean detectDirection) {
        this.detectDirection = detectDirection;
    }
}
