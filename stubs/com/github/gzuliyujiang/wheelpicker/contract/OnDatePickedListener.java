// Stand-in for AndroidPicker (com.github.gzuliyujiang), written for this project from its callers:
// DateTimePickerUtil and DossierDateTimePickerUtil pass a lambda (year, month, day) to DatePicker.
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnDatePickedListener {
    /** month runs from 1 to 12. */
    void onDatePicked(int year, int month, int day);
}
