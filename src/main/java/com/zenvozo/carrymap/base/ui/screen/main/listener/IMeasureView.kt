/*
 * Contract for switching a measuring mode on and off.
 */
package com.zenvozo.carrymap.base.ui.screen.main.listener

interface IMeasureView {
    fun startMeasure()
    fun stopMeasure()
}
