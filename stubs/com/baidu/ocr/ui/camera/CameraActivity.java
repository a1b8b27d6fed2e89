/*
 * Stand-in for com.baidu.ocr.ui.camera.CameraActivity, the camera screen of the Baidu OCR SDK's
 * "ocr-ui" source module (distributed in a zip, not published in a registry), written for this
 * project from its only caller, lib_dossier/ocr/view/ReadCardActivity.kt. The real screen drives
 * the device camera or, by its album button, lets the user pick a picture in the gallery; this
 * stand-in does the album's part only.
 *
 * Started with string extras "outputFilePath", "contentType" (e.g. "IDCardFront", "general") and
 * optionally "nativeToken" / "nativeEnable" (ignored). On create it asks the gallery for a picture
 * (ACTION_PICK, image/*). The picked picture is copied to outputFilePath, with the card's text
 * beside it (<picture>.txt, read by the OCR stand-in) when the picture has one, and the screen
 * finishes with RESULT_OK and an Intent carrying the same "contentType" extra. Without an
 * "outputFilePath" extra, when the gallery closes without a picture or the copy fails it finishes
 * with RESULT_CANCELED.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CameraActivity extends Activity {

    private static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    private static final String KEY_CONTENT_TYPE = "contentType";
    private static final int REQUEST_CODE_PICK_IMAGE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH))) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_CODE_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(Activity.RESULT_CANCELED);
        Uri picture = data != null ? data.getData() : null;
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK && picture != null) {
            String output = getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH);
            try (InputStream in = getContentResolver().openInputStream(picture)) {
                Files.copy(in, new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
                File text = new File(picture.getPath() + ".txt");
                if (text.isFile()) {
                    Files.copy(text.toPath(), new File(output + ".txt").toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                Intent result = new Intent();
                result.putExtra(KEY_CONTENT_TYPE, getIntent().getStringExtra(KEY_CONTENT_TYPE));
                setResult(Activity.RESULT_OK, result);
            } catch (IOException | SecurityException e) {
                // the copy failed: the screen closes without a picture
            }
        }
        finish();
    }
}
