/*
 * Stand-in for the Baidu OCR SDK (a cloud recognition service shipped as a zip with native
 * license-check code, not published in a registry), written for this project from its only
 * caller, lib_dossier/ocr/view/ReadCardActivity.kt.
 *
 * Answer of OCR.recognizeIDCard. Every getter returns a Word (never null; its words are "" when
 * the field was not recognised).
 */
package com.baidu.ocr.sdk.model;

public class IDCardResult {
    private final Word name;
    private final Word gender;
    private final Word birthday;
    private final Word idNumber;
    private final Word ethnic;
    private final Word address;

    public IDCardResult(Word name, Word gender, Word birthday, Word idNumber, Word ethnic,
                        Word address) {
        this.name = name;
        this.gender = gender;
        this.birthday = birthday;
        this.idNumber = idNumber;
        this.ethnic = ethnic;
        this.address = address;
    }

    public Word getName() {
        return name;
    }

    public Word getGender() {
        return gender;
    }

    public Word getBirthday() {
        return birthday;
    }

    public Word getIdNumber() {
        return idNumber;
    }

    public Word getEthnic() {
        return ethnic;
    }

    public Word getAddress() {
        return address;
    }
}
