/*
 * Stand-in for the Baidu OCR SDK (a cloud recognition service shipped as a zip with native
 * license-check code, not published in a registry), written for this project from its only
 * caller, lib_dossier/ocr/view/ReadCardActivity.kt.
 *
 * The token answered by OCR.initAccessToken.
 */
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
