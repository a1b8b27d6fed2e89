/*
 * Stand-in for the Baidu OCR SDK (a cloud recognition service shipped as a zip with native
 * license-check code, not published in a registry), written for this project from its only
 * caller, lib_dossier/ocr/view/ReadCardActivity.kt.
 *
 * OCR is the entry point. No network is used:
 * - getLicense() returns a fixed placeholder string;
 * - initAccessToken(...) answers onResult at once with a placeholder AccessToken;
 * - recognizeIDCard / recognizeGeneralBasic read the recognised text from a plain-text file
 *   beside the picture: for image file X.jpg they read X.jpg.txt (UTF-8).
 *     ID card: lines "key=value" with keys name, gender, birthday, idNumber, ethnic, address
 *       (blank lines and lines starting with '#' are ignored; a missing key gives a Word whose
 *       words are "").
 *     General: each non-blank line is one recognised word (line).
 *   When the image file is not set or its .txt file is missing or unreadable, the listener gets
 *   onError(new OCRError(...)) instead. Either answer is posted to the main thread, like the
 *   real SDK's callback.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.Word;
import com.baidu.ocr.sdk.model.WordSimple;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OCR {

    /** Suffix added to the image file's name to find the file holding the recognised text. */
    public static final String TEXT_SUFFIX = ".txt";

    private static final String LICENSE = "ocr-stand-in-license";
    private static final String TOKEN = "ocr-stand-in-access-token";

    private static volatile OCR instance;

    private OCR() {
    }

    public static OCR getInstance(Context context) {
        if (instance == null) {
            synchronized (OCR.class) {
                if (instance == null) {
                    instance = new OCR();
                }
            }
        }
        return instance;
    }

    public String getLicense() {
        return LICENSE;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        listener.onResult(new AccessToken(TOKEN));
    }

    public void recognizeIDCard(IDCardParams params, final OnResultListener<IDCardResult> listener) {
        final List<String> lines;
        try {
            lines = readTextBeside(params.getImageFile());
        } catch (OCRError error) {
            postError(listener, error);
            return;
        }
        Map<String, String> fields = new HashMap<>();
        for (String line : lines) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            int eq = trimmed.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            fields.put(trimmed.substring(0, eq).trim(), trimmed.substring(eq + 1).trim());
        }
        final IDCardResult result = new IDCardResult(
                word(fields, "name"),
                word(fields, "gender"),
                word(fields, "birthday"),
                word(fields, "idNumber"),
                word(fields, "ethnic"),
                word(fields, "address"));
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }

    public void recognizeGeneralBasic(GeneralBasicParams params,
                                      final OnResultListener<GeneralResult> listener) {
        final List<String> lines;
        try {
            lines = readTextBeside(params.getImageFile());
        } catch (OCRError error) {
            postError(listener, error);
            return;
        }
        List<WordSimple> words = new ArrayList<>();
        for (String line : lines) {
            String trimmed = line.trim();
            if (!trimmed.isEmpty()) {
                words.add(new WordSimple(trimmed));
            }
        }
        final GeneralResult result = new GeneralResult(words);
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }

    /** Made per answer, so the current main looper is used (e.g. a new one per test). */
    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    private static Word word(Map<String, String> fields, String key) {
        String value = fields.get(key);
        return new Word(value != null ? value : "");
    }

    private void postError(final OnResultListener<?> listener, final OCRError error) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    private static List<String> readTextBeside(File image) throws OCRError {
        if (image == null) {
            throw new OCRError("OCR stand-in: no image file was given to recognise");
        }
        File text = new File(image.getPath() + TEXT_SUFFIX);
        if (!text.isFile()) {
            throw new OCRError("OCR stand-in: no recognition text for " + image.getPath()
                    + " (expected the file " + text.getPath() + ")");
        }
        try {
            List<String> lines = new ArrayList<>(
                    Files.readAllLines(text.toPath(), StandardCharsets.UTF_8));
            if (!lines.isEmpty() && lines.get(0).startsWith("\uFEFF")) {
                lines.set(0, lines.get(0).substring(1));
            }
            return lines;
        } catch (IOException e) {
            throw new OCRError("OCR stand-in: cannot read " + text.getPath() + ": " + e.getMessage(), e);
        }
    }
}
