package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity

import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass
import com.zenvozo.carrymap.sdk.geodatabase.Field

/**
 * Writes the values as one feature: a new one when there is no object id yet (null or 0), else
 * the feature with that id. Gives the object id of the written feature.
 */
fun commit(featureClass: FeatureClass, data: Map<Field, Any?>, oid: Long?): Long {
    // Both null and 0 mean the feature was never stored, so both insert, and the id the insert
    // gives is returned.
    if (oid == null || oid == 0L) {
        return featureClass.insert(data)
    }
    // With no values to write, a stored feature is left untouched, yet its id is still returned.
    if (data.isNotEmpty()) {
        featureClass.update(oid, data)
    }
    return oid
}

/**
 * [commit] on this feature class.
 */
@JvmName("commitTo")
fun FeatureClass.commit(data: Map<Field, Any?>, oid: Long?): Long = commit(this, data, oid)
