// Stand-in for AndroidPicker (com.github.gzuliyujiang), written for this project from its callers:
// the confirm callback of OptionPicker (subclassed by FCSingleOptionPicker).
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnOptionPickedListener {
    void onOptionPicked(int position, Object item);
}
