/*
 * Adapts a MapView to the measurement paint interface. It holds the view and the current draw
 * listener only weakly, so this object never keeps them alive. Edit sessions go through the view's
 * draw manager: starting one swaps in the listener and symbol and then starts drawing, and
 * stopping ends the draw, refreshes the view and detaches the listener. Finished measurements are
 * stored as graphics keyed by an integer id, and the azimuth getter reads back the first two
 * points being drawn.
 */
package com.zenvozo.carrymap.map_measure

import android.content.Context
import android.location.Location

import com.zenvozo.carrymap.sdk.display.Symbol
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import com.zenvozo.carrymap.sdk.map.manager.draw.DrawListener
import com.zenvozo.carrymap.sdk.map.manager.graphics.Graphics
import com.zenvozo.carrymap.sdk.map.manager.measure.MeasureManager
import com.zenvozo.carrymap.sdk.view.map.MapView
import com.zenvozo.carrymap.sdk.view.map.listener.TransformationListener

import java.lang.ref.WeakReference

internal class SDKPaint(mapView: MapView) : MapMeasureInput.IPaint {

  /**
   * Every method reads the view through getMapView, so once it is collected they do nothing or
   * return empty or unknown values.
   */
  private val wMapView = WeakReference(mapView)
  /**
   * The listener registered with the draw manager is kept here so it can be unregistered before a
   * replacement is added.
   */
  private var wDrawListener: WeakReference<DrawListener>? = null
    /**
   * @return 地图视图
   */
  fun getMapView(): MapView? {
    return wMapView.get()
  }

    /**
   * 会话
   * @param value 监听器
   */
  private fun setWDrawListener(value: WeakReference<DrawListener>?) {
    // 获取监听实例
    val rawListener = wDrawListener?.get()
    // Both references are read before the field is replaced, so the old listener can still be
    // removed; an old reference that has already cleared is not removed.
    val newListener = value?.get()
    // 替换弱引用
    wDrawListener = value
    // 监听关联
    rawListener?.let { getMapView()?.drawManager?.removeDrawListener(it) }
    // Passing null only unregisters the previous listener.
    newListener?.let { getMapView()?.drawManager?.addDrawListener(it) }
  }

  // ////////////////////////////////////////////////////////
  // MapMeasureInput.IPaint
  // ////////////////////////////////////////////////////////

  // 获取画布上下文
  override fun getMeasurePaintContext(): Context? {
    return getMapView()?.context
  }
  // 获取画布指南针
  override fun getMeasurePaintAzimuth(): MapMeasureAzimuth {
    val mapView = getMapView()
    val drawManager = mapView?.drawManager
    val drawRawGeometry = drawManager?.rawGeometry
    // When nothing is being drawn, the array is empty and start, end and northData all come out
    // null.
    val points = drawRawGeometry?.getPoints() ?: arrayOf()
    val firstPoint = if (points.isNotEmpty()) points[0] else null
    val firstLocation = if (points.isNotEmpty()) {
            // The point is projected to WGS84 because Location takes degrees; y becomes latitude
            // and x becomes longitude.
            val firstPointProjection = points[0].castToProjection(SpatialReference.wgs84())
      Location("MapMeasure.Azimuth").apply {
                latitude = firstPointProjection.y
                longitude = firstPointProjection.x
      }
    }
    else null
    val secondLocation = if (points.size > 1) {
            val secondPointProjection = points[1].castToProjection(SpatialReference.wgs84())
      Location("MapMeasure.Azimuth").apply {
                latitude = secondPointProjection.y
                longitude = secondPointProjection.x
      }
    }
    else null
    // A throwing mapState is treated as absent, so the azimuth is still returned, just without
    // northData.
    val mapState = try {
      getMapView()?.mapState
    }
    catch (e: Exception) {
      null
    }
    
    // North data needs both the map state and a first point: that point's screen position plus the
    // current map rotation.
    val northData = if (mapState != null && firstPoint != null) {
            val screenPoint = mapState.mapToDevice(firstPoint)!!
            MapMeasureContract.IView.NorthData(screenPoint, mapState.rotation)
    }
    else null

    return MapMeasureAzimuth(
      start = firstLocation,
      end = secondLocation,
      northData = northData,
      symbol = null,
      delegate = null
    )
  }
  // 设置画布指南针
  override fun setMeasurePaintAzimuth(value: MapMeasureAzimuth?) {
    val spatialRef = getMeasurePaintSpatialRef()
    // A null value and an unknown spatial reference both fall through to stopping the edit.
    if (value != null && !spatialRef.isUnknown) {
      val azimuthData = value.info
      // 绘制几何
      val azimuthLine = Geometry(Geometry.Type.POLYLINE, false, false, spatialRef)
      // The end is added only after a start, so the line has two, one or zero points.
      azimuthData.start?.let { start ->
                azimuthLine.addPoint(GeoPoint(start, spatialRef))
        azimuthData.end?.let { end ->
                    azimuthLine.addPoint(GeoPoint(end, spatialRef))
        }
      }
      // 监听器封装
      setWDrawListener(value.delegate?.get()?.let { WeakReference(it) })
      // 符号
      value.symbol?.let { symbol ->
                getMapView()?.drawManager?.setSymbol(symbol)
      }
      // 打开会话
      getMapView()?.drawManager?.start( azimuthLine,  2, 0)
    }
    // 取消编辑
    else {
      measurePaintStopEdit()
    }
  }
  // 获取画布空间参考
  override fun getMeasurePaintSpatialRef(): SpatialReference {
    // Returns unknown when the view is gone, has no state, or reading the state throws.
    return try {
      getMapView()?.mapState?.spatialReference ?: SpatialReference.unknown()
    }
    catch (e: Exception) {
      SpatialReference.unknown()
    }
  }
  // 开始编辑一条测量
  override fun measurePaintStartEdit( geometry: Geometry,  symbol: Symbol,  listener: DrawListener?) {
    // The listener swap comes first, so the new listener is registered before the session starts.
    setWDrawListener(listener?.let { WeakReference(it) })
    // 符号
    getMapView()?.drawManager?.setSymbol(symbol)
    // 打开会话
    getMapView()?.drawManager?.start(geometry, 0, 0)
  }
  // 停止编辑当前测量
  override fun measurePaintStopEdit() {
    val mapView = getMapView()
    // 关闭会话
    mapView?.drawManager?.stop()
    // 刷新
    mapView?.refresh()
    // 会话
    setWDrawListener(null)
  }
  // 添加测量
  override fun measurePaintAddGraphic( graphicId: Int,  geometry: Geometry,  symbol: Symbol) {
    // The id given here is the key measurePaintRemoveGraphic uses to delete this graphic.
    val graphics = Graphics(graphicId, geometry, symbol)
    // 添加到图形图层
    getMapView()?.graphicsManager?.putGraphics(graphics)
  }
  // 删除测量
  override fun measurePaintRemoveGraphic(graphicId: Int) {
    getMapView()?.graphicsManager?.removeGraphics(graphicId)
  }
  // 为主控制器创建子控制器
  override fun measureParentCreateController(): MeasureManager {
    // Unlike the other methods, this throws a plain Exception when the view is gone or has no
    // measure manager.
    return getMapView()?.measureManager ?: throw Exception()
  }

    /**
   * 添加变换监听器
   * @param listener 变换监听器
   */
  override fun measurePaintAddTransformationListener(listener: TransformationListener) {
    getMapView()?.addTransformationListener(listener)
  }

    /**
   * 移除变换监听器
   * @param listener 变换监听器
   */
  override fun measurePaintRemoveTransformationListener(listener: TransformationListener) {
    getMapView()?.removeTransformationListener(listener)
  }
}
