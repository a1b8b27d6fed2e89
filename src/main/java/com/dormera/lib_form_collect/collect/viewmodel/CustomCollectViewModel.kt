/*
 * CollectViewModel subclass that needs only form ids and gets its repository from
 * CollectInjectorUtils.
 */
package com.dormera.lib_form_collect.collect.viewmodel

import com.dormera.lib_form_collect.util.CollectInjectorUtils

open class CustomCollectViewModel(formIds: ArrayList<String>): CollectViewModel(formIds, CollectInjectorUtils.getFormRepository()) {

}
