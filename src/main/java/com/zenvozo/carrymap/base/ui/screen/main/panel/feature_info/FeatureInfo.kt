package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info

import com.zenvozo.carrymap.base.ui.screen.main.ScaleRange
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.FieldContent
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.getScaleRange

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
