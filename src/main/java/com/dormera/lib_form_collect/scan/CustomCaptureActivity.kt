package com.dormera.lib_form_collect.scan

import com.journeyapps.barcodescanner.CaptureActivity

/**
 * The scan screen that FCCommonEditView starts: zxing-android-embedded's capture screen, whose
 * result comes back through IntentIntegrator.
 */
class CustomCaptureActivity : CaptureActivity()
