/*
 * Declares an empty class with no members, constructor parameters or behavior.
 */
package com.zenvozo.carrymap.base.ui.view

class CircularDistanceExternalSyntheticBackport0
