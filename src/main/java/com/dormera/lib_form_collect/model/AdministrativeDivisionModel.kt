package com.dormera.lib_form_collect.model

/**
 * 省、市、县
 */
class AdministrativeDivisionModel {
}
