package com.zenvozo.carrymap.controls.core.state;

import android.graphics.drawable.Drawable;

import com.zenvozo.ade.core.ADE;

/**
 * State shown beside an explorer item: an icon and an optional description. Resource ids are
 * resolved on first use, so a state can be built off the main thread or before resources load.
 */
public class State {

    private final int imageRes;
    private final int descriptionRes;
    private Drawable image;
    private String description;

    public State(int imageRes, int descriptionRes) {
        this.imageRes = imageRes;
        this.descriptionRes = descriptionRes;
    }

    public State(Drawable image, String description) {
        // Resource id 0 means none, so the getters return the given values as they are.
        this.imageRes = 0;
        this.descriptionRes = 0;
        this.image = image;
        this.description = description;
    }

    public State(Drawable image, int descriptionRes) {
        this.imageRes = 0;
        this.descriptionRes = descriptionRes;
        this.image = image;
    }

    public Drawable getImage() {
        // Looked up once and kept; if the lookup gives null, the next call looks it up again.
        if (image == null && imageRes != 0) {
            image = ADE.getDrawable(imageRes);
        }
        return image;
    }

    public String getDescription() {
        // Same rule as the image: looked up once, looked up again while it is null.
        if (description == null && descriptionRes != 0) {
            description = ADE.getString(descriptionRes);
        }
        return description;
    }
}
