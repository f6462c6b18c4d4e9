package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info

import android.content.Intent
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.utils.QRResult
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry

/**
 *  要素信息输入
 *
 */
interface IFeatureInfoInput {

    /** ## 恢复 */
    fun featureInfoInputOnResume()

    /**
     *  活动结果
     *
     *  @param requestCode 请求代码 [Int]
     *  @param resultCode 结果代码 [Int]
     *  @param data 意图 [Intent]
     */
    fun featureInfoInputOnActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    )

    /**
     *  几何体已改变
     *
     *  @param geometry 几何体
     *  @param lastAddedPoint 最后添加的定位点 [GeoPoint]
     */
    fun featureInfoInputOnGeometryChanged(
        geometry: Geometry,
        lastAddedPoint: GeoPoint?
    )

    /**
     *  新的定位点已添加
     *
     *  @param geoPoint 定位点 [GeoPoint]
     *  @param geometry 几何体 [Geometry]
     */
    fun featureInfoInputOnNewPointAdded(
        geoPoint: GeoPoint,
        geometry: Geometry?
    )

    /**
     *  qr已收到
     *
     *  @param qrResult 结果 [QRResult]
     */
    fun featureInfoInputOnQRDidReceive(qrResult: QRResult?)

}
