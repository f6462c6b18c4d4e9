/*
 * Tags a nullable geometry with the editing event that produced it. Receivers can branch on the
 * subclass, call project to reproject the shape in place, and then read geometry.
 */
package com.zenvozo.carrymap.base.core.manager.gpkg.model

import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.carrymap.sdk.geometry.SpatialReference
import java.io.Serializable

/**
 * The private constructor leaves the four nested classes as the only subclasses.
 */
abstract class GeometryInput private constructor() : Serializable {

    abstract fun project(spatialReference: SpatialReference)

    abstract val geometry: Geometry?

    class FINISH(private var _geometry: Geometry?) : GeometryInput() {

        override fun project(spatialReference: SpatialReference) {
            // A null geometry stays null. Otherwise the field is replaced by the reprojected
            // result, so project mutates this object.
            _geometry = _geometry?.castToProjection(spatialReference)
        }

        override val geometry: Geometry?
            get() = _geometry
    }

    /**
     * Unlike in FINISH and START, the geometry here is transient, so Java serialization skips it
     * and it is null after deserializing.
     */
    class RENDERER_CHANGE(@Transient private var _geometry: Geometry?) : GeometryInput() {

        override fun project(spatialReference: SpatialReference) {
            _geometry = _geometry?.castToProjection(spatialReference)
        }

        override val geometry: Geometry?
            get() = _geometry
    }

    class SPECIAL_USER_ACTION(@Transient private var _geometry: Geometry?) : GeometryInput() {

        override fun project(spatialReference: SpatialReference) {
            _geometry = _geometry?.castToProjection(spatialReference)
        }

        override val geometry: Geometry?
            get() = _geometry
    }

    class START(private var _geometry: Geometry?) : GeometryInput() {

        override fun project(spatialReference: SpatialReference) {
            _geometry = _geometry?.castToProjection(spatialReference)
        }

        override val geometry: Geometry?
            get() = _geometry
    }
}
