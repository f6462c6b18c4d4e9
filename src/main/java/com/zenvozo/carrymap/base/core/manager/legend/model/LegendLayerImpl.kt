/*
 * Adapts a source and an optional map layer into a legend entry, reading name, visibility, load
 * state and base-layer status from the map layer only while it exists and is not disposed, with
 * fallbacks otherwise. Title and description subscriptions go to the map layer's observables;
 * without a map layer, the observer gets the static name or description once. Filtering matches by
 * map layer, equality by source, priority and base-layer flag, and PriorityComparator orders
 * entries by priority.
 */
package com.zenvozo.carrymap.base.core.manager.legend.model

import com.zenvozo.ade.core.util.collection.CollectionUtils
import com.zenvozo.ade.core.util.collection.filter.Filtered
import com.zenvozo.carrymap.controls.core.explorer2.source.Source
import com.zenvozo.carrymap.controls.core.legend2.LegendLayer
import com.zenvozo.carrymap.sdk.IObservable.ISubscription
import com.zenvozo.carrymap.sdk.IObserver
import com.zenvozo.carrymap.sdk.subscribeAndCall
import com.zenvozo.carrymap.sdk.map.layer.MapLayer
import java.io.Serializable
import java.util.Comparator

class LegendLayerImpl constructor(
    override val source : Source,
    override val mapLayer : MapLayer?,
    private val nameOverride : String?,
    val description : String?
) : LegendLayer, Filtered<MapLayer>, Serializable
{


    // The override wins when set; otherwise the map layer's name is used only while the layer
    // exists and is not disposed, else the result is null.
    val name : String?
        get()
        {
            var name = nameOverride
            if (name == null && mapLayer != null && !mapLayer.isDispose)
            {
                name = mapLayer.name
            }
            return name
        }


    // Seeded once from the map layer, or 1 without one; setting it also writes through to the map
    // layer, but later changes made directly on the map layer are not read back into this field.
    var priority : Int = if (mapLayer != null) mapLayer.priority else 1
        set(value)
        {
            if (mapLayer != null)
            {
                mapLayer.priority = value
            }
            field = value
        }

    fun subscribeToTitle(observer : IObserver<String>) : ISubscription?
    {

        // Without a map layer there is nothing to observe, so the observer gets the current name
        // (or an empty string) once and the caller receives no subscription to dispose.
        return if (mapLayer == null)
        {

            observer.onNext((name ?: ""), (name ?: ""))
            null
        }
        else
        {

            mapLayer.titleObservable.subscribeAndCall(observer)
        }
    }

    fun subscribeToDescription(observer : IObserver<String>) : ISubscription?
    {

        return if (mapLayer == null)
        {
            observer.onNext(description ?: "", description ?: "")
            null
        }
        else
        {
            mapLayer.descriptionObservable.subscribeAndCall(observer)
        }
    }

    override fun filterBy(query : MapLayer?) : Boolean
    {
        return CollectionUtils.safeEquals(mapLayer, query)
    }

    val isLoad : Boolean
        get() = mapLayer != null && !mapLayer.isDispose && mapLayer.isLoad

    // priority 0 marks the base layer
    val isBaseLayer : Boolean
        get() = mapLayer != null && !mapLayer.isDispose && mapLayer.priority == 0

    var isVisible : Boolean
        get() = mapLayer != null && !mapLayer.isDispose && mapLayer.isVisible

        set(visible)
        {
            if (mapLayer != null)
            {
                mapLayer.isVisible = visible
            }
        }

    // Only source is hashed, so entries that are equal hash alike, since equals also requires the
    // same source.
    override fun hashCode() : Int
    {
        return source.hashCode()
    }

    override fun equals(`object` : Any?) : Boolean
    {
        if (this === `object`)
        {
            return true
        }

        if (`object` == null || javaClass != `object`.javaClass)
        {
            return false
        }

        val layer = `object` as LegendLayerImpl

        return source == layer.source && priority == layer.priority && isBaseLayer == layer.isBaseLayer
    }


    internal class PriorityComparator : Comparator<LegendLayerImpl>
    {


        override fun compare(lhs : LegendLayerImpl, rhs : LegendLayerImpl) : Int
        {


            // An entry lacking a map layer compares as equal to any other entry; otherwise the
            // lower priority sorts first, e.g. 0 before 3.
            return if (lhs.mapLayer == null || rhs.mapLayer == null)
            {
                0
            }
            else
            {

                lhs.priority.compareTo(rhs.priority)
            }

        }
    }

}
