/*
 * Stand-in for the Baidu OCR SDK (a cloud recognition service shipped as a zip with native
 * license-check code, not published in a registry), written for this project from its only
 * caller, lib_dossier/ocr/view/ReadCardActivity.kt.
 *
 * The error handed to OnResultListener.onError; the caller reads its message.
 */
package com.baidu.ocr.sdk.exception;

public class OCRError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public OCRError(String message) {
        super(message);
    }

    public OCRError(String message, Throwable cause) {
        super(message, cause);
    }
}
