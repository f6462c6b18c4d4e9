package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info

import com.zenvozo.carrymap.base.ui.screen.main.ScaleRange
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.FieldContent
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.getScaleRange
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.ICMFSource
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.IFieldContentsSource
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.MenuItem
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.InfoPanel
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.SymbolModel
import com.zenvozo.carrymap.sdk.detected.DetectRow
import com.zenvozo.carrymap.sdk.display.Symbol
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry

/**
 *  获取比例尺范围
 *
 *  @receiver ISource
 *  @return ScaleRange?
 */
internal val FeatureInfo.ISource.scaleRange: ScaleRange?
    get() = featureInfoSourceCMFSource
        ?.cmfSourceDetectRow
        ?.getScaleRange()

/**
 *  按名称查找字段内容
 *
 *  @param fieldName String
 *  @return FieldContent?
 */
internal fun List<FeatureInfo.Group>.find(fieldName: String): FieldContent? =
    firstNotNullOfOrNull { group ->
        group.all.find { /* 按名称查找 */
            // Exact, case-sensitive name match; groups are searched in order and the first match
            // wins, null if none.
            it.field.name == fieldName
        }
    }

/**
 * Shared parts of the feature panels (info and creation): the source of what a panel shows and the
 * accessory that ties a panel to its host.
 */
class FeatureInfo {

    /**
     * A block of field rows in the panel list.
     */
    class Group : com.zenvozo.ade.core.group.Group<FieldContent>()

    /**
     * What a feature panel shows.
     */
    interface ISource {
        /** Set for a read-only feature of a map file. */
        val featureInfoSourceCMFSource: ICMFSource?
        val featureInfoSourceGeometryType: Geometry.Type?
        val featureInfoSourceSubtitle: String?
        val featureInfoSourceOpacity: Float
        val featureInfoSourceSymbol: Symbol?
        val featureInfoSourceGeometry: Geometry?
        /** Set for a feature whose attributes are listed field by field. */
        val featureInfoSourceFieldContentsSource: IFieldContentsSource?
        /** The row whose attachments are shown; null when attachments do not apply. */
        val featureInfoSourceAttachmentsProvider: DetectRow?
        /** The categories the feature may take; null when it has none. */
        val featureInfoSourceSymbolsList: List<SymbolModel>?

        fun featureInfoSourceGetInitialGeoPoint(): GeoPoint?
        fun featureInfoSourceGetInitialCoordinates(mainWkid: Int): String?

        /** The coordinates in the next display format. */
        fun featureInfoSourceGetCoordinates(): String?
        fun featureInfoSourceGetMenuItems(): List<MenuItem>
    }

    /**
     * Ties a panel to the info page and the activity that host it.
     */
    interface IAccessory {
        fun getFeatureInfoAccessoryActivity(): Activity?
        fun getFeatureInfoAccessorySource(): ISource?
        fun getFeatureInfoAccessoryInfoPanel(): InfoPanel?
        fun getFeatureInfoAccessoryIsSupportDeleteAttach(): Boolean
    }
}
