/*
 * Keeps the user's coordinate display mode (DMS, DD or meters) as an Int in private
 * SharedPreferences. Reading and writing go through the SyncStorage overrides, and the mode is
 * exposed as coordinateType, with DMS as the fallback.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.info

import android.content.Context
import android.content.SharedPreferences

import com.zenvozo.ade.core.ADE

object CoordinateTypeManager : SyncStorage<CoordinateTypeManager.CoordinateType>() {
    private var sharedPreferenceKey: String = "coordinateTypeModePreferences"

    private lateinit var sharedPreferences: SharedPreferences

    //初始化获取共享参数
    init {
        sharedPreferences =
            ADE.getContext()
                .getSharedPreferences(sharedPreferenceKey, Context.MODE_PRIVATE)
        setup()
    }

    enum class CoordinateType(private val type: Int) {
        DMS(0),
        DD(1),
        METERS(2);

        companion object {
            /**
             * Maps a stored Int back to a mode; any value outside 0 to 2 gives null.
             */
            fun createCoordinateType(i: Int): CoordinateType? = when (i) {
                0 -> DMS
                1 -> DD
                2 -> METERS
                else -> null
            }
        }

        /**
         * Cycles to the next mode by its number and wraps to DMS, skipping meters when showMeters
         * is false. For example, DD with showMeters false gives n=2, which resets to 0 (DMS);
         * METERS gives n=3, also DMS.
         */
        fun next(showMeters: Boolean): CoordinateType {
            var n = type + 1
            if(n > 2 || (n == 2 && !showMeters)) {
                n = 0
            }

            CoordinateType.values().forEach {
                if(n == it.type)
                    return it
            }
            return this
        }

    }

    override fun read(): CoordinateType? {
        // The preferences file name also serves as the entry key. A missing entry reads as 0
        // (DMS), and an unknown number makes read return null.
        val i = sharedPreferences.getInt(sharedPreferenceKey, 0);
        return CoordinateType.createCoordinateType(i)
    }

    override fun write(value: CoordinateType) {
        sharedPreferences.edit()
            .putInt(sharedPreferenceKey, coordinateType.ordinal)
            .apply()
    }

    // 获取坐标类型
    var coordinateType: CoordinateType
        get() = value ?: CoordinateType.DMS
        set(new) {
            value = new
        }

}
