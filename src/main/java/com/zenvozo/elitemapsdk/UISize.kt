package com.zenvozo.elitemapsdk

import java.io.Serializable

/**
 * A size in pixels.
 */
data class UISize(val width: Int, val height: Int) : Serializable
