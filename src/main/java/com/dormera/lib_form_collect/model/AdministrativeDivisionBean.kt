/*
 * Holds a three-level tree of province, city and area, where each level lists the level below it.
 * Fields default to empty strings and empty lists. String conversion gives a level's display text:
 * name for provinces and cities, value for areas.
 */
package com.dormera.lib_form_collect.model

class AdministrativeDivisionBean {

    var name: String = ""
    var code: String = ""
    var city : List<CityBean> = arrayListOf()
    override fun toString(): String {
        return name
    }

    class CityBean{
        var name: String = ""; var code: String = ""
        var area : List<AreaBean> = arrayListOf()
        override fun toString(): String {
            return name
        }

        class AreaBean {
            var value: String = ""; var code: String = ""
            override fun toString(): String {
                return value
            }
        }
    }
}
