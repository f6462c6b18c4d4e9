/*
 * Lets another component enable or disable this control.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.line_menu

interface IDependantControl {
    fun dependantControlSetEnabled(enabled: Boolean)
}
