/*
 * Stand-in for the Baidu OCR SDK (a cloud recognition service shipped as a zip with native
 * license-check code, not published in a registry), written for this project from its only
 * caller, lib_dossier/ocr/view/ReadCardActivity.kt.
 *
 * The callback of every OCR request: exactly one of onResult / onError is called.
 */
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
