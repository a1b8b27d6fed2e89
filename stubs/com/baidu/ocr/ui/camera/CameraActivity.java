/*
 * Stand-in for com.baidu.ocr.ui.camera.CameraActivity, the camera screen of the Baidu OCR SDK's
 * "ocr-ui" source module (distributed in a zip, not published in a registry), written for this
 * project from its only caller, lib_dossier/ocr/view/ReadCardActivity.kt. The real screen drives
 * the device camera; this stand-in takes no picture.
 *
 * Started with string extras "outputFilePath", "contentType" (e.g. "IDCardFront", "general") and
 * optionally "nativeToken" / "nativeEnable" (ignored). On create it finishes at once with
 * RESULT_OK and an Intent carrying the same "contentType" extra; the "picture" is whatever is
 * already at outputFilePath (for the OCR stand-in: put the recognition text in
 * <outputFilePath>.txt). Without an "outputFilePath" extra it finishes with RESULT_CANCELED.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CameraActivity extends Activity {

    private static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    private static final String KEY_CONTENT_TYPE = "contentType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String outputFilePath = request != null ? request.getStringExtra(KEY_OUTPUT_FILE_PATH) : null;
        if (outputFilePath == null || outputFilePath.isEmpty()) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(KEY_CONTENT_TYPE, request.getStringExtra(KEY_CONTENT_TYPE));
            setResult(Activity.RESULT_OK, result);
        }
        finish();
    }
}
