/*
 * Turns the main WKID stored in settings into a SystemCoordinateData that pairs that ID with a
 * display alias. getSystemCoordinate reads the setting, and getCoordinateAlias finds the alias in
 * two resource arrays that line up by index.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.data

import android.content.Context
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.SystemCoordinateData

class SystemCoordinatesRepository(
    val context: Context
) : ISystemCoordinatesRepository {

    private val settingsManager = SettingsManager(context)

    override fun getSystemCoordinate(): SystemCoordinateData {
        val currentWkid = settingsManager.getMainWkid()

        // 根据 WKID 从配置数组中找到对应的名称
        val coordinateAlias = getCoordinateAlias(currentWkid)

        return SystemCoordinateData(
            currentWkid,
            coordinateAlias
        )
    }

    /**
     * 根据 WKID 获取对应的坐标系统别名
     * @param wkid 坐标系统 ID
     * @return 坐标系统别名，未找到时为空字符串
     */
    private fun getCoordinateAlias(wkid: Int): String {
        // A WKID of 0 returns the empty alias at once, without reading resources.
        if (wkid == 0) return ""
        val entries = context.resources.getStringArray(R.array.system_coordinates_entries)
        val entryValues = context.resources.getStringArray(R.array.system_coordinates_entries_values)
        // The entries array must hold the alias at the same index as its WKID in the values array,
        // so index i in one matches index i in the other.
        for (i in entryValues.indices) {
            val currentWkid = entryValues[i].toInt()
            if (currentWkid == wkid) {
                return entries[i]
            }
        }
        // A WKID that appears in no values entry also yields the empty alias.
        return ""
    }


}
