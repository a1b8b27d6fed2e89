/*
 * Broadcasts a DossierPatientCreateEvent carrying the patient uid on the default EventBus so
 * subscribers can react to patient changes; uid defaults to empty.
 */
package com.dormera.lib_dossier.util

import com.dormera.lib_dossier.patient.model.event.DossierPatientCreateEvent

import org.greenrobot.eventbus.EventBus

object DossierEventUtil {

    /**
     * 主动发送通知，病人信息发生改变
     */
    fun postPatientChangedEvent(uid: String = "") {
        EventBus.getDefault().post(DossierPatientCreateEvent(uid))
    }
}
