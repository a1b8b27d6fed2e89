/*
 * Builds a FormItemFilter from a type string; every type, "collect" or not, yields a
 * CollectFormItemFilter.
 */
package com.dormera.lib_form_collect.core.filter

object FormItemFilterFactory {
    const val FORM_ITEM_FILTER_FACTORY_COLLECT = "collect"

    fun create(type: String):FormItemFilter{
        return if(type == FORM_ITEM_FILTER_FACTORY_COLLECT){
            CollectFormItemFilter()
        }else{
            CollectFormItemFilter()
        }
    }
}
