/*
 * Single-method contract for asking a listener to stop a track.
 */
package com.zenvozo.carrymap.base.ui.screen.main.listener

interface TrackListener {
    fun stopTrack()
}
