// Stand-in for AndroidPicker (com.github.gzuliyujiang), written for this project from its callers:
// DateTimePickerUtil and DossierDateTimePickerUtil call DialogConfig.setDialogStyle(3).
package com.github.gzuliyujiang.dialog;

/** Global dialog style. The stand-in only records it; every ModalDialog is shown as a bottom sheet. */
public final class DialogConfig {
    private static int dialogStyle;

    private DialogConfig() {
    }

    public static void setDialogStyle(int style) {
        dialogStyle = style;
    }

    public static int getDialogStyle() {
        return dialogStyle;
    }
}
