// Stand-in for AndroidPicker (com.github.gzuliyujiang), written for this project from its callers:
// FCCommonRadioPickerView passes a lambda (index, item) to OptionWheelLayout.setOnOptionSelectedListener.
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnOptionSelectedListener {
    void onOptionSelected(int position, Object item);
}
