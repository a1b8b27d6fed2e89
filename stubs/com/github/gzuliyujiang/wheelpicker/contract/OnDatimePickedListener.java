// Stand-in for AndroidPicker (com.github.gzuliyujiang), written for this project from its callers:
// DateTimePickerUtil and DossierDateTimePickerUtil pass a lambda (year, month, day, hour, minute, second).
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnDatimePickedListener {
    /** month runs from 1 to 12, hour from 0 to 23. */
    void onDatimePicked(int year, int month, int day, int hour, int minute, int second);
}
