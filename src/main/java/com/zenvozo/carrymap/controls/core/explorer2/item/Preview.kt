package com.zenvozo.carrymap.controls.core.explorer2.item

import android.graphics.Bitmap

/**
 * Preview image of an item; [isThumbnail] marks a stand-in picture rather than the item's own.
 */
class Preview(val bitmap: Bitmap?, val isThumbnail: Boolean)
