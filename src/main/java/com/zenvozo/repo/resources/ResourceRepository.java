package com.zenvozo.repo.resources;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Resource values for presenters and interactors that hold no context of their own.
 */
public class ResourceRepository {

    private final Resources resources;

    public ResourceRepository(Context context) {
        this.resources = context.getResources();
    }

    /**
     * The number a dimension resource is written with, in its own unit and not converted to
     * pixels, e.g. 210 for "210mm".
     */
    public float getDimenValue(int id) {
        TypedValue value = new TypedValue();
        // True follows a reference to another resource down to its value.
        resources.getValue(id, value, true);
        // Drops the unit bits: a "16dp" resource gives 16, not its size in pixels.
        return TypedValue.complexToFloat(value.data);
    }

    public String[] getStringArray(int id) {
        return resources.getStringArray(id);
    }
}
